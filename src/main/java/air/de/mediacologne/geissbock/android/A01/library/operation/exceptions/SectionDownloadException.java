package air.de.mediacologne.geissbock.android.A01.library.operation.exceptions;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.ViewerException;
import air.de.mediacologne.geissbock.android.A01.ViewerExceptionCode;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Exception to indicate one or more errors have occurred while downloading a section. This
 * aggregates the _throwables that have occurred for better error reporting.
 * 
 */
public class SectionDownloadException extends ViewerException
{
    private static final long serialVersionUID = 1L;

    /**
     * Stored without copying, so later changes made by the caller to the list show up in the
     * printed traces.
     */
    private final List<Throwable> _throwables;

    public SectionDownloadException(String detailedErrorMessage, List<Throwable> throwables)
    {
        // throwables must not be null, because size() is called here even though
        // getDominantCauseError accepts null. A single throwable becomes the cause. Several are
        // reported only through printStackTrace.
        super(getDominantCauseError(throwables), detailedErrorMessage, throwables.size() == 1 ? throwables.iterator().next() : null);
        _throwables = throwables;
    }

    @Override
    public void printStackTrace(PrintStream ps)
    {
        super.printStackTrace(ps);
        // A single throwable is already printed as the cause, so the list is appended only when
        // there are several.
        if (_throwables.size() > 1)
            for (Throwable e : _throwables)
            {
                ps.append("\tSuppressed: ");
                e.printStackTrace(ps);
            }
    }

    @Override
    public void printStackTrace(PrintWriter ps)
    {
        // Same rule as the PrintStream overload.
        super.printStackTrace(ps);
        if (_throwables.size() > 1)
            for (Throwable e : _throwables)
            {
                ps.append("\tSuppressed: ");
                e.printStackTrace(ps);
            }
    }

    @Override
    public String getUserFacingErrorMessage()
    {
        String errorMessage = null;
        // Every branch sets a message, so this never returns null. Unknown codes share the
        // FULFILLMENT_ERROR text.
        switch (getErrorCode())
        {
        case NETWORK_UNAVAILABLE:
            errorMessage = MainApplication.getResourceString(2131296310);
            break;
        case INVALID_MD5:
            errorMessage = MainApplication.getResourceString(2131296311);
            break;
        case SD_FILESYSTEM_ERROR:
            errorMessage = MainApplication.getResourceString(2131296313);
            break;
        case NO_FREE_DISK_SPACE:
            errorMessage = MainApplication.getResourceString(2131296312);
            break;
        case FULFILLMENT_ERROR:
            errorMessage = MainApplication.getResourceString(2131296317);
            break;
        case ENTITLEMENT_ERROR:
            errorMessage = MainApplication.getResourceString(2131296314);
            break;
        case UNKNOWN_ERROR:
        default:
            errorMessage = MainApplication.getResourceString(2131296317);
            break;

        }
        return errorMessage;
    }

    private static ViewerExceptionCode getErrorCodeFromThrowable(Throwable throwable)
    {
        // Only DistributionException and PartDownloadException are recognised. Any other
        // throwable, including other ViewerExceptions, counts as UNKNOWN_ERROR.
        ViewerExceptionCode errorCode = ViewerExceptionCode.UNKNOWN_ERROR;
        if (throwable instanceof DistributionException)
        {
            errorCode = ViewerExceptionCode.FULFILLMENT_ERROR;
        }
        else if (throwable instanceof PartDownloadException)
        {
            PartDownloadException tempError = (PartDownloadException) throwable;
            switch (tempError.getErrorCode())
            {
            case NETWORK_UNAVAILABLE:
                errorCode = ViewerExceptionCode.NETWORK_UNAVAILABLE;
                break;
            case INVALID_MD5:
                errorCode = ViewerExceptionCode.INVALID_MD5;
                break;
            case SD_FILESYSTEM_ERROR:
            // Internal filesystem and extraction failures are folded into SD_FILESYSTEM_ERROR.
            case INTERNAL_FILESYSTEM_EXCEPTION:
            case EXTRACTION_EXCEPTION:
                errorCode = ViewerExceptionCode.SD_FILESYSTEM_ERROR;
                break;
            case PUBLICATION_CONFIGURATION:
            case UNKNOWN_ERROR:
            default:
                errorCode = ViewerExceptionCode.UNKNOWN_ERROR;
                break;
            }
        }
        return errorCode;
    }

