// Stand-in (stubs/) for the Amazon in-app purchasing SDK v1 class Receipt (not on Maven Central): only the members the app calls.
package com.amazon.inapp.purchasing;

/**
 * STAND-IN (stubs/) for the class of the same name in the Amazon in-app purchasing SDK (v1), which
 * is not on Maven Central: only the members the app calls. The store's record of one purchase.
 */
public class Receipt {

    private final String _sku;
    private final Item.ItemType _itemType;
    private final String _purchaseToken;
    private final SubscriptionPeriod _subscriptionPeriod;

    public Receipt(String sku, Item.ItemType itemType, String purchaseToken, SubscriptionPeriod subscriptionPeriod) {
        _sku = sku;
        _itemType = itemType;
        _purchaseToken = purchaseToken;
        _subscriptionPeriod = subscriptionPeriod;
    }

    public String getSku() {
        return _sku;
    }

    public Item.ItemType getItemType() {
        return _itemType;
    }

    public String getPurchaseToken() {
        return _purchaseToken;
    }

    public SubscriptionPeriod getSubscriptionPeriod() {
        return _subscriptionPeriod;
    }
}
