package air.de.mediacologne.geissbock.android.A01.purchasing;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.library.model.Marketplace;

import android.os.Bundle;
import android.util.Base64;

import com.amazon.inapp.purchasing.Item;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Receipt is the result of a valid purchase.
 */
public class Receipt {

    /**
     * Enumeration contains information about the purchase state.
     */
    public static enum State {
        /** Item has been successfully purchased. */
        PURCHASED(0),

        /** Item was canceled. */
        CANCELLED(1),

        /**
         * Purchase has been cancelled, credits were added, or item was
         * refunded. This transaction is voided.
         */
        REFUNDED(2);

        private final int _state;

        State(int state) {
            _state = state;
        }

        public int toInt() {
            return _state;
        }

        /**
         * Same rule as Response.fromInt: a value with no constant throws IllegalArgumentException.
         */
        public static State fromInt(int state) {
            for (State s : State.values()) {
                if (s.toInt() == state) {
                    return s;
                }
            }
            throw new IllegalArgumentException("Unknown purchase state");
        }
    }

    /**
     * The marketplace decides which group of fields is filled. Fields of the other marketplaces
     * stay null, or false for samsungIsTest.
     */
    public final Marketplace marketplace;
    public final Product.Type type;

    /** Token or Id of the valid purchase */
    public final String purchaseToken;

    /** Product id or sku which has been purchased */
    public final String productId;

    /** Id of user which purchased */
    public final String userId;

    /**
     * Start date of subscription.
     */
    public final Date subscriptionStartDate;

    /**
     * End date of subscription.
     */
    public final Date subscriptionEndDate;

    /** The order id. */
    public final String googleOrderId;

    /** The original JSON response from the client. */
    public final String googleOriginalJson;

    /**
     * The signature as transmitted separately from the receipt String.
     */
    public final String googleSignature;

    /** The principle Android package name. */
    public final String googlePackageName;

    /** The date the transaction occurred. */
    public final Date googlePurchaseTime;

    /** A configured value that allows tracking of the product purchased. */
    public final String googlePayload;

    /*
     * The state of the transaction.
     */
    public final Receipt.State googlePurchaseState;

    // Samsung IAP Fields
    public final boolean samsungIsTest;
    public final String samsungPublisherId;
    public final String samsungProductId;
    public final String samsungDeviceId;

    /**
     * Create a Receipt from a Google signedData.
     * 
     * @param signedData the JSON formatted String that has all of the receipt
     *            fields.
     * @param signature the signature as received from Google for the signedData
     * @throws JSONException if the signedData cannot be parsed as JSON
     */
    public Receipt(String signedData, String signature) throws JSONException {
        this.marketplace = Marketplace.GOOGLE;
        this.googleOriginalJson = signedData;
        this.googleSignature = signature;

        // Only malformed JSON throws here. Missing keys do not, since the opt getters yield "" for
        // strings and 0 for numbers.
        JSONObject data = new JSONObject(this.googleOriginalJson);
        this.productId = data.optString("productId");
        this.purchaseToken = data.optString("purchaseToken");
        this.googleOrderId = data.optString("orderId");
        this.googlePackageName = data.optString("packageName");
        // A missing purchaseTime reads as 0, which gives the epoch rather than null.
        this.googlePurchaseTime = new Date(data.optLong("purchaseTime"));
        // A missing purchaseState reads as 0 and becomes PURCHASED. A number without a State, such
        // as 3, throws IllegalArgumentException, which is unchecked and outside the throws clause.
        this.googlePurchaseState = State.fromInt(data.optInt("purchaseState"));
        this.googlePayload = data.optString("developerPayload");
        // Not available for Google
        this.userId = null;
        // Every Google receipt is recorded as a single purchase, so the subscription dates stay
        // null.
        this.type = Product.Type.SINGLE;
        this.subscriptionStartDate = null;
        this.subscriptionEndDate = null;
        this.samsungDeviceId = null;
        this.samsungPublisherId = null;
        this.samsungProductId = null;
        this.samsungIsTest = false;

    }

