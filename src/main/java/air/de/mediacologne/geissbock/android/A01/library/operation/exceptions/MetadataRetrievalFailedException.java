/*
 * Signals a metadata retrieval failure with an error code; whatever the code, the user sees one
 * fixed resource string.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation.exceptions;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.ViewerException;
import air.de.mediacologne.geissbock.android.A01.ViewerExceptionCode;

public class MetadataRetrievalFailedException extends ViewerException
{
    private static final long serialVersionUID = 1L;

    public MetadataRetrievalFailedException(ViewerExceptionCode errorCode)
    {
        // The description is always empty, so only the error code and the exception type tell
        // instances apart.
        super(errorCode, "");
    }

    public MetadataRetrievalFailedException()
    {
        this(ViewerExceptionCode.UNKNOWN_ERROR);
    }

    @Override
    public String getUserFacingErrorMessage()
    {
        String errorMessage = MainApplication.getResourceString(2131296317);
        return errorMessage;
    }

}
