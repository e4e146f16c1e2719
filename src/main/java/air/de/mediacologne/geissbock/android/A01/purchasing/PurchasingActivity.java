package air.de.mediacologne.geissbock.android.A01.purchasing;

import air.de.mediacologne.geissbock.android.A01.utils.DpsActivity;

import android.content.Intent;

import javax.inject.Inject;

/**
 * An activity that can host a store's purchase flow: the store's activity results are handed to
 * the configured PurchasingService.
 */
public class PurchasingActivity extends DpsActivity {

    @Inject
    PurchasingServiceFactory _purchasingServiceFactory;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PurchasingService purchasingService = _purchasingServiceFactory.getPurchasingService();
        if (purchasingService == null || !purchasingService.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
