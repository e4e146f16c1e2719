package air.de.mediacologne.geissbock.android.A01.analytics;

import air.de.mediacologne.geissbock.android.A01.model.Folio;

/**
 * The purpose of this enum type is to encapsulate distinct purchase types for analytics tracking. With respect to the implemented (or currently usable) tracker service the enum type provides a raw string rep
 * as well as the expected string rep by the viewer.
 */
public enum PurchaseType {

    /**
     * UNKNOWN carries null for both strings, so its toString() returns null and it can never be
     * matched by either lookup below.
     */
    SINGLE("single", "receipt"), SUBSCRIPTION("subscription", "subscription"), FREE("free", "free"), EXTERNAL("external", "integrator"), PROMOTION("promotion", "promotion"), OTHER("other", "other"), UNKNOWN(null, null);

    String _purchaseType;
    String _viewerPurchaseTypeNotation;

    PurchaseType(String purchaseType, String viewerNotation) {
        this._purchaseType = purchaseType;
        this._viewerPurchaseTypeNotation = viewerNotation;
    }

    @Override
    public String toString() {
        return _purchaseType;
    }

    public String getViewerPurchaseTypeNotation() {
        return _viewerPurchaseTypeNotation;
    }

    /**
     * Calculates the entitlement type of the folio: free folios are FREE, otherwise the folio's entitlement type decides.
     */
    public static PurchaseType calculateDownloadEntitlementType(Folio folio) {
        // A free folio is always FREE, whatever entitlement type it carries.
        PurchaseType type = folio.isFree() ? PurchaseType.FREE : getPurchaseType(folio.getEntitlementType());
        return type;
    }

    /**
     * Matches on the viewer notation, not the raw string: "receipt" gives SINGLE and "integrator"
     * gives EXTERNAL. A null or unmatched notation gives UNKNOWN.
     */
    public static PurchaseType getPurchaseType(String notation) {
        for (PurchaseType type : PurchaseType.values()) {
            // UNKNOWN is skipped because its notation is null and calling equals on it would
            // throw.
            if (type != PurchaseType.UNKNOWN && type._viewerPurchaseTypeNotation.equals(notation)) {
                return type;
            }
        }
        return PurchaseType.UNKNOWN;
    }

    /**
     * Matches the raw string after trimming and ignoring case, so " Single " gives SINGLE. Returns
     * null, not UNKNOWN, for null or unmatched input.
     */
    public static PurchaseType fromString(String value) {
        if (value != null) {
            value = value.trim();
            for (PurchaseType type : PurchaseType.values()) {
                if (value.equalsIgnoreCase(type.toString()))
                    return type;
            }
        }
        return null;
    }
}
