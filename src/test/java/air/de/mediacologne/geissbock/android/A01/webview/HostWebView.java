package air.de.mediacologne.geissbock.android.A01.webview;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's part for web views (robolectric.properties): Robolectric's WebView has no engine behind it, and
 * WebView.setFrame hands the view's frame to the engine, so every web view stayed at 0x0. The engine of a
 * device sets the frame through WebView.PrivateAccess; this does the same.
 */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView
{
	@RealObject
	private WebView _webView;

	@Implementation
	protected boolean setFrame(int left, int top, int right, int bottom)
	{
		return _webView.new PrivateAccess().super_setFrame(left, top, right, bottom);
	}
}
