package air.de.mediacologne.geissbock.android.A01.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.de.mediacologne.geissbock.android.A01.InAppBrowserActivity;
import air.de.mediacologne.geissbock.android.A01.LibraryActivity;
import air.de.mediacologne.geissbock.android.A01.utils.DpsActivity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Links in a web overlay, as the overlay's web view client and its JavaScript bridge
 * (_adobedps_native_overlay) hand them to the reader's NavigationController.
 */
@RunWith(RobolectricTestRunner.class)
public class WebOverlayBridgeTest
{
	private final Application _app = RuntimeEnvironment.getApplication();

	/** The reader's activity, the current one while an overlay shows. */
	private final Activity _reader = Robolectric.buildActivity(DpsActivity.class).setup().get();

	@Test
	public void gotoLibraryLinkLeavesTheReaderForTheLibrary()
	{
		assertTrue(new DpsWebViewClient().shouldOverrideUrlLoading(new WebView(_app), "goto://library"));
		assertEquals(LibraryActivity.class.getName(), shadowOf(_reader).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pageLinksLoadInTheOverlayItself()
	{
		assertFalse(new DpsWebViewClient().shouldOverrideUrlLoading(new WebView(_app), "file:///android_asset/overlay/page2.html"));
		assertNull(shadowOf(_reader).getNextStartedActivity());
	}

	@Test
	public void linkOpenedInANewWindowShowsInTheInAppBrowser()
	{
		new DpsWebViewJavascriptInterface(new JavascriptEventHandler()
		{
			@Override
			public void onJSEvent(String eventName, int scrollX, int scrollY, int deltaX, int deltaY, boolean consumed)
			{
			}

			@Override
			public boolean canScroll(int scrollX, int scrollY, int deltaX, int deltaY)
			{
				return false;
			}
		}, "overlay-1").openInNewWindow("http://localhost:18080/more.html");
		shadowOf(Looper.getMainLooper()).idle();
		Intent browser = shadowOf(_reader).getNextStartedActivity();
		assertEquals(InAppBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://localhost:18080/more.html", browser.getStringExtra("url"));
	}
}
