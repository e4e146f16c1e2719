package air.de.mediacologne.geissbock.android.A01.analytics;

/**
 * An enum defining how the URL should be opened. InAppViewer, InWebViewer and InDeviceBrowser are currently supported.
 */
public enum UrlDestination {

    IN_APP_VIEWER("InAppViewer"), IN_DEVICE_BROWSER("InDeviceBrowser"), IN_WEB_VIEWER("InWebViewer");

    private String _destination;

    UrlDestination(String destination) {
        _destination = destination;
    }

    /**
     * Returns the label, not the constant name: IN_WEB_VIEWER gives "InWebViewer".
     */
    @Override
    public String toString() {
        return _destination;
    }
}
