/*
 * WebView that hosts the bundled HTML library page and bridges its JavaScript to native code. The
 * constructor injects dependencies through the application graph, then applies the viewer config
 * and zoom settings. onFinishInflate adds the LibraryApiMediator bridge, loads the asset index
 * page, swallows long presses and installs clients that log errors and route non-file links.
 */
package air.de.mediacologne.geissbock.android.A01.library;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.jsapi.LibraryApiMediator;
import air.de.mediacologne.geissbock.android.A01.utils.ExternalIntentHandler;
import air.de.mediacologne.geissbock.android.A01.utils.UriUtils;
import air.de.mediacologne.geissbock.android.A01.web.DpsWebChromeClient;
import air.de.mediacologne.geissbock.android.A01.web.WebViewUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import javax.inject.Inject;

/**
 * A view which contains the original HTML code to implement the library view using the (original) JavaScript API.
 */
public class HtmlLibraryView extends WebView
{

	@Inject
	WebViewUtils _webViewUtils;

	@Inject
	ExternalIntentHandler _externalIntentHandler;

	@SuppressLint("NewApi")
	public HtmlLibraryView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The cast requires the application object to be a MainApplication; any other application
		// class throws a ClassCastException here.
		MainApplication application = (MainApplication) context.getApplicationContext();
		// Injection must come before the next line, which dereferences _webViewUtils.
		application.getApplicationGraph().inject(this);

		_webViewUtils.applyViewerConfig(this);

		// The universal-access setter exists only from API level 16, so older devices skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Let pages loaded from file URLs access content from any origin
			getSettings().setAllowUniversalAccessFromFileURLs(true);
		}

		// Allow zooming in the .html library view
		getSettings().setLoadWithOverviewMode(true);
		getSettings().setUseWideViewPort(true);
		getSettings().setSupportZoom(true);
		getSettings().setBuiltInZoomControls(true);
		// Built-in zoom enables pinch zooming, while the on-screen zoom buttons stay hidden.
		getSettings().setDisplayZoomControls(false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onFinishInflate()
	{
		// The bridge is registered before loadUrl because added interfaces only reach pages loaded
		// afterward.
		addJavascriptInterface(new LibraryApiMediator(this), "_adobedps_native_bridge");

		loadUrl("file:///android_asset/library/index.html");

		setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View arg0)
			{
				// Returning true consumes the long press, so the WebView's default long-press
				// handling does not start.
				return true;
			}
		});

		setLongClickable(false);

		setWebViewClient(new WebViewClient()
		{
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				DpsLog.e(DpsLogCategory.WEBVIEW, "%s, %d, %s", description, errorCode, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				boolean handled = false;
				Uri uri = Uri.parse(url);
				// Returning true keeps the URL out of this WebView. File URIs such as the bundled
				// pages return false and load here. For other URIs the external handler is tried
				// first, and an HTTP URI it declines still returns true.
				if (!UriUtils.isFileUri(uri)) {
					// Web links never load in this view, which holds the native bridge.
					if (_externalIntentHandler.handleUri(uri) || UriUtils.isHttpUri(uri)) {
						handled = true;
						DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading TRUE for: %s", url);
					}
					else {
						DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading FALSE for: %s", url);
					}
				}
				else {
					DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading FALSE for: %s", url);
				}
				return handled;
			}
		});

		DpsWebChromeClient chromeClient = new DpsWebChromeClient();
		chromeClient.setJsAlertsEnabled(true);
		setWebChromeClient(chromeClient);
	}
}
