package air.de.mediacologne.geissbock.android.A01.distribution;

import air.de.mediacologne.geissbock.android.A01.ViewerExceptionCode;
import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.entitlement.EntitlementService;
import air.de.mediacologne.geissbock.android.A01.library.operation.exceptions.ManifestRetrievalFailedException;
import air.de.mediacologne.geissbock.android.A01.library.operation.exceptions.MetadataRetrievalFailedException;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.model.Orientation;
import air.de.mediacologne.geissbock.android.A01.model.vo.FolioDescriptor;
import air.de.mediacologne.geissbock.android.A01.utils.HttpUtils;
import air.de.mediacologne.geissbock.android.A01.utils.UriUtils;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Client of the distribution (fulfillment) server: the folio list, a folio's metadata and manifest,
 * the download quota, the entitlement verification with its download-complete nonce, and the URLs of
 * folio parts and cover previews. Calls the origin (Endpoints/FulfillmentOrigin); parts and previews
 * come from the edge (Endpoints/FulfillmentEdge). The wire format is described in
 * stubs/server/samples/FORMAT.md.
 */
@Singleton
public class DistributionService
{
	/**
	 * What the folio list call answered: responseCode 304 means unchanged since lastModified,
	 * ticketIsExpired means the server refused the sign-in ticket.
	 */
	public static class GetFoliosResponse
	{
		public List<FolioDescriptor> descriptors = null;
		public int responseCode = -1;
		public boolean ticketIsExpired = false;
		public String lastModified = null;

		@Override
		public String toString()
		{
			return MoreObjects.toStringHelper(this).add("responseCode", responseCode).add("ticketIsExpired", ticketIsExpired)
					.add("lastModified", lastModified).add("descriptors", descriptors == null ? null : descriptors.size()).toString();
		}
	}

	private final HttpUtils _httpUtils;
	private final SettingsService _settingsService;
	private final EntitlementService _entitlementService;
	private final DistributionParser _parser;

	@Inject
	public DistributionService(HttpUtils httpUtils, SettingsService settingsService, EntitlementService entitlementService, DistributionParser parser)
	{
		_httpUtils = httpUtils;
		_settingsService = settingsService;
		_entitlementService = entitlementService;
		_parser = parser;
	}

	public boolean isAuthenticated()
	{
		return _entitlementService.isAuthenticated();
	}

	/**
	 * The folios of the library for these renditions ("WxH,WxH"); 304 when nothing changed since
	 * lastModified (the value that the previous answer gave).
	 */
	public GetFoliosResponse getFolios(String lastModified, String renditions)
	{
		List<NameValuePair> params = defaultParams();
		if (!Strings.isNullOrEmpty(renditions))
		{
			params.add(new BasicNameValuePair("renditions", renditions));
		}
		return requestFolios(params, lastModified);
	}

	/** The folio of one product, in a list of one (or none when the server has no such folio). */
	public GetFoliosResponse getFolio(String productId)
	{
		List<NameValuePair> params = defaultParams();
		params.add(new BasicNameValuePair("productId", productId));
		return requestFolios(params, null);
	}

