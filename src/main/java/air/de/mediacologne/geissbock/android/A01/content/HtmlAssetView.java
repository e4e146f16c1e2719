package air.de.mediacologne.geissbock.android.A01.content;

import air.de.mediacologne.geissbock.android.A01.analytics.AnalyticsFolioController;
import air.de.mediacologne.geissbock.android.A01.content.delegates.ContentLifecycleDelegateFactory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Asset;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.utils.ActivityLifecycleService;
import air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.CalledFromWrongThreadException;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils;
import air.de.mediacologne.geissbock.android.A01.webview.DpsAbstractWebView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;

import javax.inject.Inject;

/**
 * Displays an HTML asset in a web view.
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class HtmlAssetView extends DpsAbstractWebView implements IScalableContent {

    @Inject ThreadUtils _threadUtils;

    @Inject NetworkUtils _networkUtils;

    @Inject ContentLifecycleDelegateFactory _contentLifecycleDelegateFactory;

    private final Asset _asset;

    private final LoadPriority.ContentType _contentType;

    private AnalyticsFolioController _analyticsContentTracker;

    private boolean _shouldNotifyContentHeightChanges;

    public HtmlAssetView(Context context, Asset asset, LoadPriority.ContentType contentType, String namedAnchor,
            boolean readingApiEnabled, SignalFactory signalFactory,
            ActivityLifecycleService activityLifecycleService) {
        super(context, "HTMLArticle", activityLifecycleService);

        if (asset == null) {
            throw new IllegalArgumentException("Asset is null");
        }

        if (asset.size == null) {
            throw new IllegalArgumentException("Asset size is null");
        }

        _asset = asset;
        _contentType = contentType;
        _namedAnchor.set(namedAnchor);

        _uri = _asset.uri;

        _scaleContentToFit = true;
        _useTransparentBackground = false;

        _userInteractionEnabled = true;

        // The injected factory is read here, so field injection must already have happened. This
        // constructor does not inject itself.
        _lifecycleDelegate = _contentLifecycleDelegateFactory.createHtmlAssetLifecycleDelegate(this,
                _contentType, signalFactory);

        // The view starts blocked by itself and stays so until this blocker is removed.
        _lifecycleDelegate.addVisibilityBlocker(this);

        setReadingApiEnabled(readingApiEnabled);
    }

    @Override
    public void setViewportWhenScaled(Rect viewportRect, boolean force) {
        // do nothing
    }

    /*
     * Navigate to a target location. Must be called from main/ui thread.
     */
    @SuppressLint("NewApi")
    public void navToNamedAnchor(String location) {
        if (!_threadUtils.isMainThread()) {
            throw new CalledFromWrongThreadException("Must be called on main/ui thread");
        }

        // Escape the location so it stays inside the JavaScript string literal
        final String escapedLocation = String.valueOf(location).replace("\\", "\\\\")
                .replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
        // Backslashes are doubled first, so the ones added for quotes and line breaks are not
        // doubled again. For example, location a"b\c gives window.location.hash="a\"b\\c";. A null
        // location becomes the text "null".
        final String scriptString = "window.location.hash=\"" + escapedLocation + "\";";

        /**
         * { @link WebView#evaluateJavascript(String script, ValueCallback <String> resultCallback)
         * } is only supported in API 19 and onwards.
         */
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Runs the same script through a javascript: URL. The result is discarded on both
            // paths.
            loadUrl("javascript:" + scriptString);
        }
        else {
            evaluateJavascript(scriptString, null);
        }
    }

    /**
     * Attach an AnalyticsContentTracker to track top position when scrolling. When shouldNotify is
     * enabled, also notify the AnalyticsContentTracker the first time this web view is drawn and
     * contentHeight > 0.
     */
    public void setAnalyticsContentTracker(AnalyticsFolioController analyticsContentTracker,
            boolean shouldNotify) {
        _analyticsContentTracker = analyticsContentTracker;
        _shouldNotifyContentHeightChanges = shouldNotify;
    }

    /**
     * Inform AnalyticsContentTracker a height change. This flag value will be set false after the
     * heights are decided to be sent, in order to prevent multiple API calls.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        // Reported only once. The flag is cleared before the callback, and only when both heights
        // are positive, so zero heights during early layout are skipped.
        if ((_analyticsContentTracker != null) && _shouldNotifyContentHeightChanges) {
            int webViewContentHeight = getContentHeight();
            int webViewHeight = getHeight();
            if ((webViewContentHeight > 0) && (webViewHeight > 0)) {
                _shouldNotifyContentHeightChanges = false;
                _analyticsContentTracker.htmlContentHeightUpdated(webViewContentHeight,
                        webViewHeight);
            }
        }
    }

    /**
     * Inform AnalyticsContentTracker when the scroll changes.
     */
    @Override
    public void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (_analyticsContentTracker != null) {
            // Every scroll reports the new vertical offset.
            _analyticsContentTracker.markPageViewedForHtmlContent(y);
        }
    }

    /**
     * Detach AnalyticsContentTracker.
     */
    public void detachAnalyticsContentTracker() {
        // Also clears the flag, so a later tracker must opt in again through
        // setAnalyticsContentTracker.
        _analyticsContentTracker = null;
        _shouldNotifyContentHeightChanges = false;
    }
}
