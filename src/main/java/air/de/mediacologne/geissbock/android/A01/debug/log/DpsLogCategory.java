/*
 * Lists the log categories that DpsLog accepts. Each one carries a tag of at most 23 characters
 * and an enabled flag that defaults to true. Four constants set the flag explicitly, and
 * PREVIEW_IMAGES and RENDERER are the ones switched off.
 */
package air.de.mediacologne.geissbock.android.A01.debug.log;

public enum DpsLogCategory {
    ACTIVITY("ACTIVITY"),
    ANALYTICS("ANALYTICS"),
    AUDIO("AUDIO"),
    AUTHENTICATION("AUTHENTICATION"),
    /**
     * The tag text can differ from the constant name, for example by using a space in place of the
     * underscore.
     */
    AUTH_VIEW("AUTH VIEW"),
    BACKGROUND_SERVICE("BACKGROUND SERVICE"),
    BITMAP_POOLING("BITMAP POOLING", true),
    CONFIG("CONFIG"),
    CONTENT_LIFECYCLE("CONTENT LIFECYCLE"),
    DATABASE("DATABASE"),
    DISTRIBUTION("DISTRIBUTION"),
    DOWNLOAD("DOWNLOAD"),
    ENTITLEMENT("ENTITLEMENT"),
    EXTERNAL_INTENT_HANDLER("EXTERNAL INTENT HANDLER"),
    FOLIO_ARCHIVE("FOLIO ARCHIVE"),
    FOLIO_CACHE_STRATEGY("FOLIO CACHE STRATEGY"),
    FOLIO_CONTROLLER("FOLIO CONTROLLER"),
    FOLIO_PROCESSING("FOLIO PROCESSING"),
    FOLIO_VIEW("FOLIO VIEW"),
    FOLIO_VIEWMODEL("FOLIO VIEWMODEL"),
    GESTURE("GESTURE"),
    PURCHASING("PURCHASING"),
    HYPERLINKS("HYPERLINKS"),
    IMAGE_VIEW_LOADING("IMAGE VIEW LOADING"),
    JS_BRIDGE("JS BRIDGE"),
    LIBRARY_UPDATE("LIBRARY_UPDATE"),
    LIBRARY_VIEW("LIBRARY VIEW"),
    LOG_TEST("LOG TEST"),
    MEMORY("MEMORY"),
    MODEL("MODEL"),
    MSO("MSO"),
    NETWORK("NETWORK"),
    OPERATIONS("OPERATIONS"),
    OVERLAYS("OVERLAYS"),
    PDF("PDF"),
    /**
     * Because this category is disabled, every DpsLog call for it returns without output,
     * including toast.
     */
    PREVIEW_IMAGES("PREVIEW IMAGES", false),
    REMOTE_IMAGE_SERVICE("REMOTE IMAGE SERVICE"),
    RENDERER("RENDERER", false),
    SDK("SDK"),
    SETTINGS("SETTINGS"),
    TOC("TOC"),
    TEMPORARY("TEMPORARY"),
    PERFORMANCE("PERFORMANCE", true),
    UTILS("UTILS"),
    VIDEO("VIDEO"),
    WEBVIEW("WEBVIEW"),
    LOGGING("LOGGING"),
    HTML("HTML");


    /**
     * The flag is set only by the two-argument constructor, since the enum offers no setter.
     */
    private boolean _isEnabled = true;
    private final String _tag;

    /**
     * No tag shown here is cut: the longest, "EXTERNAL INTENT HANDLER", is exactly 23 characters
     * and is kept whole.
     */
    DpsLogCategory(String tag) {
        // A null tag is replaced by a placeholder, so getTag never returns null.
        if (tag == null) {
            tag = "INVALIDTAG";
        }

        // cut string to 23 characters, the limit of Android log tags
        this._tag = tag.length() > 23 ? tag.substring(0, 23) : tag;
    }

    DpsLogCategory(String tag, boolean isEnabled) {
        // The one-argument constructor runs first to set the tag, and only then is the default
        // flag overwritten.
        this(tag);
        this._isEnabled = isEnabled;
    }

    public boolean isEnabled() {
        return _isEnabled;
    }

    public String getTag() {
        return _tag;
    }
}