	private GetFoliosResponse requestFolios(List<NameValuePair> params, String lastModified)
	{
		GetFoliosResponse response = new GetFoliosResponse();
		HttpURLConnection connection = null;
		try
		{
			connection = open(origin("folios"), params);
			if (!Strings.isNullOrEmpty(lastModified))
			{
				connection.setRequestProperty("If-Modified-Since", lastModified);
			}
			connection.connect();
			response.responseCode = connection.getResponseCode();
			if (HttpUtils.isHttpSuccessful(response.responseCode))
			{
				response.lastModified = connection.getHeaderField("Last-Modified");
				response.descriptors = _parser.parseFolios(connection.getInputStream());
			}
			else if (response.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED)
			{
				response.ticketIsExpired = true;
			}
		}
		catch (Exception e)
		{
			DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Folio list request failed");
		}
		finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}
		DpsLog.d(DpsLogCategory.DISTRIBUTION, "getFolios: %s", response);
		return response;
	}

	/** Whether the publisher account may serve another download (its quota); false on any failure. */
	public Boolean verifyDownloadAllowed()
	{
		HttpURLConnection connection = null;
		try
		{
			connection = open(origin("downloadAllowed"), defaultParams());
			return HttpUtils.isHttpSuccessful(connection.getResponseCode()) && _parser.parseDownloadAllowed(connection.getInputStream());
		}
		catch (Exception e)
		{
			DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Download quota request failed");
			return false;
		}
		finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}
	}

	/**
	 * Asks whether the signed-in user (or anyone, for a free folio) may download the folio. Null
	 * when the server refuses or cannot be asked.
	 */
	public EntitlementVerificationResponse verifyEntitlement(Folio folio)
	{
		HttpURLConnection connection = null;
		try
		{
			connection = open(folioUrl(folio, "entitlement"), defaultParams());
			int responseCode = connection.getResponseCode();
			if (HttpUtils.isHttpSuccessful(responseCode))
			{
				return _parser.parseEntitlementVerification(connection.getInputStream());
			}
			DpsLog.w(DpsLogCategory.DISTRIBUTION, "Entitlement of %s refused with %d", folio.getId(), responseCode);
		}
		catch (Exception e)
		{
			DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Entitlement verification failed");
		}
		finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}
		return null;
	}

	/** The folio's manifest: its sections and the articles with their sizes, checksums and versions. */
	public FolioDescriptor retrieveManifest(Folio folio) throws ManifestRetrievalFailedException
	{
		FolioDescriptor descriptor = retrieveFolio(folio, "manifest");
		if (descriptor == null)
		{
			throw new ManifestRetrievalFailedException(ViewerExceptionCode.BAD_RESPONSE);
		}
		return descriptor;
	}

	public FolioDescriptor retrieveMetadata(Folio folio) throws MetadataRetrievalFailedException
	{
		FolioDescriptor descriptor = retrieveFolio(folio, "metadata");
		if (descriptor == null)
		{
			throw new MetadataRetrievalFailedException(ViewerExceptionCode.BAD_RESPONSE);
		}
		return descriptor;
	}

	private FolioDescriptor retrieveFolio(Folio folio, String what)
	{
		HttpURLConnection connection = null;
		try
		{
			connection = open(folioUrl(folio, what), defaultParams());
			if (HttpUtils.isHttpSuccessful(connection.getResponseCode()))
			{
				return _parser.parseFolio(connection.getInputStream());
			}
			DpsLog.e(DpsLogCategory.DISTRIBUTION, "Retrieving the %s of %s failed with %d", what, folio.getId(), connection.getResponseCode());
		}
		catch (Exception e)
		{
			DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Retrieving the %s of %s failed", what, folio.getId());
		}
		finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}
		return null;
	}

	/** Tells the server that the folio is downloaded, with the nonce of its entitlement verification. */
	public boolean sendDownloadComplete(Folio folio, String nonce)
	{
		List<NameValuePair> params = defaultParams();
		params.add(new BasicNameValuePair("nonce", Strings.nullToEmpty(nonce)));
		HttpURLConnection connection = null;
		try
		{
			connection = open(folioUrl(folio, "downloadComplete"), params);
			return HttpUtils.isHttpSuccessful(connection.getResponseCode());
		}
		catch (Exception e)
		{
			DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Download complete of %s failed", folio.getId());
			return false;
		}
		finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}
	}

	/** Where the archive of one folio part (its serverId in the manifest) is downloaded from. */
	public String getPartUrl(Folio folio, String serverId)
	{
		return UriUtils.combinePathParts(_settingsService.getString("Endpoints/FulfillmentEdge"), "folios/" + folio.getId() + "/parts/" + serverId + ".zip");
	}

	/** Where the folio's cover preview for this orientation and size is downloaded from. */
	public String getPreviewUrl(Folio folio, Orientation orientation, int width, int height)
	{
		return UriUtils.combinePathParts(_settingsService.getString("Endpoints/FulfillmentEdge"), "folios/" + folio.getId() + "/preview/"
				+ (orientation == Orientation.LANDSCAPE ? "landscape" : "portrait") + ".png") + "?width=" + width + "&height=" + height;
	}

	private HttpURLConnection open(String url, List<NameValuePair> params) throws IOException
	{
		HttpURLConnection connection = _httpUtils.createConnection(url, params);
		if (connection == null)
		{
			throw new IOException("No connection available for " + url);
		}
		return connection;
	}

	private String origin(String path)
	{
		return UriUtils.combinePathParts(_settingsService.getString("Endpoints/FulfillmentOrigin"), path);
	}

	private String folioUrl(Folio folio, String what)
	{
		return origin("folios/" + folio.getId() + "/" + what);
	}

	/** The account and, when signed in, the ticket go with every call. */
	private List<NameValuePair> defaultParams()
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("accountId", Strings.nullToEmpty(_settingsService.getString("AccountId"))));
		String ticket = _entitlementService.getTicket();
		if (ticket != null)
		{
			params.add(new BasicNameValuePair("ticket", ticket));
		}
		return params;
	}
}
