/*
 * Checked exception that carries only a wrapped cause, with no message of its own.
 */
package air.de.mediacologne.geissbock.android.A01.entitlement;

public class EntitlementParserException extends Exception
{
	private static final long serialVersionUID = 1L;
	
	public EntitlementParserException(Throwable e)
	{
		super(e);
	}
}
