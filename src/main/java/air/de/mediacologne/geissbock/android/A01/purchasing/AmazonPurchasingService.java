/*
 * Implements the app's PurchasingService against the Amazon store. Each method calls the blocking
 * AmazonPurchasingManager and converts the SDK's items, purchase answers and receipts into the
 * app's Product, PurchaseResponse and Receipt types. A null from the manager, meaning a failure or
 * a timeout, becomes null or Response.ERROR here.
 */
package air.de.mediacologne.geissbock.android.A01.purchasing;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;

import com.amazon.inapp.purchasing.Item;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Purchasing through the Amazon app store, by way of AmazonPurchasingManager.
 */
public class AmazonPurchasingService extends PurchasingService {

    private final AmazonPurchasingManager _manager;

    public AmazonPurchasingService(AmazonPurchasingManager manager) {
        _manager = manager;
    }

    /**
     * Amazon gives formatted prices only: the micros and currency code stay null.
     */
    @Override
    public List<Product> getProducts(List<String> skus) throws InterruptedException {
        // Duplicate skus collapse in the set. Products come out in the map's order, not the order
        // of skus, and skus the store does not know are simply missing.
        Map<String, Item> items = _manager.getItemData(new HashSet<String>(skus));
        if (items == null) {
            return null;
        }
        List<Product> products = new ArrayList<Product>();
        for (Item item : items.values()) {
            Product product = new Product();
            product.id = item.getSku();
            product.price = item.getPrice();
            product.description = item.getDescription();
            // Every item type other than SUBSCRIPTION is treated as a single purchase.
            product.type = item.getItemType() == Item.ItemType.SUBSCRIPTION ? Product.Type.SUBSCRIPTION : Product.Type.SINGLE;
            products.add(product);
        }
        return products;
    }

    @Override
    public PurchaseResponse purchase(PurchasingActivity activity, String productId, String payload)
            throws InterruptedException {
        PurchaseResponse result = new PurchaseResponse();
        com.amazon.inapp.purchasing.PurchaseResponse response = _manager.purchase(productId);
        // A timeout in the manager gives a null response, which is reported as an error with no
        // receipt.
        if (response == null) {
            result.response = Response.ERROR;
            return result;
        }
        switch (response.getPurchaseRequestStatus()) {
            case SUCCESSFUL:
                result.response = Response.OK;
                // Only a successful purchase carries a receipt, built from the store receipt and
                // the buying user's id.
                result.receipt = new Receipt(response.getReceipt(), response.getUserId());
                break;
            case ALREADY_ENTITLED:
                result.response = Response.ITEM_ALREADY_OWNED;
                break;
            case INVALID_SKU:
                result.response = Response.ITEM_UNAVAILABLE;
                break;
            default:
                // The store does not tell a cancelled purchase from a failed one.
                result.response = Response.ERROR;
        }
        DpsLog.d(DpsLogCategory.PURCHASING, "[%s] Amazon purchase: %s", productId, result.response);
        return result;
    }

    @Override
    public List<Receipt> getReceipts() throws InterruptedException {
        // The user id is asked for first. If that call fails, it is null and the receipts below
        // are still built with it.
        String userId = _manager.getUserId();
        List<com.amazon.inapp.purchasing.Receipt> storeReceipts = _manager.getReceipts();
        // If any page of receipts failed, the whole result is null.
        if (storeReceipts == null) {
            return null;
        }
        List<Receipt> receipts = new ArrayList<Receipt>();
        for (com.amazon.inapp.purchasing.Receipt storeReceipt : storeReceipts) {
            receipts.add(new Receipt(storeReceipt, userId));
        }
        return receipts;
    }
}
