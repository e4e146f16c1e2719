/*
 * Always uses the PURCHASING_EXCEPTION code, substitutes "Unknown purchasing exception" for a null
 * description, and carries an alert message id that the caller can read.
 */
package air.de.mediacologne.geissbock.android.A01.library.operation.exceptions;

import air.de.mediacologne.geissbock.android.A01.ViewerException;
import air.de.mediacologne.geissbock.android.A01.ViewerExceptionCode;

public class PurchasingException extends ViewerException
{
    private static final long serialVersionUID = 1L;

    private final int _alertMessageId;

    public PurchasingException(String detailedDescription)
    {
        // The one-argument form sets the alert id to 0, as Subscribe does for NOT_FOUND and
        // unclassified failures.
        this(detailedDescription, 0);
    }

    public PurchasingException(String detailedDescription, int alertMessageId)
    {
        super(ViewerExceptionCode.PURCHASING_EXCEPTION, detailedDescription == null ? "Unknown purchasing exception" : detailedDescription);
        _alertMessageId = alertMessageId;
    }

    public int getAlertMessageId()
    {
        return _alertMessageId;
    }
}
