/*
 * Reports client events, mostly errors, to a remote logging endpoint over HTTP. The two
 * logClientEvent overloads flatten their arguments into space-separated key=value strings with
 * getKeyValuePairsString and pass them to sendClientEventInBackground, which queues
 * sendClientEvent on the background executor. sendClientEvent resolves the endpoint from settings,
 * adds the device and account parameters from getDefaultQueryParams and sends one request, logging
 * the outcome locally. I/O failures are caught there and never reach the caller. The class is a
 * singleton shared across the app and keeps no state between requests.
 */
package air.de.mediacologne.geissbock.android.A01.logging;

import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils;
import air.de.mediacologne.geissbock.android.A01.utils.HttpUtils;
import air.de.mediacologne.geissbock.android.A01.utils.UriUtils;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;

import android.os.Build;

import com.google.common.base.Strings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Superclass for any service that can be used to log behavior and/or errors.
 */
@Singleton
public class LoggingService
{
	/**
	 * Filled by the injector after the empty constructor runs; none of the methods below work
	 * before that.
	 */
	@Inject BackgroundExecutor _backgroundExecutor;
	@Inject DeviceUtils _deviceUtils;
	@Inject HttpUtils _httpUtils;
	@Inject SettingsService _settingsService;
	
	@Inject 
	public LoggingService(){}
	
	/**
	 * Send error to logging service.
	 */
	public void logClientEvent(String issueId, ClientEvent event, String externalErrorCode, ClientEventErrorType errorType,
			String message) {
		
		// The arguments map onto request parameters as follows: issueId to issueId, the event name
		// to code, the error values string to description and message to data.
		String eventString = event == null ? null : event.toString();
		
		Map<String, String> errorValues = new HashMap<String, String>();
		// A null externalErrorCode or errorType is still put in the map, then skipped by
		// getKeyValuePairsString, so it never appears in the description.
		errorValues.put("externalErrorCode", externalErrorCode);
		errorValues.put("errorType", errorType != null ? errorType.toString() : null);
		
		String errorString = getKeyValuePairsString(errorValues);
		sendClientEventInBackground(issueId, eventString, errorString, message);
	}

	/** Send error to logging service */
	public void logClientEvent(String issueId, ClientEvent event, String externalErrorCode, ClientEventErrorType errorType,
			String integratorId, String articleId, String responseSizeExpected, String responseSizeActual, ClientEventUnderlyingReason reason,
			ClientEventPayload payload)
	{
		// collect all params in string which can be displayed to the dev
		Map<String, String> values = new HashMap<String, String>();
		values.put("articleId", articleId);
		values.put("integratorId", integratorId);
		values.put("responseSizeActual", responseSizeActual);
		values.put("responseSizeExpected", responseSizeExpected);
		// Null values, such as a missing reason, are dropped when the map is flattened.
		values.put("underlayingReason", reason == null ? null : reason.toString());
		
		String valueAsString = getKeyValuePairsString(values);
		if(payload != null)
		{
			// Payload pairs are appended after a single space; for example, articleId 42 and
			// payload httpStatusCode 500 give articleId=42 httpStatusCode=500, and if the first
			// map flattened to nothing the result starts with that space.
			valueAsString += " " + getKeyValuePairsString(payload.getPropertiesMap());
		}
		
		// The combined string is passed as the message, so it ends up in the data parameter of the
		// request.
		logClientEvent(issueId, event, externalErrorCode, errorType, valueAsString);
	}
	
	public LoggingServiceParameterBuilder createLogBuilder()
	{
		return new LoggingServiceParameterBuilder(this);
	}

	// ------------------------------------
	// Helper methods
	// ------------------------------------

	public void sendClientEventInBackground(final String issueId, final String code, final String description, 
			final String data) 
	{
		// The parameters are final so the runnable can capture them; the request runs whenever the
		// executor picks up the task.
		Runnable thread = new Runnable()
		{
			@Override
			public void run() 
			{
				sendClientEvent(issueId, code, description, data);
			}
		};
		_backgroundExecutor.execute(thread);
	}

