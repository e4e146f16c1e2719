/*
 * Loads the sample-free folio's manifest from the stub server's files and makes it the current
 * folio of the app's FolioViewModel. It then feeds a ReadingApiMediator the JSON events that
 * reading-API content sends. After the main looper runs, it gathers the "_initialize" messages
 * that HtmlLibraryTest's recording WebView captured and checks the folio id and article count they
 * carry. Last, it calls getArticleMetaData with callbackId 7 and expects an answer with status 0
 * and error code 1, matched by that callbackId.
 */
package air.de.mediacologne.geissbock.android.A01.jsapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.foliomodel.parser.FolioXmlReader;
import air.de.mediacologne.geissbock.android.A01.folioview.model.FolioViewModel;
import air.de.mediacologne.geissbock.android.A01.model.Folio;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import dagger.ObjectGraph;

/**
 * Trusted HTML content in the reader (an article or web overlay with the reading API) reads the
 * open folio through the reading bridge: readingService and folioDataService.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HtmlLibraryTest.RecordingWebView.class)
public class ReadingBridgeTest
{
	@Test
	public void trustedContentReadsTheOpenFolio() throws Exception
	{
		// LOADED is static state of the shadow WebView, so it is cleared first and no earlier
		// test's messages are read.
		HtmlLibraryTest.RecordingWebView.LOADED.clear();
		ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
		File root = new File("stubs/server/samples/sample-free");
		Folio folio = graph.get(FolioXmlReader.class).readTopLevelFolioXml(new FileInputStream(new File(root, "Folio.xml")), Uri.fromFile(root));
		graph.get(FolioViewModel.class).setCurrentFolio(folio);

		ReadingApiMediator bridge = new ReadingApiMediator(new WebView(RuntimeEnvironment.getApplication()));
		// The events go in the order content sends them: first the bridge's location, then the
		// reading API's readiness at version 2.0 with the content id "article".
		bridge.out("{\"event\":{\"type\":\"BridgeInitialized\",\"bridgeLocation\":\"window.bridge\"}}");
		bridge.out("{\"event\":{\"type\":\"ReadingAPIReady\",\"version\":\"2.0\",\"id\":\"article\"}}");
		// Idling the main looper runs the work posted there, so the _initialize messages are
		// recorded before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		JSONObject services = new JSONObject();
		for (JSONObject service : HtmlLibraryTest.messages("_initialize"))
		{
			// Messages are keyed by their path, so a later message for the same path replaces an
			// earlier one.
			services.put(service.getString("path"), service);
		}
		assertEquals(folio.getId(), services.getJSONObject("readingService").getJSONObject("update").getJSONObject("currentFolio").getString("id"));
		assertEquals(folio.getArticles().size(), services.getJSONObject("folioDataService").getJSONObject("update").getInt("totalArticlesInFolio"));

		bridge.out("{\"event\":{\"type\":\"ReadingAPIActions\",\"actions\":[{\"action\":\"call\",\"path\":\"folioDataService\",\"data\":{\"method\":\"getArticleMetaData\",\"relativeIndex\":1,\"callbackId\":7}}]}}");
		// The folio is read from its manifest only: its articles are not downloaded yet.
		JSONObject metadata = HtmlLibraryTest.await("folioDataService", "\"callbackId\":7").getJSONObject("update");
		assertEquals(0, metadata.getInt("status"));
		assertEquals(1, metadata.getInt("errorCode"));
	}
}
