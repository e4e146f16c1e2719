// Stand-in (stubs/) for the Amazon in-app purchasing SDK v1 class PurchasingManager (not on Maven Central): the store itself here, answering unpaid; its products come from stubs/store/catalogue.txt.
package com.amazon.inapp.purchasing;

import stubs.store.Catalogue;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * STAND-IN (stubs/) for the Amazon in-app purchasing SDK's (v1) PurchasingManager, which is not on
 * Maven Central. It is the store itself here and answers unpaid: each request is answered
 * asynchronously to the registered observer; a purchase request fails (or is "already entitled"
 * for an owned sku) and the user owns nothing unless a test's own call adds a receipt
 * ({@link #addReceipt}). The catalogue starts with the publisher's products ({@link Catalogue}, which
 * the Google Play stand-in reads too); a test may add an item ({@link #addItem}) or clear it.
 */
public final class PurchasingManager {

    private static final String USER_ID = "standin-user";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Map<String, Item> CATALOGUE = new HashMap<String, Item>();
    private static final Map<String, Receipt> RECEIPTS = new HashMap<String, Receipt>();
    private static BasePurchasingObserver _observer;

    static {
        for (String[] product : Catalogue.read()) {
            CATALOGUE.put(product[0], new Item(product[0], product[3],
                    "subs".equals(product[1]) ? Item.ItemType.SUBSCRIPTION : Item.ItemType.ENTITLED, product[2]));
        }
    }

    private PurchasingManager() {
    }

    public static synchronized void registerObserver(BasePurchasingObserver observer) {
        _observer = observer;
    }

    public static synchronized void addItem(Item item) {
        CATALOGUE.put(item.getSku(), item);
    }

    public static synchronized void addReceipt(Receipt receipt) {
        RECEIPTS.put(receipt.getSku(), receipt);
    }

    public static synchronized void clear() {
        CATALOGUE.clear();
        RECEIPTS.clear();
    }

    public static String initiateGetUserIdRequest() {
        final String requestId = UUID.randomUUID().toString();
        answer(new Runnable() {
            @Override
            public void run() {
                _observer.onGetUserIdResponse(new GetUserIdResponse(requestId,
                        GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, USER_ID));
            }
        });
        return requestId;
    }

    public static String initiateItemDataRequest(final Set<String> skus) {
        final String requestId = UUID.randomUUID().toString();
        answer(new Runnable() {
            @Override
            public void run() {
                Map<String, Item> items = new HashMap<String, Item>();
                synchronized (PurchasingManager.class) {
                    for (String sku : skus) {
                        if (CATALOGUE.containsKey(sku)) {
                            items.put(sku, CATALOGUE.get(sku));
                        }
                    }
                }
                _observer.onItemDataResponse(new ItemDataResponse(requestId, items.size() == skus.size()
                        ? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
                        : ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS, items));
            }
        });
        return requestId;
    }

    public static String initiatePurchaseRequest(final String sku) {
        final String requestId = UUID.randomUUID().toString();
        answer(new Runnable() {
            @Override
            public void run() {
                boolean owned;
                synchronized (PurchasingManager.class) {
                    owned = RECEIPTS.containsKey(sku);
                }
                _observer.onPurchaseResponse(new PurchaseResponse(requestId, owned
                        ? PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED
                        : PurchaseResponse.PurchaseRequestStatus.FAILED, null, USER_ID));
            }
        });
        return requestId;
    }

    public static String initiatePurchaseUpdatesRequest(final Offset offset) {
        final String requestId = UUID.randomUUID().toString();
        answer(new Runnable() {
            @Override
            public void run() {
                Set<Receipt> receipts;
                synchronized (PurchasingManager.class) {
                    receipts = new LinkedHashSet<Receipt>(RECEIPTS.values());
                }
                _observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId,
                        PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, receipts, offset, false));
            }
        });
        return requestId;
    }

    private static void answer(Runnable response) {
        EXECUTOR.execute(response);
    }
}
