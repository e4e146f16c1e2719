/*
 * An object exposed to page JavaScript through @JavascriptInterface, carrying the id of its web
 * overlay. openInNewWindow routes a URL by scheme. navto and goto go to the navigation controller
 * on the UI thread, file and http URIs go to handleUri, and anything else goes to the external
 * intent handler with analytics. Touch events and scroll queries from the page are passed to the
 * JavascriptEventHandler given at construction.
 */
package air.de.mediacologne.geissbock.android.A01.webview;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.parser.OverlayType;
import air.de.mediacologne.geissbock.android.A01.folioview.controller.NavigationController;
import air.de.mediacologne.geissbock.android.A01.utils.ExternalIntentHandler;
import air.de.mediacologne.geissbock.android.A01.utils.UriUtils;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.google.common.base.Strings;

import javax.inject.Inject;

public class DpsWebViewJavascriptInterface
{
    private JavascriptEventHandler _handler;
    private String _webOverlayId;

    @Inject NavigationController _navigationController;
    @Inject ExternalIntentHandler _externalIntentHandler;
    @Inject ThreadUtils _threadUtils;

    public DpsWebViewJavascriptInterface(JavascriptEventHandler handler, String webOverlayId)
    {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        // A null handler is rejected because jsEvent and api15CanScroll call it without a check.
        // Injection has already happened by this point.
        if(handler == null)
        {
            throw new IllegalArgumentException("Handler cannot be null.");
        }
        _handler = handler;
        _webOverlayId = webOverlayId;
    }

    @JavascriptInterface
    public void openInNewWindow(String urlString)
    {
        // Null or empty strings are ignored without logging.
        if(!Strings.isNullOrEmpty(urlString)) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "Attempt open in new window: %s", urlString);

            final Uri uri = Uri.parse(urlString);

            if ("navto".equalsIgnoreCase(uri.getScheme())) {
                // Bridge methods are called on a WebView background thread, so navigation is
                // posted to the UI thread.
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _navigationController.handleNavToUri(uri);
                    }
                });
            } else if ("goto".equalsIgnoreCase(uri.getScheme())) {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _navigationController.handleGoToUri(uri);
                    }
                });
            } else if (UriUtils.isFileUri(uri) || UriUtils.isHttpUri(uri)) {
                // This branch calls the controller directly on the bridge thread, with true as the
                // second argument.
                _navigationController.handleUri(uri, true);
            } else if (!_externalIntentHandler.handleUriWithAnalytics(uri, _webOverlayId, OverlayType.WEBVIEW)) {
                DpsLog.e(DpsLogCategory.WEBVIEW, "No available activity for %s", urlString);
            }
        }
    }

    @JavascriptInterface
    public void jsEvent(String type, int x, int y, int velX, int velY, boolean forceAllow) {
        // The log's "consumed" field prints forceAllow. velX and velY are passed on but not
        // logged.
        DpsLog.d(DpsLogCategory.JS_BRIDGE, "received event! Type: [%s], Position: [%d, %d], consumed: %s", type, x, y, forceAllow);

        _handler.onJSEvent(type, x, y, velX, velY, forceAllow);
    }

    @JavascriptInterface
    public boolean api15CanScroll(int x, int y, int deltaX, int deltaY)
    {
        // The handler's answer goes straight back to the page script as the call's return value.
        return _handler.canScroll( x, y, deltaX,deltaY);
    }
}
