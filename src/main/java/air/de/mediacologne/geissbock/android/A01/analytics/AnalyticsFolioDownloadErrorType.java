/*
 * Sorts the causes of folio download failures into five report categories. fromThrowable reads the
 * error code of a ViewerException and groups the codes, and toString gives the label that goes
 * into the events.
 */
package air.de.mediacologne.geissbock.android.A01.analytics;

import air.de.mediacologne.geissbock.android.A01.ViewerException;

/**
 * The kind of error that stopped or interrupted a folio download, reported with the download
 * error events.
 */
public enum AnalyticsFolioDownloadErrorType {

    NETWORK("Network"), ENTITLEMENT("Entitlement"), STORAGE("Storage"), CONTENT("Content"), OTHER("Other");

    private final String _errorType;

    AnalyticsFolioDownloadErrorType(String errorType) {
        _errorType = errorType;
    }

    public static AnalyticsFolioDownloadErrorType fromThrowable(Throwable throwable) {
        // Any other throwable, null included, and a ViewerException without an error code, all
        // count as OTHER. This check runs before the switch, so the switch never sees a null code.
        if (!(throwable instanceof ViewerException) || ((ViewerException) throwable).getErrorCode() == null) {
            return OTHER;
        }
        switch (((ViewerException) throwable).getErrorCode()) {
            case NETWORK_UNAVAILABLE:
            case SERVICE_UNAVAILABLE:
            case FULFILLMENT_ERROR:
                return NETWORK;
            case INVALID_TICKET:
            case UNAUTHORIZED:
            case DOWNLOAD_VERIFICATION_FAILED:
            case ENTITLEMENT_VERIFICATION_FAILED:
            case ENTITLEMENT_ERROR:
                return ENTITLEMENT;
            case NOT_ENOUGH_SPACE_TO_DOWNLOAD:
            case NO_FREE_DISK_SPACE:
            case SD_FILESYSTEM_ERROR:
            case EXTERNAL_STORAGE_ERROR:
            case INTERNAL_FILESYSTEM_EXCEPTION:
                return STORAGE;
            case PARSE_ERROR:
            case EXTRACTION_EXCEPTION:
            case VERIFICATION_FAILED:
            case FOLIO_FORMAT_VERSION_NOT_SUPPORTED:
                return CONTENT;
            // Error codes not listed above, including any added to the error-code enum later, fall
            // back to OTHER.
            default:
                return OTHER;
        }
    }

    @Override
    public String toString() {
        // Returns the label, such as "Network" for NETWORK, not the constant's name.
        return _errorType;
    }
}
