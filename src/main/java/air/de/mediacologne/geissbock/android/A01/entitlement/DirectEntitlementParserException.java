/*
 * Checked exception that wraps the I/O, XML or number-format cause of a failed sign-in parse.
 */
package air.de.mediacologne.geissbock.android.A01.entitlement;

public class DirectEntitlementParserException extends Exception
{
	private static final long serialVersionUID = 1L;
	
	public DirectEntitlementParserException(Throwable e)
	{
		super(e);
	}
}
