/*
 * Entitlement exception subtype for receipt registration failures. It widens the parent's message
 * mapping: INVALID_PURCHASE and PUBLICATION_CONFIGURATION each resolve to their own localized
 * resource string, and every other code is handed to EntitlementException.
 */
package air.de.mediacologne.geissbock.android.A01.entitlement.exceptions;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.ViewerExceptionCode;

/**
 * Thrown when there is an error while registering a receipt.
 */
public class ReceiptRegistrationException extends EntitlementException {

	private static final long serialVersionUID = 1L;

	public ReceiptRegistrationException(ViewerExceptionCode errorCode, String message) {
		super(errorCode, message);
	}

	public ReceiptRegistrationException(ViewerExceptionCode errorCode, String message, boolean temporary) {
		super(errorCode, message, temporary);
	}
	
	@Override
	public String getUserFacingErrorMessage() {
		String localizedErrorMessage = null;
		switch (getErrorCode())
		{
			case INVALID_PURCHASE:
				localizedErrorMessage = MainApplication.getResourceString(2131296357);
				break;
			case PUBLICATION_CONFIGURATION:
				localizedErrorMessage = MainApplication.getResourceString(2131296360);
				break;
			// Delegating keeps the INVALID_CREDENTIALS text and the null result for unknown codes
			// in one place.
			default:
				localizedErrorMessage = super.getUserFacingErrorMessage();
				break;
		}
	
		return localizedErrorMessage;
	}

}
