package air.de.mediacologne.geissbock.android.A01.purchasing;

import android.content.Intent;

import java.util.List;

/**
 * Abstract class encapsulating different in app purchasing services. For
 * purchasing an instance of PurchasingActivity is needed. The
 * PurchasingServiceFactory provides the implementation to use.
 */
public abstract class PurchasingService {

    /**
     * Response codes of a purchase.
     */
    public enum Response {
        /** Response was OK */
        OK(0),
        /** The user cancelled the purchase. */
        USER_CANCELLED(1),
        /** Billing is not available. */
        BILLING_UNAVAILABLE(3),
        /** The requested item is not available for purchase. */
        ITEM_UNAVAILABLE(4),
        /** A developer error occurred during the purchase. */
        DEVELOPER_ERROR(5),
        /** An unknown or unexpected error has occured during the purchase. */
        ERROR(6),
        /** The user has already purchased the item. */
        ITEM_ALREADY_OWNED(7),
        /** The user does not own the item. */
        ITEM_NOT_OWNED(8);

        /**
         * The codes skip 2, so ordinal() cannot stand in for toInt().
         */
        private final int _response;

        Response(int response) {
            _response = response;
        }

        public int toInt() {
            return _response;
        }

        /**
         * Linear search over all constants. A code with no constant, such as 2, throws
         * IllegalArgumentException rather than returning null.
         */
        public static Response fromInt(int response) {
            for (Response r : Response.values()) {
                if (r.toInt() == response) {
                    return r;
                }
            }
            throw new IllegalArgumentException("Unknown response");
        }
    }

    /**
     * Contains the status of a purchase.
     */
    public static class PurchaseResponse {
        /**
         * Both fields start null, so a caller reading response before an implementation sets it
         * sees null, not OK.
         */
        public PurchaseResponse() {
            this.receipt = null;
            this.response = null;
        }

        /** Response code of purchase. */
        public Response response;
        /** Receipt for purchased item. */
        public Receipt receipt;
    }

    /**
     * Returns products configured in user's marketplace.
     * 
     * @param skus list of product skus which are requested
     * @return list of requested products from user's marketplace.
     * @throws InterruptedException if unable to retrieve product list.
     */
    public abstract List<Product> getProducts(List<String> skus)
            throws InterruptedException;

    /**
     * Performs a purchase on user's marketplace.
     * 
     * @param activity - activity which initiated the purchase.
     * @param productId - sku or adobeProductId of a product.
     * @param payload - payload passed along with the purchase.
     * @return PurchaseResponse which includes response and receipt
     * @throws InterruptedException if an error occured during purchase
     */
    public abstract PurchaseResponse purchase(PurchasingActivity activity,
            String productId, String payload) throws InterruptedException;

    /**
     * Returns a list of receipts.
     * 
     * @return list of Receipts
     * @throws InterruptedException if Receipts can not be retrieved
     */
    public abstract List<Receipt> getReceipts() throws InterruptedException;

    /**
     * Processes handling of activity result.
     * 
     * @param requestCode
     * @param resultCode
     * @param data
     * @return true if this request was handled by manager
     */
    public boolean handleActivityResult(int requestCode, int resultCode,
            Intent data) {
        // By default every result counts as handled, whatever requestCode, resultCode or data it
        // carries.
        return true;
    }
}
