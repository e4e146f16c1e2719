/*
 * Callback for touch events reported from page script, plus a scroll-permission query.
 */
package air.de.mediacologne.geissbock.android.A01.webview;

public interface JavascriptEventHandler {
    public void onJSEvent(String eventName, int scrollX, int scrollY, int deltaX, int deltaY, boolean consumed);
    public boolean canScroll(int scrollX, int scrollY, int deltaX, int deltaY);
}
