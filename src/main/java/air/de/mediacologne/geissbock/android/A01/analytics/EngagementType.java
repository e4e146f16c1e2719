package air.de.mediacologne.geissbock.android.A01.analytics;

/**
 * How an overlay came to start: by itself (autoplay) or by the user.
 */
public enum EngagementType {

    AUTO_STARTED("Auto"), USER_INITIATED("User");

    private final String _type;

    EngagementType(String type) {
        _type = type;
    }

    @Override
    public String toString() {
        return _type;
    }
}
