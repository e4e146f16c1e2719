/*
 * Plain ViewerException subtype taking an error code and a description, with no cause and no
 * user-message override.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation.exceptions;

import air.de.mediacologne.geissbock.android.A01.ViewerException;
import air.de.mediacologne.geissbock.android.A01.ViewerExceptionCode;

public class OperationException extends ViewerException
{
    private static final long serialVersionUID = 1L;

    public OperationException(ViewerExceptionCode errorCode, String detailedDescription)
    {
        super(errorCode, detailedDescription);
    }
}
