/*
 * Drives LibraryActivity's HTML library by playing the web page's side of the JavaScript bridge.
 * Setup installs the test page as an app asset, builds the activity, takes the bridge object the
 * page's web view registered, and sends the page's handshake events. Each test then sends page
 * events into the bridge and reads the app's answers, which arrive as javascript: URLs that the
 * shadow web view records. messages parses those URLs back into JSON, and await polls them until a
 * wanted update shows up. The recorded list is shared static state, so setup clears it first.
 */
package air.de.mediacologne.geissbock.android.A01.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.de.mediacologne.geissbock.android.A01.InAppBrowserActivity;
import air.de.mediacologne.geissbock.android.A01.LibraryActivity;
import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.R;
import air.de.mediacologne.geissbock.android.A01.folioview.FolioActivity;
import air.de.mediacologne.geissbock.android.A01.library.HtmlLibraryView;
import air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel;
import air.de.mediacologne.geissbock.android.A01.library.settings.SettingsActivity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebView;

/**
 * The HTML library as LibraryActivity shows it when the app's assets hold library/index.html (here
 * the test's own page). No script runs under Robolectric (bitmaps decode as on a device), so the test plays the page: it sends the
 * page's events into the bridge and reads what the app sends back through loadUrl. Jobs that reach
 * the server need stubs/server/LocalServer.java on localhost:18080.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HtmlLibraryTest.RecordingWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HtmlLibraryTest
{
	/** Keeps every URL a web view loads, as the bridge's replies are javascript: URLs. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView
	{
		/**
		 * Static and shared by every web view, so it outlives a test unless cleared. Copy-on-write
		 * lets messages iterate over it while more URLs are appended, without a
		 * ConcurrentModificationException.
		 */
		static final List<String> LOADED = new CopyOnWriteArrayList<String>();

		@Implementation
		@Override
		protected void loadUrl(String url)
		{
			// Recorded before delegating, so the shadow's own tracking, such as getLastLoadedUrl,
			// still works.
			LOADED.add(url);
			super.loadUrl(url);
		}
	}

	/**
	 * Prefix of every reply the bridge sends. messages strips it, and the trailing method
	 * argument, to get the JSON array between them.
	 */
	private static final String BRIDGE_INPUT = "javascript:window.bridge.input(";

	private LibraryActivity _activity;

	private HtmlLibraryView _page;

	/**
	 * Its out method is the entry the page would call. Tests call it directly with the page's
	 * events.
	 */
	private LibraryApiMediator _bridge;

	@Before
	public void openHtmlLibrary() throws Exception
	{
		// Without this, await could match an update recorded by an earlier test in the same JVM.
		RecordingWebView.LOADED.clear();
		// Added before the activity is built, so the asset is present when the library view is set
		// up.
		addAsset("library/index.html", "/htmllibrary/index.html");
		_activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		_page = (HtmlLibraryView) _activity.getFragmentManager().findFragmentByTag("libraryFragmentTag").getView();
		// The object the web view exposes to script under that name. Its type is what lets tests
		// call out on it.
		_bridge = (LibraryApiMediator) shadowOf(_page).getJavascriptInterface("_adobedps_native_bridge");
		// The handshake comes first and names window.bridge as the page's receiver, which is why
		// replies start with BRIDGE_INPUT. LibraryAPIReady then makes the app send the _initialize
		// messages.
		event("{'type':'BridgeInitialized','bridgeLocation':'window.bridge'}");
		event("{'type':'LibraryAPIReady','version':'2.0','id':'page'}");
	}

	@Test
	public void pageGetsEveryServiceWhenReady() throws Exception
	{
		assertTrue(RecordingWebView.LOADED.contains("file:///android_asset/library/index.html"));
		JSONObject services = new JSONObject();
		// Keyed by path, so duplicate paths would collapse and the count of eight counts distinct
		// services.
		for (JSONObject service : messages("_initialize"))
		{
			services.put(service.getString("path"), service);
		}
		assertEquals(8, services.length());
		assertFalse(services.getJSONObject("authenticationService").getJSONObject("update").getBoolean("isUserAuthenticated"));
		assertTrue(services.getJSONObject("libraryService").getJSONObject("update").getJSONArray("folioMap") != null);
		assertEquals(0, services.getJSONObject("transactionManager").getJSONObject("update").getJSONArray("_allTransactions").length());
		assertTrue(services.getJSONObject("deviceService").getJSONObject("update").getString("os").startsWith("Android "));
		assertEquals("32.5.6", services.getJSONObject("configurationService").getJSONObject("update").getString("adobeApplicationVersion"));
		assertTrue(services.getJSONObject("settingsService").getJSONObject("update").getJSONObject("analytics").getJSONObject("update").getBoolean("isSupported"));
		assertTrue(services.has("dialogService") && services.has("analyticsService"));
	}

	@Test
	public void libraryUpdateTransactionBringsTheServersFolios() throws Exception
	{
		// The folioMap update whose add array lists the folios the server returned.
		JSONObject added = updateLibrary();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < added.getJSONArray("add").length(); i++)
		{
			titles.add(added.getJSONArray("add").getJSONObject(i).getString("title"));
		}
		assertTrue(titles.toString(), titles.size() >= 2);
		// await scans every recorded update, so this checks that both updates arrived, not the
		// order they arrived in.
		assertNotNull(await("transactionManager._allTransactions['page-1']", "\"state\":400"));
		assertNotNull(await("transactionManager._allTransactions", "\"remove\":\"page-1\""));
	}

	@Test
	public void purchaseIsAnsweredUnpaid() throws Exception
	{
		// The first folio in the add list whose isPurchasable is true.
		String paidFolio = folioWhere(updateLibrary(), "isPurchasable", true);
		action("add", "transactionManager._allTransactions", "{'type':'PurchaseTransaction','id':'page-2','folio':'" + paidFolio + "'}");
		action("call", "transactionManager._allTransactions['page-2']", "{'method':'start'}");
		assertEquals(-210, await("transactionManager._allTransactions['page-2']", "\"error\"")
				.getJSONObject("update").getJSONObject("error").getInt("code"));
		assertTrue(MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class).getFolios().get(paidFolio).canPurchase());
	}

	@Test
	public void signInTransactionSignsAKnownUserInAndRefusesAWrongPassword() throws Exception
	{
		// Every transaction gets a new id (page-3, page-4, page-5). Since LOADED keeps all earlier
		// replies, a reused id could match an older transaction's update.
		action("add", "transactionManager._allTransactions", "{'type':'UserSigninTransaction','id':'page-3','username':'reader@example.com','password':'wrong'}");
		action("call", "transactionManager._allTransactions['page-3']", "{'method':'start'}");
		assertEquals(-150, await("transactionManager._allTransactions['page-3']", "\"error\"")
				.getJSONObject("update").getJSONObject("error").getInt("code"));

		action("add", "transactionManager._allTransactions", "{'type':'UserSigninTransaction','id':'page-4','username':'reader@example.com','password':'reader-pass'}");
		action("call", "transactionManager._allTransactions['page-4']", "{'method':'start'}");
		// Waits on the service path, not the transaction, because the sign-in shows up as an
		// authenticationService update.
		JSONObject signedIn = await("authenticationService", "\"isUserAuthenticated\":true").getJSONObject("update");
		assertEquals("reader@example.com", signedIn.getString("userName"));

		action("add", "transactionManager._allTransactions", "{'type':'UserSignoutTransaction','id':'page-5'}");
		action("call", "transactionManager._allTransactions['page-5']", "{'method':'start'}");
		assertNotNull(await("authenticationService", "\"isUserAuthenticated\":false"));
	}

	@Test
	public void freeFolioDownloadsWithProgressThenArchives() throws Exception
	{
		String freeFolio = startFreeFolioDownload("page-6");
		// These four awaits only need each update to exist somewhere in the recording, so they do
		// not check what order the updates came in.
		assertNotNull(await("transactionManager._allTransactions['page-6']", "\"progress\""));
		assertNotNull(await("transactionManager._allTransactions['page-6']", "\"state\":400"));
		assertNotNull(await("libraryService.folioMap['" + freeFolio + "']", "\"isViewable\":true"));
		assertNotNull(await("libraryService.folioMap['" + freeFolio + "']", "\"isArchivable\":true"));

		action("add", "transactionManager._allTransactions", "{'type':'ViewTransaction','id':'page-10','folio':'" + freeFolio + "'}");
		action("call", "transactionManager._allTransactions['page-10']", "{'method':'start'}");
		assertNotNull(await("transactionManager._allTransactions['page-10']", "\"state\":400"));
		// The view transaction starts the reader with the folio's id as the folioId extra.
		Intent reader = shadowOf(_activity).getNextStartedActivity();
		assertEquals(FolioActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(freeFolio, reader.getStringExtra("folioId"));

		action("add", "transactionManager._allTransactions", "{'type':'ArchiveTransaction','id':'page-7','folio':'" + freeFolio + "'}");
		action("call", "transactionManager._allTransactions['page-7']", "{'method':'start'}");
		assertNotNull(await("libraryService.folioMap['" + freeFolio + "']", "\"isViewable\":false"));
	}

	@Test
	public void aCancelledDownloadLeavesTheFolioDownloadable() throws Exception
	{
		String freeFolio = startFreeFolioDownload("page-11");
		// The cancel is sent right after the start, so the download is still running when it
		// arrives.
		action("call", "transactionManager._allTransactions['page-11']", "{'method':'cancel'}");
		assertNotNull(await("transactionManager._allTransactions['page-11']", "\"state\":-1"));
		assertNotNull(await("libraryService.folioMap['" + freeFolio + "']", "\"isDownloadable\":true"));
	}

	@Test
	public void previewImageAndFolioInfoTransactionsAnswer() throws Exception
	{
		JSONObject folios = updateLibrary();
		String folio = folios.getJSONArray("add").getJSONObject(0).getString("id");
		action("add", "transactionManager._allTransactions", "{'type':'PreviewImageTransaction','id':'page-8','folio':'" + folio + "','isPortrait':true,'width':96,'height':128}");
		action("call", "transactionManager._allTransactions['page-8']", "{'method':'start'}");
		String path = await("transactionManager._allTransactions['page-8']", "\"state\":400").getJSONObject("update").getString("previewImageURL");
		// File.length is 0 for a file that does not exist, so this checks both that the preview
		// exists and that it has content.
		assertTrue(path, new File(path).length() > 0);

		String productId = folios.getJSONArray("add").getJSONObject(0).getString("productId");
		action("add", "transactionManager._allTransactions", "{'type':'FolioInfoTransaction','id':'page-9','productId':'" + productId + "'}");
		action("call", "transactionManager._allTransactions['page-9']", "{'method':'start'}");
		// Looked up by productId; the first entry of the answered folios array must be the folio
		// the product belongs to.
		assertEquals(folio, await("transactionManager._allTransactions['page-9']", "\"folios\"").getJSONObject("update").getJSONArray("folios").getString(0));
	}

	@Test
	public void displaySignInOpensTheSignInDialog() throws Exception
	{
		action("call", "authenticationService", "{'method':'displaySignIn'}");
		idle();
		assertNotNull(_activity.getFragmentManager().findFragmentByTag("authDialog"));
	}

	@Test
	public void displaySettingsDialogOpensTheSettingsScreen() throws Exception
	{
		action("call", "settingsService", "{'method':'displaySettingsDialog'}");
		assertEquals(SettingsActivity.class.getName(), shadowOf(_activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dialogOpenShowsTheUrlInTheInAppBrowser() throws Exception
	{
		// Same host and port as the local server named in the class comment.
		String url = "http://localhost:18080/help.html";
		action("call", "dialogService", "{'method':'open','url':'" + url + "'}");
		Intent intent = shadowOf(_activity).getNextStartedActivity();
		assertEquals(InAppBrowserActivity.class.getName(), intent.getComponent().getClassName());

		// Built from the captured intent, so the browser gets the same extras the app passed.
		InAppBrowserActivity browser = Robolectric.buildActivity(InAppBrowserActivity.class, intent).setup().get();
		WebView webView = (WebView) browser.findViewById(R.id.in_app_web_view);
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		assertNotNull(browser.getActionBar().getCustomView().findViewById(R.id.button_open_external));
	}

	@Test
	public void pageAsksAndOpenExternalHandsTheUrlToAnotherApp() throws Exception
	{
		String url = "http://example.com/terms";
		// Registers a resolver for ACTION_VIEW on this URL; it is what lets canOpenURL find an app
		// that handles it.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, browser);

		// The callbackId is echoed in the reply, and await finds the reply by matching that text.
		action("call", "configurationService", "{'method':'canOpenURL','url':'" + url + "','callbackId':'c1'}");
		assertTrue(await("configurationService", "\"c1\"").getJSONObject("update").getBoolean("urlCanBeOpened"));

		action("call", "dialogService", "{'method':'openExternal','url':'" + url + "'}");
		Intent started = shadowOf(_activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(url, started.getDataString());
	}

	// ---------------------------------------------------------------- the page's side

	private void event(String event) throws Exception
	{
		// org.json accepts the single-quoted input; toString re-emits it with double quotes,
		// wrapped as {"event": ...}. The idle afterwards runs the main-thread work the event
		// posted, so any reply is recorded before the caller looks.
		_bridge.out(new JSONObject("{'event':" + event + "}").toString());
		idle();
	}

	private void action(String action, String path, String data) throws Exception
	{
		// Puts one action in the actions array; data is parsed, so it goes in as an object, not a
		// string.
		JSONObject json = new JSONObject().put("action", action).put("path", path).put("data", new JSONObject(data));
		event("{'type':'LibraryAPIActions','actions':[" + json + "]}");
	}

	/** Runs LibraryUpdateTransaction as the page does and answers the folioMap add it brings. */
	private JSONObject updateLibrary() throws Exception
	{
		// The fixed id page-1 means a second call in one test would reuse it. await would then
		// return the first run's update, because that one was recorded earlier.
		action("add", "transactionManager._allTransactions", "{'type':'LibraryUpdateTransaction','id':'page-1'}");
		action("call", "transactionManager._allTransactions['page-1']", "{'method':'start'}");
		return await("libraryService.folioMap", "\"add\"");
	}

	/** On a device whose storage is mounted and has room, starts the free folio's download as the page does. */
	private String startFreeFolioDownload(String transactionId) throws Exception
	{
		// Marks the app's external files directory as mounted, and registers 100000 blocks as
		// total, free and available. The download then sees mounted storage with room to spare.
		File storage = _activity.getExternalFilesDir(null);
		ShadowEnvironment.setExternalStorageState(storage, Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(storage, 100000, 100000, 100000);
		// The free folio is picked by its broker value.
		String freeFolio = folioWhere(updateLibrary(), "broker", "noChargeStore");
		action("add", "transactionManager._allTransactions", "{'type':'DownloadTransaction','id':'" + transactionId + "','folio':'" + freeFolio + "'}");
		action("call", "transactionManager._allTransactions['" + transactionId + "']", "{'method':'start'}");
		return freeFolio;
	}

	/**
	 * opt returns null for a missing key, and value.equals(null) is false, so folios without the
	 * key never match. If nothing matches, the error message lists every folio.
	 */
	private static String folioWhere(JSONObject folioMapAdd, String key, Object value) throws Exception
	{
		JSONArray folios = folioMapAdd.getJSONArray("add");
		for (int i = 0; i < folios.length(); i++)
		{
			if (value.equals(folios.getJSONObject(i).opt(key)))
				return folios.getJSONObject(i).getString("id");
		}
		throw new AssertionError("No folio with " + key + "=" + value + " in " + folios);
	}

	/** Every message of every input(..., method) call the page got, in order. */
	static List<JSONObject> messages(String method) throws Exception
	{
		// For example, "javascript:window.bridge.input([{...},{...}],'_update')" with method
		// _update loses the prefix and the suffix ",'_update')". That leaves "[{...},{...}]",
		// whose two objects are added in order.
		List<JSONObject> result = new ArrayList<JSONObject>();
		String suffix = ",'" + method + "')";
		for (String url : RecordingWebView.LOADED)
		{
			if (url.startsWith(BRIDGE_INPUT) && url.endsWith(suffix))
			{
				JSONArray array = new JSONArray(url.substring(BRIDGE_INPUT.length(), url.length() - suffix.length()));
				for (int i = 0; i < array.length(); i++)
				{
					result.add(array.getJSONObject(i));
				}
			}
		}
		return result;
	}

	/** Waits (up to 20 s) for an update to the path whose JSON holds the given text. */
	static JSONObject await(String path, String contains) throws Exception
	{
		// Each pass runs the main looper, so replies posted by background work reach loadUrl, then
		// scans and sleeps 20 ms. The match is textual on compact JSON, e.g. "\"state\":400", and
		// the earliest recorded match wins.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20))
		{
			idle();
			for (JSONObject message : messages("_update"))
			{
				if (path.equals(message.optString("path")) && message.toString().contains(contains))
					return message;
			}
		}
		throw new AssertionError("No update of " + path + " with " + contains + " in " + RecordingWebView.LOADED);
	}

	private static void idle()
	{
		// Runs only the tasks already due on the main looper, without moving its clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Adds a test resource to the app's assets, as a publisher's asset would be. */
	static void addAsset(String assetPath, String resource) throws Exception
	{
		// A temp zip with the entry under assets/, the layout an APK uses, so adding it as an
		// asset path makes the file visible through the application's AssetManager.
		File apk = File.createTempFile("assets", ".zip");
		// Kept until the JVM exits, because the AssetManager reads from the zip after this method
		// returns.
		apk.deleteOnExit();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
				InputStream in = HtmlLibraryTest.class.getResourceAsStream(resource))
		{
			zip.putNextEntry(new ZipEntry("assets/" + assetPath));
			in.transferTo(zip);
			zip.closeEntry();
		}
		AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
		// addAssetPath is not public API, so it is reached by reflection.
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
	}
}
