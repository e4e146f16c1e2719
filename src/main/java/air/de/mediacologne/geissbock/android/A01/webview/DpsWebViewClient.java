/*
 * The WebViewClient for the viewer's WebView. shouldOverrideUrlLoading blocks unresolvable links,
 * passes the navto and goto schemes to the navigation controller, and lets every other resolvable
 * URL load. On each page start and finish other than about:blank, it reads bundled JavaScript
 * files from assets and runs them in the page. After the finish scripts it tells the
 * DpsAbstractWebView that the page has finished. Its two collaborators come from the application
 * graph in the constructor.
 */
package air.de.mediacologne.geissbock.android.A01.webview;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.folioview.controller.NavigationController;
import air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils;
import air.de.mediacologne.geissbock.android.A01.utils.UriUtils;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.google.common.io.Closer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.inject.Inject;

public class DpsWebViewClient extends WebViewClient
{
    @Inject
    NetworkUtils _networkUtils;

    @Inject
    NavigationController _navigationController;

    /**
     * Injects the fields from the application graph, so they are set even when the client is
     * created with new rather than through Dagger.
     */
    public DpsWebViewClient()
    {
        ((MainApplication)MainApplication.getAppContext()).getApplicationGraph().inject(this);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // Starts as true, so unresolvable URLs and navto/goto URLs are all consumed and WebView
        // does not load them. Only the final branch lets WebView load the URL.
        boolean shouldOverride = true;
        final Uri uri = Uri.parse(url);

        if (!UriUtils.isResolvableUri(uri, _networkUtils)) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading TRUE for: %s", url);

        } else if ("navto".equalsIgnoreCase(uri.getScheme())) {
            _navigationController.handleNavToUri(uri);

        } else if ("goto".equalsIgnoreCase(uri.getScheme())) {
            _navigationController.handleGoToUri(uri);

        } else {
            DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading FALSE for: %s", url);
            shouldOverride = false;
        }

        return shouldOverride;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        DpsLog.e(DpsLogCategory.WEBVIEW, "Received Error [\"%d: %s\"] for url: %s", errorCode, description, failingUrl);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // about:blank is skipped, so blank loads get no bridge script.
        if (!url.equals("about:blank")) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "onPageStarted for url: %s", url);

            // The early bridge is injected when the page starts. The full bridge and its helpers
            // follow in onPageFinished.
            String javascriptEventBridge = readFile(view, "webview/adobe_event_bridge_early.js");
            injectJavascript(view, javascriptEventBridge);
        }
    }


    @Override
    public void onPageFinished(WebView view, String url)
    {
        DpsLog.d(DpsLogCategory.WEBVIEW, "onPageFinished for url: %s", url);

        if (!url.equals("about:blank")) {

            // Injection order is bridge, then DOM walker, then new-window handler. The view is
            // then cast to DpsAbstractWebView, so this client expects to be attached to one.
            String javascriptEventBridge = readFile(view, "webview/adobe_event_bridge.js");
            // The placeholder becomes "true" below API 16 and "false" otherwise. For example, API
            // 15 gives "true".
            javascriptEventBridge = javascriptEventBridge.replace("VALUE_FROM_JAVA__IS_API_15", Boolean.toString(Build.VERSION.SDK_INT < 16));
            injectJavascript(view, javascriptEventBridge);

            String javascriptWalkDom = readFile(view, "webview/adobedps_walk_dom_elements.js");
            injectJavascript(view, javascriptWalkDom);

            String javascriptNewWindow = readFile(view, "webview/adobedps_new_windows.js");
            injectJavascript(view, javascriptNewWindow);

            ((DpsAbstractWebView) view).onPageFinished();
        }
    }

    /**
     * Below API 19 the script runs through a javascript: URL. From 19 evaluateJavascript runs it
     * directly, and the null callback discards the result.
     */
    @SuppressLint("NewApi")
    private void injectJavascript(WebView view, String javascript) {
        if (Build.VERSION.SDK_INT < 19) {
            // fallback
            view.loadUrl("javascript:" + javascript);
        } else {
            view.evaluateJavascript(javascript, null);
        }
    }

    /**
     * Reads an asset as UTF-8 text. The Closer closes the stream in finally whether reading worked
     * or not, and a failure while closing is swallowed. If the asset cannot be opened or read, it
     * logs the error and returns null.
     */
    private String readFile(WebView view, String fileName) {
        Closer closer = Closer.create();
        try {
            AssetManager assetManager = view.getContext().getAssets();
            InputStream file = closer.register(assetManager.open(fileName));
            Reader reader = new InputStreamReader(file, Charsets.UTF_8);
            return CharStreams.toString(reader);

        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.WEBVIEW, e, "Cannot read %s", fileName);
            return null;

        } finally {
            try {
                closer.close();
            } catch (IOException e) {
                // do nothing
            }
        }
    }
}
