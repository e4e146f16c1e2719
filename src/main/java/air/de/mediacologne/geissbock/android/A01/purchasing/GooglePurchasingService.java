/*
 * Talks to the Play Store billing service over a bound interface to list product prices, run a
 * purchase and read owned items. The constructor starts binding. The connection callback stores
 * the service and opens the _connected latch, which each public query awaits through
 * getBillingService before using the service. purchase() fetches a buy intent, records its result
 * object and a latch under the monitor, starts the store dialog on the UI thread and blocks.
 * handleActivityResult, called by the hosting activity, fills in that object through
 * finishPurchase and releases the latch. Failures come back as null lists or as a Response code.
 */
package air.de.mediacologne.geissbock.android.A01.purchasing;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.logging.LoggingService;
import air.de.mediacologne.geissbock.android.A01.logging.LoggingService.ClientEvent;
import air.de.mediacologne.geissbock.android.A01.logging.LoggingService.ClientEventErrorType;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purchasing through Google Play's in-app billing service (API version 3). The service is bound
 * once; the blocking calls wait for the connection, and purchase() waits for the buy flow's
 * activity result, which PurchasingActivity hands to handleActivityResult().
 */
public class GooglePurchasingService extends PurchasingService {

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Tags the buy flow's activity result; handleActivityResult ignores results with any other
     * request code.
     */
    private static final int PURCHASE_REQUEST_CODE = 10001;
    /** getSkuDetails answers at most 20 skus a call. */
    private static final int SKU_QUERY_LIMIT = 20;
    private static final long CONNECT_TIMEOUT_SECONDS = 10;

    private final LoggingService _loggingService;
    /**
     * Opened once, either when the service connects or when binding fails, so callers stop waiting
     * in both cases.
     */
    private final CountDownLatch _connected = new CountDownLatch(1);
    /**
     * Written by the connection callbacks and read by whichever thread runs a query, hence
     * volatile.
     */
    private volatile IInAppBillingService _billingService;

    /**
     * The result object of the purchase in progress, null when none is waiting; guarded by this
     * object's monitor together with _purchaseDone.
     */
    private PurchaseResponse _pendingPurchase;
    private CountDownLatch _purchaseDone;

