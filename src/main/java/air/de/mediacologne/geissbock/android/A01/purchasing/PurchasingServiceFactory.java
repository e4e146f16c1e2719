/*
 * Chooses and caches the in-app purchasing implementation for the marketplace in the settings.
 * Dagger fills the two injected fields after the constructor runs, so getPurchasingService must be
 * called only after injection. Its first call builds a Google or Amazon service, and later calls
 * return that same object.
 */
package air.de.mediacologne.geissbock.android.A01.purchasing;

import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.library.model.Marketplace;
import air.de.mediacologne.geissbock.android.A01.logging.LoggingService;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PurchasingServiceFactory {

    @Inject
    SettingsService _settingsService;
    @Inject
    LoggingService _loggingService;

    /**
     * Guarded by the method's synchronized lock, so concurrent first calls create only one
     * service.
     */
    private PurchasingService enabledPurchasingService = null;

    @Inject
    public PurchasingServiceFactory() {

    };
    /**
     * Will return the right PurchasingService implementation according to the
     * configured marketplace.
     * 
     * @return purchasingService implementation for configured marketplace
     */
    public synchronized PurchasingService getPurchasingService() {
        // Cached after the first match. For any other marketplace the field stays null, so null is
        // returned and the settings are read again on the next call.
        if (enabledPurchasingService == null) {
            if (_settingsService.getMarketplace() == Marketplace.GOOGLE) {
                DpsLog.i(DpsLogCategory.PURCHASING,
                        "GooglePurchasingService registered");
                enabledPurchasingService = new GooglePurchasingService(
                        _loggingService);
            } else if (_settingsService.getMarketplace() == Marketplace.AMAZON) {
                DpsLog.i(DpsLogCategory.PURCHASING,
                        "AmazonPurchasingService registered");
                enabledPurchasingService = new AmazonPurchasingService(
                        new AmazonPurchasingManager());
            }
        }
        return enabledPurchasingService;
    }
}
