/*
 * Mutable sign-in result; -1 and null mean no value was received.
 */
package air.de.mediacologne.geissbock.android.A01.entitlement;

public class DirectEntitlementResponse
{
	public int httpResponseCode = -1;
	public String token = null;
	public String errorCode =null;
}