    private final ServiceConnection _connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            _billingService = IInAppBillingService.Stub.asInterface(binder);
            _connected.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Later calls see null and report failure; the latch stays open, so they do not wait
            // again.
            _billingService = null;
        }
    };

    public GooglePurchasingService(LoggingService loggingService) {
        _loggingService = loggingService;
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // bindService returning false means no billing service can be bound on this device.
        if (!MainApplication.getAppContext().bindService(intent, _connection, Context.BIND_AUTO_CREATE)) {
            DpsLog.w(DpsLogCategory.PURCHASING, "Google billing service not available");
            // Opens the latch anyway, so getBillingService returns null at once instead of waiting
            // out the timeout.
            _connected.countDown();
        }
    }

    @Override
    public List<Product> getProducts(List<String> skus) throws InterruptedException {
        IInAppBillingService service = getBillingService();
        if (service == null) {
            return null;
        }
        List<Product> products = new ArrayList<Product>();
        try {
            // Queries in slices of SKU_QUERY_LIMIT: 45 skus go out as 0–19, 20–39 and 40–44, with
            // Math.min cutting the last slice short. An empty sku list sends no query and returns
            // an empty list.
            for (int i = 0; i < skus.size(); i += SKU_QUERY_LIMIT) {
                Bundle query = new Bundle();
                query.putStringArrayList("ITEM_ID_LIST",
                        new ArrayList<String>(skus.subList(i, Math.min(skus.size(), i + SKU_QUERY_LIMIT))));
                Bundle details = service.getSkuDetails(API_VERSION, getPackageName(), ITEM_TYPE_INAPP, query);
                int code = details.getInt("RESPONSE_CODE");
                if (code != 0) {
                    logFailure(null, ClientEvent.VIEWER_LIBRARYUPDATE_FAILED, code, "getSkuDetails");
                    // One failed slice discards the products already read from earlier slices.
                    return null;
                }
                for (String json : details.getStringArrayList("DETAILS_LIST")) {
                    JSONObject item = new JSONObject(json);
                    Product product = new Product();
                    product.id = item.optString("productId");
                    product.price = item.optString("price");
                    // Kept as text, as are the other fields; a missing key gives an empty string.
                    product.priceAmountMicros = item.optString("price_amount_micros");
                    product.priceCurrencyCode = item.optString("price_currency_code");
                    product.description = item.optString("description");
                    // Any type other than "subs", including a missing one, counts as SINGLE.
                    product.type = "subs".equals(item.optString("type")) ? Product.Type.SUBSCRIPTION : Product.Type.SINGLE;
                    products.add(product);
                }
            }
        } catch (RemoteException e) {
            DpsLog.e(DpsLogCategory.PURCHASING, e, "getSkuDetails failed");
            return null;
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.PURCHASING, e, "Unreadable sku details");
            return null;
        }
        return products;
    }

    @Override
    public PurchaseResponse purchase(final PurchasingActivity activity, String productId, String payload)
            throws InterruptedException {
        PurchaseResponse result = new PurchaseResponse();
        IInAppBillingService service = getBillingService();
        if (service == null) {
            result.response = Response.BILLING_UNAVAILABLE;
            return result;
        }
        try {
            Bundle buy = service.getBuyIntent(API_VERSION, getPackageName(), productId, ITEM_TYPE_INAPP, payload);
            int code = buy.getInt("RESPONSE_CODE");
            // Kept in result, so a refused request returns the store's own answer mapped to a
            // Response.
            result.response = toResponse(code);
            if (result.response != Response.OK) {
                DpsLog.i(DpsLogCategory.PURCHASING, "[%s] getBuyIntent answered %s", productId, result.response);
                return result;
            }
            final PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            CountDownLatch done = new CountDownLatch(1);
            // Published under the monitor before the dialog starts, so finishPurchase, which is
            // synchronized and runs on the UI thread, already sees this result and latch.
            synchronized (this) {
                _pendingPurchase = result;
                _purchaseDone = done;
            }
            // The dialog must be started from the UI thread. Its result arrives in the activity's
            // onActivityResult and comes back here through handleActivityResult.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        activity.startIntentSenderForResult(buyIntent.getIntentSender(), PURCHASE_REQUEST_CODE,
                                new Intent(), 0, 0, 0);
                    } catch (IntentSender.SendIntentException e) {
                        DpsLog.e(DpsLogCategory.PURCHASING, e, "Cannot open the purchase dialog");
                        // Releases the waiting caller with ERROR, because no activity result will
                        // follow.
                        finishPurchase(Response.ERROR, null);
                    }
                }
            });
            // Blocks until finishPurchase counts down, by which time result is filled in. Calling
            // purchase on the UI thread would block the very thread that must deliver that result.
            done.await();
        } catch (RemoteException e) {
            // Covers getBuyIntent failing. Once the dialog has started, the outcome comes through
            // finishPurchase instead.
            logFailure(productId, ClientEvent.VIEWER_FOLIOPURCHASE_ERROR, Response.ERROR.toInt(), e.toString());
            result.response = Response.ERROR;
        }
        return result;
    }

    @Override
    public List<Receipt> getReceipts() throws InterruptedException {
        IInAppBillingService service = getBillingService();
        if (service == null) {
            return null;
        }
        List<Receipt> receipts = new ArrayList<Receipt>();
        String continuationToken = null;
        try {
            // Pages through owned items. Each answer may carry a continuation token that asks for
            // the next page, and a null token ends the loop.
            do {
                Bundle owned = service.getPurchases(API_VERSION, getPackageName(), ITEM_TYPE_INAPP, continuationToken);
                int code = owned.getInt("RESPONSE_CODE");
                if (code != 0) {
                    logFailure(null, ClientEvent.VIEWER_RECEIPT_ERROR, code, "getPurchases");
                    return null;
                }
                List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // The two lists run in parallel: signature i belongs to purchase data i.
                for (int i = 0; i < data.size(); i++) {
                    try {
                        Receipt receipt = new Receipt(data.get(i), signatures.get(i));
                        // Only items in the purchased state are returned; other states are
                        // dropped.
                        if (receipt.googlePurchaseState == Receipt.State.PURCHASED) {
                            receipts.add(receipt);
                        }
                    } catch (JSONException | IllegalArgumentException e) {
                        // A malformed entry is logged and skipped, so the remaining receipts still
                        // come back.
                        DpsLog.e(DpsLogCategory.PURCHASING, e, "Unreadable purchase: %s", data.get(i));
                    }
                }
                continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (continuationToken != null);
        } catch (RemoteException e) {
            DpsLog.e(DpsLogCategory.PURCHASING, e, "getPurchases failed");
            return null;
        }
        return receipts;
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PURCHASE_REQUEST_CODE) {
            return false;
        }
        // A missing RESPONSE_CODE extra reads as 0, which means success. With no data at all, the
        // code is ERROR's number.
        int code = data == null ? Response.ERROR.toInt() : data.getIntExtra("RESPONSE_CODE", 0);
        // Any result other than RESULT_OK, such as the user backing out, becomes USER_CANCELLED
        // whatever the code says.
        if (resultCode != Activity.RESULT_OK) {
            finishPurchase(Response.USER_CANCELLED, null);
        } else if (code != 0) {
            finishPurchase(toResponse(code), null);
        } else {
            try {
                finishPurchase(Response.OK, new Receipt(data.getStringExtra("INAPP_PURCHASE_DATA"),
                        data.getStringExtra("INAPP_DATA_SIGNATURE")));
            } catch (JSONException e) {
                logFailure(null, ClientEvent.VIEWER_RECEIPT_ERROR, Response.ERROR.toInt(), e.toString());
                finishPurchase(Response.ERROR, null);
            }
        }
        // True tells PurchasingActivity that the result was consumed, so it is not passed on to
        // the superclass.
        return true;
    }

    private synchronized void finishPurchase(Response response, Receipt receipt) {
        // Without a pending purchase, for example on a second result for the same request, the
        // call does nothing.
        if (_pendingPurchase != null) {
            _pendingPurchase.response = response;
            _pendingPurchase.receipt = receipt;
            // Cleared before the countdown, so only the first result for a purchase is recorded.
            _pendingPurchase = null;
            _purchaseDone.countDown();
        }
    }

    /**
     * The billing service's 2 (service unavailable: no network) has no Response of its own.
     */
    private static Response toResponse(int code) {
        return code == 2 ? Response.BILLING_UNAVAILABLE : Response.fromInt(code);
    }

    private IInAppBillingService getBillingService() throws InterruptedException {
        // Waits at most CONNECT_TIMEOUT_SECONDS. On timeout it still returns the field, which is
        // null unless the service has connected meanwhile.
        if (!_connected.await(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
            DpsLog.w(DpsLogCategory.PURCHASING, "Google billing service did not connect");
        }
        return _billingService;
    }

    private String getPackageName() {
        return MainApplication.getAppContext().getPackageName();
    }

    private void logFailure(String productId, ClientEvent event, int code, String message) {
        DpsLog.e(DpsLogCategory.PURCHASING, "[%s] %s failed with code %d: %s", productId, event, code, message);
        // Also reports the failure to the logging service, with the code as text and the product
        // id, which is null for calls that are not purchases.
        _loggingService.logClientEvent(productId, event, String.valueOf(code), ClientEventErrorType.FAILURE_RESPONSE, message);
    }
}
