/*
 * Exception type for entitlement errors that carries a ViewerExceptionCode, an optional cause and
 * an optional temporary flag, all passed unchanged to ViewerException. Its own logic maps an error
 * code to a user-facing message.
 */
package air.de.mediacologne.geissbock.android.A01.entitlement.exceptions;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.ViewerException;
import air.de.mediacologne.geissbock.android.A01.ViewerExceptionCode;

/**
 * Exception for Entitlement related errors, defining localized error messages.
 */
public class EntitlementException extends ViewerException {

	private static final long serialVersionUID = 1L;

	public EntitlementException(ViewerExceptionCode errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}
	
	public EntitlementException(ViewerExceptionCode errorCode, String message, Throwable cause, boolean temporary) {
		super(errorCode, message, cause, temporary);
	}

	public EntitlementException(ViewerExceptionCode errorCode, String message) {
		super(errorCode, message);
	}
	
	public EntitlementException(ViewerExceptionCode errorCode, String message, boolean temporary) {
		super(errorCode, message, temporary);
	}
	
	@Override
	public String getUserFacingErrorMessage() {
		// INVALID_CREDENTIALS is the only code given localized text at this level, looked up by
		// resource ID through MainApplication.
		if (getErrorCode() == ViewerExceptionCode.INVALID_CREDENTIALS) {
			return MainApplication.getResourceString(2131296335);
		}
		// Null means no localized message; subclasses fall back to this result for codes they do
		// not handle.
		return null;
	}

}
