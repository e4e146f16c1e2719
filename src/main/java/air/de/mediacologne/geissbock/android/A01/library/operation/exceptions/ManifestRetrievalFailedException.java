/*
 * A MetadataRetrievalFailedException subtype that adds only its own type, so handlers can catch it
 * separately; it inherits the fixed user message, and the no-argument constructor uses
 * UNKNOWN_ERROR.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation.exceptions;

import air.de.mediacologne.geissbock.android.A01.ViewerExceptionCode;

public class ManifestRetrievalFailedException extends MetadataRetrievalFailedException
{
    private static final long serialVersionUID = 1L;

    public ManifestRetrievalFailedException(ViewerExceptionCode errorCode)
    {
        super(errorCode);
    }

    public ManifestRetrievalFailedException()
    {
        this(ViewerExceptionCode.UNKNOWN_ERROR);
    }
}
