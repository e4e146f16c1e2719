/*
 * Keeps navigation inside the same WebView by loading each link into it. Returning true cancels
 * the original request.
 */
package air.de.mediacologne.geissbock.android.A01.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class InAppBrowserClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Load every url inside this webview
        view.loadUrl(url);
        return true;
    }
}
