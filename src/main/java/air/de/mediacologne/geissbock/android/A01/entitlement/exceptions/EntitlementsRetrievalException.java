/*
 * Entitlement exception subtype for failures while fetching entitlements; each constructor
 * forwards to EntitlementException, so the user-facing message follows the parent's mapping, with
 * localized text only for INVALID_CREDENTIALS and null otherwise.
 */
package air.de.mediacologne.geissbock.android.A01.entitlement.exceptions;

import air.de.mediacologne.geissbock.android.A01.ViewerExceptionCode;

/**
 * Thrown when errors occurs while getting entitlements.
 */
public class EntitlementsRetrievalException extends EntitlementException {

	private static final long serialVersionUID = 1L;

	public EntitlementsRetrievalException(ViewerExceptionCode errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}

	public EntitlementsRetrievalException(ViewerExceptionCode errorCode, String message) {
		super(errorCode, message);
	}
	
	public EntitlementsRetrievalException(ViewerExceptionCode errorCode, String message, boolean temporary) {
		super(errorCode, message, temporary);
	}
}