	/** Sends event to the logging service. */
	public void sendClientEvent(String issueId, String code, String description, String data)
	{
		String baseUrl = this.getServiceUrl();
		// When neither endpoint setting yields a URL, nothing is sent and nothing is logged.
		if (!Strings.isNullOrEmpty(baseUrl))
		{
			HttpURLConnection connection = null;
			// getDefaultQueryParams returns a new list on each call, so adding the event
			// parameters here does not affect later requests.
			List<NameValuePair> params = this.getDefaultQueryParams();
			// Null or empty values are left out of the query rather than sent as empty parameters.
			if (!Strings.isNullOrEmpty(issueId)) params.add(new BasicNameValuePair("issueId", issueId));
			if (!Strings.isNullOrEmpty(code)) params.add(new BasicNameValuePair("code", code));
			if (!Strings.isNullOrEmpty(description)) params.add(new BasicNameValuePair("description", description));
			if (!Strings.isNullOrEmpty(data)) params.add(new BasicNameValuePair("data", data));

			try
			{
				String url = UriUtils.combinePathParts(baseUrl, "/logClientEvent");
				connection = _httpUtils.createConnection(url, params);
				// If createConnection returns null, the event is dropped without a log entry.
				if (connection != null)
				{
					// Only the read timeout is set here, at 5000 ms; the connect timeout is
					// whatever createConnection configured.
					connection.setReadTimeout(5 * 1000);
					connection.connect();

					if (HttpUtils.isHttpSuccessful(connection.getResponseCode()))
					{
						DpsLog.d(DpsLogCategory.LOGGING, "logClientEvent succeeded: URL=%s", connection.getURL().toString());
					}
					else
					{
						DpsLog.e(DpsLogCategory.LOGGING, "logClientEvent failed with response code: %d for URL=%s", connection.getResponseCode(), connection.getURL().toString());
					}
				}
			}
			catch (IOException ex)
			{
				DpsLog.e(DpsLogCategory.LOGGING, ex, "Error while logClientEvent");
			}
			finally
			{
				// Disconnecting in finally releases the connection whether the request succeeded,
				// failed or threw.
				if (connection != null) connection.disconnect();
			}
		}
	}


	/**
	 * Get the client's version
	 */
	protected String getClientVersion()
	{
		return _deviceUtils.getClientVersion();
	}

	/**
	 * Get the default parameters used for all logging requests
	 * clientId, sessionId, clientVersion, clientOs and accountId
	 */
	protected List<NameValuePair> getDefaultQueryParams()
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// clientId carries the device name and sessionId the device id.
		params.add(new BasicNameValuePair("clientId", _deviceUtils.getDeviceName()));
		params.add(new BasicNameValuePair("sessionId", _deviceUtils.getDeviceId()));
		params.add(new BasicNameValuePair("clientVersion", getClientVersion()));
		params.add(new BasicNameValuePair("clientOs", Build.VERSION.RELEASE));
		params.add(new BasicNameValuePair("accountId", _settingsService.getString("AccountId")));

