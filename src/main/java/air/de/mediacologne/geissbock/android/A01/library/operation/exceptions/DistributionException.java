/*
 * Records the URL and response code of a failed distribution request alongside the error code, and
 * picks one of two resource strings as the user-facing message.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation.exceptions;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.ViewerException;
import air.de.mediacologne.geissbock.android.A01.ViewerExceptionCode;

import java.net.URL;

public class DistributionException extends ViewerException
{
    private static final long serialVersionUID = 1L;

    private final URL _url;

    private final int _responseCode;

    public DistributionException(ViewerExceptionCode errorCode, String descrMsg, Throwable cause, URL url, int responseCode)
    {
        // The description is joined to "URL: " with no separator, and a null URL prints as
        // Unknown; for example, "Failed. " with a null URL and code 404 gives "Failed. URL:
        // Unknown, ResponseCode: 404".
        super(errorCode, descrMsg + "URL: " + ((url != null) ? url.toString() : "Unknown") + ", ResponseCode: " + responseCode, cause);
        _url = url;
        _responseCode = responseCode;
    }

    public int getResponseCode()
    {
        return _responseCode;
    }

    @Override
    public String getUserFacingErrorMessage()
    {
        String errorMessage = null;
        // INVALID_TICKET has its own string; every other code, UNKNOWN_ERROR included, falls to
        // the shared default.
        switch (getErrorCode())
        {
        case INVALID_TICKET:
            errorMessage = MainApplication.getResourceString(2131296308);
            break;
        case UNKNOWN_ERROR:
        default:
            errorMessage = MainApplication.getResourceString(2131296307);
            break;

        }
        return errorMessage;
    }
}
