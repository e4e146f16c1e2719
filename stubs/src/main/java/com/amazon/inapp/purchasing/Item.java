// Stand-in (stubs/) for the Amazon in-app purchasing SDK v1 class Item (not on Maven Central): only the members the app calls.
package com.amazon.inapp.purchasing;

/**
 * STAND-IN (stubs/) for the class of the same name in the Amazon in-app purchasing SDK (v1), which
 * is not on Maven Central: only the members the app calls. A catalogue entry of the store.
 */
public class Item {

    public enum ItemType {
        CONSUMABLE, ENTITLED, SUBSCRIPTION
    }

    private final String _sku;
    private final ItemType _itemType;
    private final String _price;
    private final String _description;

    public Item(String sku, String price, ItemType itemType, String description) {
        _sku = sku;
        _price = price;
        _itemType = itemType;
        _description = description;
    }

    public String getSku() {
        return _sku;
    }

    public ItemType getItemType() {
        return _itemType;
    }

    public String getPrice() {
        return _price;
    }

    public String getDescription() {
        return _description;
    }
}
