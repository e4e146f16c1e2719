/*
 * Reports a failed part download with an error code, a description and optionally a cause;
 * SectionDownloadException reads that code when choosing the dominant cause of a section failure.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation.exceptions;

import air.de.mediacologne.geissbock.android.A01.ViewerException;
import air.de.mediacologne.geissbock.android.A01.ViewerExceptionCode;

/**
 * Thrown when a part fails to be downloaded.
 */
public class PartDownloadException extends ViewerException
{
    private static final long serialVersionUID = 1L;

    public PartDownloadException(ViewerExceptionCode errorCode, String detailedDescription)
    {
        super(errorCode, detailedDescription);
    }

    public PartDownloadException(ViewerExceptionCode errorCode, String detailedDescription, Throwable cause)
    {
        super(errorCode, detailedDescription, cause);
    }
}
