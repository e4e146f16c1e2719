/*
 * Wraps a folio download failure in a ViewerException with a code and description, and maps seven
 * specific codes to resource strings for display; any other code yields a null message, which
 * callers have to handle.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation.exceptions;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.ViewerException;
import air.de.mediacologne.geissbock.android.A01.ViewerExceptionCode;

/**
 * Exception that propagates download-related errors for a given Folio
 */
public class FolioDownloadException extends ViewerException
{
    private static final long serialVersionUID = 1L;
    public FolioDownloadException(ViewerExceptionCode errorCode, String detailedDescription)
    {
        // No cause is attached; only the code and description reach ViewerException.
        super(errorCode, detailedDescription);
    }

    @Override
    public String getUserFacingErrorMessage()
    {
        String errorMessage = null;
        switch (getErrorCode())
        {
            case EXTERNAL_STORAGE_ERROR:
                errorMessage = MainApplication.getResourceString(2131296313);
                break;
            case NOT_ENOUGH_SPACE_TO_DOWNLOAD:
                errorMessage = MainApplication.getResourceString(2131296312);
                break;
            case DOWNLOAD_VERIFICATION_FAILED:
                // DOWNLOAD_VERIFICATION_FAILED uses the same resource id that
                // MetadataRetrievalFailedException always returns.
                errorMessage = MainApplication.getResourceString(2131296317);
                break;
            case APP_VERSION_NOT_SUPPORTED:
                errorMessage = MainApplication.getResourceString(2131296316);
                break;
            case SD_FILESYSTEM_ERROR:
                errorMessage = MainApplication.getResourceString(2131296320);
                break;
            case FOLIO_FORMAT_VERSION_NOT_SUPPORTED:
                errorMessage = MainApplication.getResourceString(2131296318);
                break;
            case ENTITLEMENT_VERIFICATION_FAILED:
                errorMessage = MainApplication.getResourceString(2131296314);
                break;
            // Unlisted codes leave errorMessage null, and that null is returned as is.
            default:
                break;
        }

        return errorMessage;
    }
}
