/*
 * Fixed NETWORK_UNAVAILABLE exception with an empty description; its user message uses the same
 * resource id that SectionDownloadException shows for that code.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation.exceptions;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.ViewerException;
import air.de.mediacologne.geissbock.android.A01.ViewerExceptionCode;

public class NetworkUnavailableException extends ViewerException
{
    private static final long serialVersionUID = 1L;

    public NetworkUnavailableException()
    {
        super(ViewerExceptionCode.NETWORK_UNAVAILABLE, "");
    }

    @Override
    public String getUserFacingErrorMessage()
    {
        return MainApplication.getResourceString(2131296310);
    }
}