    /**
     * Goes through the throwables to determine what is the "dominant cause" of the failure. Strategy is to take the opinion of the majority.
     * 
     * @param throwables
     *            the given throwables
     * @return the "dominant cause" of failure
     */
    public static ViewerExceptionCode getDominantCauseError(List<Throwable> throwables)
    {
        ViewerExceptionCode dominantCause;
        if (throwables == null || throwables.size() == 0)
        {
            // No throwables to report, assume this failed because of unknown error
            dominantCause = ViewerExceptionCode.UNKNOWN_ERROR;
        }
        else
        {
            int size = throwables.size();
            if (size == 1)
            {
                // Only here can INVALID_MD5 be reported. With several throwables it is counted as
                // unknown.
                dominantCause = getErrorCodeFromThrowable(throwables.get(0));
            }
            else
            {
                // Count the number of each type of error
                Collection<ViewerExceptionCode> errorCodes = new ArrayList<ViewerExceptionCode>();
                for (Throwable currentThrowable : throwables)
                {
                    // One filesystem error wins outright, whatever the counts, and ends the scan
                    // early.
                    if (getErrorCodeFromThrowable(currentThrowable) == ViewerExceptionCode.SD_FILESYSTEM_ERROR)
                    {
                        return ViewerExceptionCode.SD_FILESYSTEM_ERROR;
                    }
                    errorCodes.add(getErrorCodeFromThrowable(currentThrowable));
                }

                // An error type needs more than this many occurrences to be considered dominant
                int majority = (int) Math.floor(throwables.size() / 2.0);

                // Threshold used when no single error type has a majority
                int runnerUp = (int) Math.ceil(throwables.size() / 3.0);

                // Example with 5 throwables: majority = 2 and runnerUp = 2. Three network errors
                // give NETWORK_UNAVAILABLE. Two network, two fulfillment and one unknown also give
                // NETWORK_UNAVAILABLE, through the runner-up rule. With 4 throwables, two network
                // and two unknown give UNKNOWN_ERROR, since exactly half is never a majority.
                int networkErrorCount = 0;
                int unknownErrorCount = 0;
                int fulfillmentErrorCount = 0;
                for (ViewerExceptionCode errorCode : errorCodes)
                {
                    switch (errorCode)
                    {
                    case NETWORK_UNAVAILABLE:
                        networkErrorCount++;
                        break;
                    case FULFILLMENT_ERROR:
                        fulfillmentErrorCount++;
                        break;
                    case UNKNOWN_ERROR:
                        unknownErrorCount++;
                        break;
                    default:
                        // Coalesce all other errors to Unknown Error
                        unknownErrorCount++;
                    }
                }

                // Start coming up with the dominant cause of failure
                if (networkErrorCount > majority)
                {
                    // Over half were network related
                    dominantCause = ViewerExceptionCode.NETWORK_UNAVAILABLE;
                }
                else if (unknownErrorCount > majority)
                {
                    // Most of these are unknown, so can't be sure what to report
                    dominantCause = ViewerExceptionCode.UNKNOWN_ERROR;
                }
                else if (fulfillmentErrorCount > majority)
                {
                    // Over half were fulfillment failures
                    dominantCause = ViewerExceptionCode.FULFILLMENT_ERROR;
                }
                else if (networkErrorCount >= runnerUp && fulfillmentErrorCount >= runnerUp)
                {
                    // At least a third of the failures were network related and at least a third
                    // were fulfillment failures, so report the network as the dominant cause
                    dominantCause = ViewerExceptionCode.NETWORK_UNAVAILABLE;
                }
                else
                {
                    // There isn't a sufficient majority of a single error type observed, so lets
                    // just call this failure unknown
                    dominantCause = ViewerExceptionCode.UNKNOWN_ERROR;
                }
            }
        }

        return dominantCause;
    }
}
