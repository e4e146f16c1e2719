/*
 * A three-valued enum with no fields or behaviour: WEBVIEW, CENTRAL and UNKNOWN.
 */
package air.de.mediacologne.geissbock.android.A01.webview;

public enum GestureTarget {
    WEBVIEW,
    CENTRAL,
    UNKNOWN
}
