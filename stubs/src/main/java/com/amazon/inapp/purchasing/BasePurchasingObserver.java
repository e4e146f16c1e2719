// Stand-in (stubs/) for the Amazon in-app purchasing SDK v1 class BasePurchasingObserver (not on Maven Central): only the members the app calls.
package com.amazon.inapp.purchasing;

import android.content.Context;

/**
 * STAND-IN (stubs/) for the class of the same name in the Amazon in-app purchasing SDK (v1), which
 * is not on Maven Central: only the members the app calls. Receives the store's answers to the requests
 * started through PurchasingManager.
 */
public abstract class BasePurchasingObserver {

    public BasePurchasingObserver(Context context) {
    }

    public void onGetUserIdResponse(GetUserIdResponse response) {
    }

    public void onItemDataResponse(ItemDataResponse response) {
    }

    public void onPurchaseResponse(PurchaseResponse response) {
    }

    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
    }
}
