package air.de.mediacologne.geissbock.android.A01.analytics;

import android.content.res.Configuration;

/**
 * The device orientation as reported with each event.
 */
public enum AnalyticsOrientation {

    PORTRAIT("Portrait"), LANDSCAPE("Landscape");

    private final String _orientation;

    AnalyticsOrientation(String orientation) {
        _orientation = orientation;
    }

    /**
     * Anything other than landscape (also "undefined") counts as portrait.
     */
    public static AnalyticsOrientation fromConfiguration(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? LANDSCAPE : PORTRAIT;
    }

    @Override
    public String toString() {
        return _orientation;
    }
}
