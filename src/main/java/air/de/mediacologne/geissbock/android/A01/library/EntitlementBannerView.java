/*
 * A WebView that shows the banner page bundled in the app's assets. The constructor injects
 * WebViewUtils and applies the viewer configuration. onFinishInflate registers a JavaScript
 * bridge, loads the page and turns off scrollbars and long-press. onTouchEvent passes taps on but
 * drops move and scroll actions.
 */
package air.de.mediacologne.geissbock.android.A01.library;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.jsapi.LibraryApiMediator;
import air.de.mediacologne.geissbock.android.A01.web.DpsWebChromeClient;
import air.de.mediacologne.geissbock.android.A01.web.WebViewUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import javax.inject.Inject;

public class EntitlementBannerView extends WebView {

    @Inject
    WebViewUtils _webViewUtils;

    public EntitlementBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((MainApplication) context.getApplicationContext()).getApplicationGraph().inject(this);

        // Must follow inject, which fills _webViewUtils.
        _webViewUtils.applyViewerConfig(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onFinishInflate() {
        // Added before loadUrl so the page's scripts can find the bridge under that name.
        addJavascriptInterface(new LibraryApiMediator(this), "_adobedps_native_bridge");
        loadUrl("file:///android_asset/banner/index.html");
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        setLongClickable(false);
        setWebChromeClient(new DpsWebChromeClient());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event is reported as handled, but move and scroll actions never reach the WebView,
        // so the banner content does not scroll.
        if ((ev.getAction() != MotionEvent.ACTION_MOVE) && (ev.getAction() != MotionEvent.ACTION_SCROLL)) {
            super.onTouchEvent(ev);
        }

        return true;
    }
}
