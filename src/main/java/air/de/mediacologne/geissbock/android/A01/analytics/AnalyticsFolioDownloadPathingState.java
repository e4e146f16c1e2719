/*
 * Pairs each download step with a fixed label; toString returns the label rather than the constant
 * name, so PAUSED_BY_ANOTHER_DOWNLOAD reads as "PausedByAnotherDownload" wherever the value is
 * turned into text.
 */
package air.de.mediacologne.geissbock.android.A01.analytics;

/**
 * The step a folio download reached, reported with the download events.
 */
public enum AnalyticsFolioDownloadPathingState {

    STARTED("Started"), RESUMED("Resumed"), PAUSED("Paused"), PAUSED_BY_ANOTHER_DOWNLOAD("PausedByAnotherDownload"),
    CANCELLED("Cancelled"), COMPLETED("Completed"), RECOVERABLE_ERROR("RecoverableError"), FAILED("Failed");

    private final String _state;

    AnalyticsFolioDownloadPathingState(String state) {
        _state = state;
    }

    @Override
    public String toString() {
        return _state;
    }
}