		return params;
	}

	/**
	 * Get the service URL. If the stored setting Endpoints/LoggingService is set,
	 * use it with "loggingservice" appended if missing. Otherwise, use the
	 * fulfillment origin url
	 */
	protected String getServiceUrl()
	{
		// A setting that already ends in loggingservice is used unchanged, and any other non-empty
		// value gets loggingservice joined on as a path part. An empty or missing setting falls
		// back to the fulfillment origin as it is, with nothing appended.
		String serviceUrl = _settingsService.getString("Endpoints/LoggingService");
		if (Strings.isNullOrEmpty(serviceUrl))
		{
			String origin = _settingsService.getString("Endpoints/FulfillmentOrigin");
			serviceUrl = origin;
		}
		else if (!serviceUrl.endsWith("loggingservice"))
		{
			serviceUrl = UriUtils.combinePathParts(serviceUrl, "loggingservice");
		}
		return serviceUrl;
	}
	
	/** Converts key/value pairs to an internal (not to be intended for the user) string */
	protected String getKeyValuePairsString(Map<String, String> keyValuePairs)
	{
		String keyValuePairsAsString = "";
		// HashMap iteration order is unspecified, so the pairs can come out in any order. Worked
		// example: externalErrorCode set to an empty string and errorType null yields
		// externalErrorCode= followed by a space in the loop, and externalErrorCode= once the
		// trailing space is cut.
		for (Map.Entry<String, String> keyValuePair : keyValuePairs.entrySet())
		{
			if(keyValuePair.getValue() != null)
			{
				keyValuePairsAsString += String.format("%s=%s", keyValuePair.getKey(), keyValuePair.getValue()) + " ";
			}
		}
		
		if(!Strings.isNullOrEmpty(keyValuePairsAsString))
		{
			// Each pair ends with a space, so removing the last character drops only the trailing
			// separator. An empty map, or one whose values are all null, returns an empty string.
			keyValuePairsAsString = keyValuePairsAsString.substring(0, keyValuePairsAsString.length() - 1);
		}
		
		return keyValuePairsAsString;
	}
	
	public enum ClientEvent
	{
		/**
		 * Each constant's string, returned by toString, is what goes into the code parameter of
		 * the request.
		 */
		VIEWER_ISSUELIST_ERROR("ViewerIssueListError"),
		VIEWER_CATALOG_ERROR("ViewerCatalogError"),
		VIEWER_MANIFEST_ERROR("ViewerManifestError"),
		VIEWER_ARTICLE_ERROR("ViewerArticleError"),
		VIEWER_ENTITLEMENT_REJECTION("ViewerEntitlementRejection"),
		VIEWER_LIBRARYUPDATE_FAILED("ViewerLibraryUpdateFailed"),
		VIEWER_FOLIOPURCHASE_ERROR("ViewerFolioPurchaseError"),
		VIEWER_RECEIPT_ERROR("ViewerReceiptError"),
		ISSUE_DOWNLOAD_STARTED("IssueDownloadStarted");
		
		private String _event;
		
		ClientEvent(String event)
		{
			_event = event;
		}
		
		public String toString()
		{
			return _event;
		}
	}
	
	public enum ClientEventErrorType
	{
		/**
		 * toString returns the wire value, which appears as errorType=value in the description.
		 */
		XML_PARSE("xmlParse"),
		JSON_PARSE("jsonParse"),
		INCOMPLETE_DOWNLOAD("jsonParse"),
		ENTITLEMENT("entitlement"),
		FAILURE_RESPONSE("failureResponse"),
		MISSING_DATA("missingData"),
		EXTRACTION("extraction"),
		VALIDATE("validate"),
		UNAVAILABLE("unavailable"),
		UNCATELOGED("uncateloged"),
		REGISTER_DEVICE("registerDevice");
		
		private String _type;
		
		ClientEventErrorType(String type)
		{
			_type = type;
		}
		
		public String toString()
		{
			return _type;
		}
	}
	
	public enum ClientEventUnderlyingReason
	{
		/**
		 * These strings appear as the underlayingReason value inside the data string.
		 */
		CANNOT_PARSE_RESPONSE("CannotParseResponse"),
		REQUEST_FAILED ("RequestFailed"),
		MD5_MISMATCH("MD5Mismatch"),
		ARTICLE_SIZE_MISMATCH("ArticleSizeMismatch"),
		CANNOT_OPEN_ARCHIVE("CannotOpenArchive"),
		ARCHIVE_UNPACKING_FAILED("ArchiveUnpackingFailed"),
		FILE_SYSTEM_ERROR("AccessFilesystemFailed"),
		ARTICLE_DOWNLOAD_FAILED("ArticleDownloadFailed"),
		CANNOT_ADD_RECEIPT("CannotAddReceipt"),
		PURCHASE_FAILED("PurchaseFailed"),
		CANNOT_OPEN_PURCHASE_DIALOG("CannotOpenPurchaseDialog"),
		MISSING_PURCHASE_INFO("MissingPurchaseInfo"),
		WRONG_USER_SIGNED_IN("WrongUserSignedIn"),
		USER_NOT_SIGNED_IN("UserNotSignedIn"),
		PUBLISHER_QUOTA_EXCEEDED("PublisherQuotaExceeded"),
		CANNOT_CONTACT_STORE("CannotContactStore"),
		CANNOT_LOAD_ARTICLE("CannotLoadArticle"),
		CANNOT_FIND_RECEIPT("CannotFindReceipt"),
		BILLING_SERVICE_FAILURE("BillingServiceFailure"),
		INVALID_BROKER("InvalidBroker"),
		ENTITLEMENT_SERVICE_UNAVAILABLE("EntitlementServiceUnavailable"),
		PUBLICATION_CONFIGURATION("PublicationConfiguration"),
		UNKNOWN("unknown"),
		INVALID_PURCHASE("InvalidPurchase");
		
		private String _reason;
		
		ClientEventUnderlyingReason(String reason)
		{
			_reason = reason;
		}
		
		public String toString()
		{
			return _reason;
		}
	}

	// Payload values
	public static class ClientEventPayload
	{
		public String httpStatusCode;
		public String httpStatusString;
		public String message;
		public String requestUrl;
		public String entitlementTicket;
		
		public Map<String, String> getPropertiesMap()
		{
			// Every field is put in the map even when null; getKeyValuePairsString then skips the
			// null ones, so only fields that were set are reported.
			Map<String,String> propertiesMap = new HashMap<String, String>();
			propertiesMap.put("httpStatusCode", this.httpStatusCode);
			propertiesMap.put("httpStatusString", this.httpStatusString);
			propertiesMap.put("message", this.message);
			propertiesMap.put("requestUrl", this.requestUrl);
			propertiesMap.put("entitlementTicket", this.entitlementTicket);
			return propertiesMap;
		}
	}	
}
