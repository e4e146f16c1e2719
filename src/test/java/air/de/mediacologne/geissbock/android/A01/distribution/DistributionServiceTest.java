/*
 * Calls the app's DistributionService against a local HTTP server and checks what each call
 * returns. Services come from the application's object graph in setUp. listFolios fetches the
 * folio list for one resolution and maps it by id, and folio turns one of those descriptors into a
 * Folio with FolioFactory. The tests cover a conditional re-listing, the manifest and a ranged
 * part download checked by MD5, the one-time download-complete nonce, entitlement to a paid folio
 * before and after sign-in, and an unknown stored ticket. The results depend on the server's data,
 * such as two folios and five articles.
 */
package air.de.mediacologne.geissbock.android.A01.distribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.entitlement.EntitlementService;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.model.FolioFactory;
import air.de.mediacologne.geissbock.android.A01.model.vo.ArticleDescriptor;
import air.de.mediacologne.geissbock.android.A01.model.vo.FolioDescriptor;
import air.de.mediacologne.geissbock.android.A01.utils.HttpUtils;
import air.de.mediacologne.geissbock.android.A01.utils.SharedPreferencesFactory;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import dagger.ObjectGraph;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * DistributionService against the local server of stubs/server (started by .ci/run on localhost:18080).
 */
@RunWith(RobolectricTestRunner.class)
public class DistributionServiceTest
{
	private ObjectGraph _graph;
	private DistributionService _distributionService;

	@Before
	public void setUp()
	{
		_graph = MainApplication.getApplication().getApplicationGraph();
		_distributionService = _graph.get(DistributionService.class);
	}

	private Map<String, FolioDescriptor> listFolios()
	{
		// A null last-modified value asks for the full list instead of a conditional answer.
		DistributionService.GetFoliosResponse response = _distributionService.getFolios(null, "1024x768");
		assertEquals(200, response.responseCode);
		Map<String, FolioDescriptor> folios = new HashMap<String, FolioDescriptor>();
		for (FolioDescriptor descriptor : response.descriptors)
		{
			// A repeated id keeps the later descriptor.
			folios.put(descriptor.id, descriptor);
		}
		return folios;
	}

	private Folio folio(String id)
	{
		// Fails if the list has no folio with this id, because get then yields null.
		return _graph.get(FolioFactory.class).createFolio(listFolios().get(id));
	}

	@Test
	public void listsTheSampleFoliosThenAnswersNotModified()
	{
		DistributionService.GetFoliosResponse response = _distributionService.getFolios(null, "1024x768,1280x800");
		assertEquals(200, response.responseCode);
		assertEquals(2, response.descriptors.size());
		FolioDescriptor free = response.descriptors.get(0);
		assertEquals("sample-free", free.id);
		assertEquals("de.mediacologne.geissbock.sample.free", free.productId);
		assertTrue(free.isFree);
		assertFalse(response.descriptors.get(1).isFree);
		assertEquals(Integer.valueOf(1), free.serverVersion);
		assertTrue(free.downloadSize > 0);
		assertNotNull(response.lastModified);

		// Sending back the previous lastModified makes the request conditional, and the server
		// answers 304 without flagging the ticket.
		DistributionService.GetFoliosResponse again = _distributionService.getFolios(response.lastModified, "1024x768,1280x800");
		assertEquals(304, again.responseCode);
		assertFalse(again.ticketIsExpired);
	}

	@Test
	public void manifestAndAResumedPartComeBack() throws Exception
	{
		Folio folio = folio("sample-free");
		FolioDescriptor manifest = _distributionService.retrieveManifest(folio);
		assertEquals(5, manifest.articleDescriptors.size());
		assertEquals("main", manifest.sectionDescriptors.get(0).name);
		ArticleDescriptor first = manifest.articleDescriptors.get(0);
		assertEquals("article-1", first.serverId);
		assertEquals("Cover", first.title);

		HttpUtils httpUtils = _graph.get(HttpUtils.class);
		String url = _distributionService.getPartUrl(folio, first.serverId);
		// Offset 0 returns the whole part with 200, and offset 100 returns the rest with 206.
		byte[] head = read(httpUtils.createConnection(url, null, null, "GET", 0L), 200);
		byte[] tail = read(httpUtils.createConnection(url, null, null, "GET", 100L), 206);
		assertEquals(first.downloadSize.longValue(), head.length);
		// The tail is the whole part minus its first 100 bytes.
		assertEquals(head.length - 100, tail.length);
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(head))
		{
			// Two lowercase hex digits per byte, with signed bytes taken modulo 256, so byte -1
			// becomes "ff" and byte 10 becomes "0a".
			md5.append(String.format("%02x", b));
		}
		assertEquals(first.md5, md5.toString());
	}

	@Test
	public void aFreeFolioIsEntitledAndItsNonceCountsOnce()
	{
		Folio folio = folio("sample-free");
		assertTrue(_distributionService.verifyDownloadAllowed());
		EntitlementVerificationResponse entitlement = _distributionService.verifyEntitlement(folio);
		assertEquals("sample-free", entitlement.folioDescriptor.id);
		// The nonce is accepted on its first report and refused on the second.
		assertTrue(_distributionService.sendDownloadComplete(folio, entitlement.downloadCompleteNonce));
		assertFalse(_distributionService.sendDownloadComplete(folio, entitlement.downloadCompleteNonce));
	}

	@Test
	public void aPaidFolioIsEntitledOnlyToAUserThatHoldsIt() throws Exception
	{
		Folio paid = folio("sample-paid");
		EntitlementService entitlementService = _graph.get(EntitlementService.class);
		assertFalse(_distributionService.isAuthenticated());
		// Refused before sign-in, then refused for a user who does not hold the paid product, and
		// granted only for one who does.
		assertNull(_distributionService.verifyEntitlement(paid));
		entitlementService.authenticate("guest@example.com", "guest-pass", null);
		assertNull(_distributionService.verifyEntitlement(paid));
		entitlementService.authenticate("reader@example.com", "reader-pass", null);
		assertTrue(_distributionService.isAuthenticated());
		assertNotNull(_distributionService.verifyEntitlement(paid).downloadCompleteNonce);
	}

	@Test
	public void aTicketTheServerNoLongerKnowsIsReportedExpired()
	{
		// Stores a ticket the server does not know; commit writes it before the next request reads
		// the preferences.
		_graph.get(SharedPreferencesFactory.class).getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE).edit()
				.putString("entitlementTicket", "from-before-a-server-restart").commit();
		DistributionService.GetFoliosResponse response = _distributionService.getFolios(null, "1024x768");
		assertTrue(response.ticketIsExpired);
		// The expired ticket is reported in place of a list, so there are no descriptors.
		assertNull(response.descriptors);
	}

	private static byte[] read(HttpURLConnection connection, int expectedCode) throws Exception
	{
		// The status code is checked before the body is read.
		assertEquals(expectedCode, connection.getResponseCode());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = connection.getInputStream();
		byte[] buffer = new byte[4096];
		// read returns -1 at end of stream, which ends the loop.
		for (int n; (n = in.read(buffer)) > 0;)
		{
			out.write(buffer, 0, n);
		}
		// Closes the stream and disconnects once the body has been read in full.
		in.close();
		connection.disconnect();
		return out.toByteArray();
	}
}
