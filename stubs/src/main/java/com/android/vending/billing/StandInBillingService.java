// Stand-in (stubs/) for the Google Play store: answers unpaid; its products come from stubs/store/catalogue.txt, purchases exist only when a test adds them.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import stubs.store.Catalogue;

/**
 * STAND-IN (stubs/) for the Google Play store behind {@link IInAppBillingService}. It answers
 * unpaid: no buy flow exists here, so every purchase request is answered "user cancelled" (or
 * "already owned" for an owned sku), and the user owns nothing. The catalogue starts with the
 * publisher's products ({@link Catalogue}); a test may add more ({@link #addProduct}) or clear it.
 * Only a test's own call puts a purchase into the user's account ({@link #addPurchase}).
 */
public class StandInBillingService implements IInAppBillingService {

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;

    private static final StandInBillingService INSTANCE = new StandInBillingService();

    private final Map<String, String> _catalogue = new LinkedHashMap<String, String>();
    private final Map<String, String> _purchases = new LinkedHashMap<String, String>();

    private StandInBillingService() {
        try {
            for (String[] product : Catalogue.read()) {
                putProduct(product[0], product[1], product[2], product[3], Long.parseLong(product[4]), product[5], product[2]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static StandInBillingService getInstance() {
        return INSTANCE;
    }

    /** Offers a sku with its price (e.g. "2,99 €", 2990000, "EUR"). */
    public synchronized void addProduct(String sku, String type, String price, long priceAmountMicros,
            String currencyCode, String description) throws JSONException {
        putProduct(sku, type, sku, price, priceAmountMicros, currencyCode, description);
    }

    private void putProduct(String sku, String type, String title, String price, long priceAmountMicros,
            String currencyCode, String description) throws JSONException {
        JSONObject details = new JSONObject().put("productId", sku).put("type", type).put("price", price)
                .put("price_amount_micros", priceAmountMicros).put("price_currency_code", currencyCode)
                .put("title", title).put("description", description);
        _catalogue.put(sku, details.toString());
    }

    /** Records that the user owns a sku; the purchase carries no signature (there is no store key). */
    public synchronized void addPurchase(String packageName, String sku, String purchaseToken) throws JSONException {
        JSONObject purchase = new JSONObject().put("orderId", "standin." + purchaseToken)
                .put("packageName", packageName).put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", "").put("purchaseToken", purchaseToken);
        _purchases.put(sku, purchase.toString());
    }

    public synchronized void clear() {
        _catalogue.clear();
        _purchases.clear();
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus != null) {
            for (String sku : skus) {
                if (_catalogue.containsKey(sku)) {
                    details.add(_catalogue.get(sku));
                }
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", _purchases.containsKey(sku) ? RESULT_ITEM_ALREADY_OWNED : RESULT_USER_CANCELED);
        return result;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(_purchases.keySet()));
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(_purchases.values()));
        ArrayList<String> signatures = new ArrayList<String>();
        for (int i = 0; i < _purchases.size(); i++) {
            signatures.add("");
        }
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }
}