    /**
     * Create a Receipt from a Amazon Receipt.
     * 
     * @param receipt
     * @throws IllegalArgumentException
     */
    public Receipt(com.amazon.inapp.purchasing.Receipt receipt, String userId) throws IllegalArgumentException {
        if (receipt == null) {
            throw new IllegalArgumentException("receipt should not be null");
        }
        this.marketplace = Marketplace.AMAZON;
        this.userId = userId;
        this.purchaseToken = receipt.getPurchaseToken();
        this.productId = receipt.getSku();
        // The subscription period is read only for SUBSCRIPTION items. Every other item type
        // leaves both dates null.
        if (receipt.getItemType() == Item.ItemType.SUBSCRIPTION) {
            this.type = Product.Type.SUBSCRIPTION;
            this.subscriptionStartDate = receipt.getSubscriptionPeriod().getStartDate();
            this.subscriptionEndDate = receipt.getSubscriptionPeriod().getEndDate();
        } else {
            this.type = Product.Type.SINGLE;
            this.subscriptionStartDate = null;
            this.subscriptionEndDate = null;
        }
        // Google / Samsung specific
        this.googleOrderId = null;
        this.googleSignature = null;
        this.googlePackageName = null;
        this.googlePurchaseTime = null;
        this.googlePurchaseState = null;
        this.googlePayload = null;
        this.googleOriginalJson = null;
        this.samsungDeviceId = null;
        this.samsungPublisherId = null;
        this.samsungProductId = null;
        this.samsungIsTest = false;

    }

    /**
     * Create a Receipt from a Samsung Receipt.
     * 
     * @param receiptBundle
     * @throws IllegalArgumentException
     */
    public Receipt(Bundle receiptBundle) {
        if (receiptBundle == null) {
            throw new IllegalArgumentException("receipt should not be null");
        }
        this.marketplace = Marketplace.SAMSUNG;

        // Bundle returns null for absent string keys and false or 0 for absent boolean and int
        // keys, so a missing orderType counts as a single purchase.
        this.productId = receiptBundle.getString("adobeProductId");
        this.purchaseToken = receiptBundle.getString("purchaseId");
        this.userId = receiptBundle.getString("userId");

        // Samsung specific values
        this.samsungDeviceId = receiptBundle.getString("deviceId");
        this.samsungIsTest = receiptBundle.getBoolean("isTest");
        this.samsungPublisherId = receiptBundle.getString("publisherId");
        this.samsungProductId = receiptBundle.getString("samsungProductId");
        // order type 4 marks a subscription
        if(receiptBundle.getInt("orderType") == 4){
            this.type = Product.Type.SUBSCRIPTION;
        } else {
            this.type = Product.Type.SINGLE;
        }

        // Google / Amazon specific
        this.googleOrderId = null;
        this.googleSignature = null;
        this.googlePackageName = null;
        this.googlePurchaseTime = null;
        this.googlePurchaseState = null;
        this.googlePayload = null;
        this.googleOriginalJson = null;
        this.subscriptionStartDate = null;
        this.subscriptionEndDate = null;

    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();

        try {

            // The output format depends on the marketplace. Google and Amazon give plain JSON,
            // while Samsung gives Base64 of the UTF-8 JSON.
            if (marketplace == Marketplace.GOOGLE) {
                json.put("signedData", googleOriginalJson);
                json.put("signature", googleSignature);
                return json.toString();
            } else if (marketplace == Marketplace.AMAZON) {
                json.put("purchaseToken", purchaseToken);
                json.put("userId", userId);
                return json.toString();
            } else if (marketplace == Marketplace.SAMSUNG) {
                // These keys match the ones the Bundle constructor reads, so the Samsung fields
                // survive a round trip.
                json.put("adobeProductId", productId);
                json.put("purchaseId", purchaseToken);
                json.put("userId", userId);
                // orderType is rebuilt from type: 4 for a subscription, 1 otherwise. Any other
                // original order type is therefore not preserved.
                json.put("orderType", (type == Product.Type.SUBSCRIPTION) ? 4
                        : 1);
                json.put("deviceId", samsungDeviceId);
                json.put("publisherId", samsungPublisherId);
                json.put("samsungProductId", samsungProductId);
                json.put("isTest", samsungIsTest);
                // Base64.DEFAULT wraps lines and ends with a newline, so the result is multi-line
                // text.
                return Base64.encodeToString(json.toString().getBytes("UTF-8"), Base64.DEFAULT);
            }

        } catch (final JSONException e) {
            DpsLog.e(DpsLogCategory.ENTITLEMENT, "Unable to JSON encode Receipt",
                    e);
        } catch (final UnsupportedEncodingException e) {
            DpsLog.e(DpsLogCategory.ENTITLEMENT, "Unable to Base64 encode Receipt",
                    e);
        }
        // Reached after an encoding error or for any marketplace other than these three. The
        // result is an empty string, never null.
        return "";
    }

}
