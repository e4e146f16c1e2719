package air.de.mediacologne.geissbock.android.A01.purchasing;

/**
 * A product as the user's marketplace offers it: the store's price and description for one sku.
 */
public class Product {

    /**
     * A single folio or a subscription.
     */
    public enum Type {
        SINGLE, SUBSCRIPTION
    }

    /** Product id or sku. */
    public String id;
    /** Formatted price including its currency sign, as the store shows it. */
    public String price;
    /** Price in micro units of the currency (1,000,000 = 1 unit). */
    public String priceAmountMicros;
    /** ISO 4217 currency code. */
    public String priceCurrencyCode;
    public String description;
    public Type type;
}
