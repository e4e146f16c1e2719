package air.de.mediacologne.geissbock.android.A01.analytics;

import air.de.mediacologne.geissbock.android.A01.library.model.Marketplace;

/**
 * The store the app is distributed through, in the notation of the analytics reports
 * (library.model.Marketplace is the app's own notation of the same vendors).
 */
public enum AnalyticsMarketPlace {

    AMAZON("Amazon"), GOOGLE("GooglePlay"), SAMSUNG("Samsung"), NONE("None");

    private final String _marketPlace;

    AnalyticsMarketPlace(String marketPlace) {
        _marketPlace = marketPlace;
    }

    public static AnalyticsMarketPlace fromMarketplace(Marketplace marketplace) {
        return marketplace == null ? NONE : valueOf(marketplace.name());
    }

    @Override
    public String toString() {
        return _marketPlace;
    }
}
