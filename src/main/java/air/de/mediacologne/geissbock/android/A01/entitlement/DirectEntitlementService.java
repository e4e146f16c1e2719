/*
 * Signs a user in against the configured direct-entitlement endpoint and returns the parsed token
 * response. getToken reads the protocol version and the endpoint from SettingsService. It builds
 * request parameters from the credentials and from device details supplied by DeviceUtils, and
 * opens the connection through HttpUtils. A successful body goes to DirectEntitlementParser.
 * Problems that raise no exception are logged, and the returned response keeps its defaults or
 * carries only the HTTP status.
 */
package air.de.mediacologne.geissbock.android.A01.entitlement;

import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils;
import air.de.mediacologne.geissbock.android.A01.utils.HttpUtils;
import air.de.mediacologne.geissbock.android.A01.utils.UriUtils;

import com.google.common.base.Strings;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

@Singleton
public class DirectEntitlementService
{
	private HttpUtils _httpUtils = null;
	private SettingsService _settingsService = null;
	private DeviceUtils _deviceUtils = null;
	private DirectEntitlementParser _xmlParser = null;
	
	@Inject
	public DirectEntitlementService(SignalFactory signalFactory,
								    HttpUtils httpUtils,
								    SettingsService settingsService,
								    DeviceUtils deviceUtils,
								    DirectEntitlementParser xmlParser)
	{
		_httpUtils = httpUtils;
		_settingsService = settingsService;
		_deviceUtils = deviceUtils;
		_xmlParser = xmlParser;
	}
	
	/**
	 * Never returns null. Exceptions from settings, connection or parsing reach the caller, and
	 * the connection is still disconnected first.
	 */
	public DirectEntitlementResponse getToken(String username, String password) throws Exception
	{
		HttpURLConnection connection = null;
		DirectEntitlementResponse response = new DirectEntitlementResponse();
		
		// Missing credentials skip the network entirely and yield the default response.
		if (!Strings.isNullOrEmpty(username) && !Strings.isNullOrEmpty(password))
		{		
			String method = "GET";
			String postContent = null;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// For any version other than 1 or 2, the request still goes out as a GET that carries
			// only the app and device parameters below.
			int directEntitlementVersion = _settingsService.getInteger("Endpoints/DirectEntitlementVersion");
			
			// Version 1 passes the credentials as query parameters, 
			// version 2 passes them as XML in a POST body.
			if (directEntitlementVersion == 1)
			{
				method = "GET";
				params.add(new BasicNameValuePair("emailAddress", username)); 
				params.add(new BasicNameValuePair("password", password));
			}
			else if (directEntitlementVersion == 2)
			{
				method = "POST";
				postContent = _xmlParser.createCredentialsPayload(username, password);
			}
			
			// These three parameters are added for every version, after any credential parameters.
			params.add(new BasicNameValuePair("appId", _deviceUtils.getApplicationId()));
			params.add(new BasicNameValuePair("appVersion", _deviceUtils.getMarketingVersion()));
			params.add(new BasicNameValuePair("uuid", _deviceUtils.getDeviceId()));
			
			try
			{
				String endPoint = _settingsService.getString("Endpoints/DirectEntitlement");
				if (!Strings.isNullOrEmpty(endPoint))
				{
					List<Header> headers = new ArrayList<Header>();
					headers.add(new BasicHeader("Accept", "application/xml"));
					String address = UriUtils.combinePathParts(endPoint, "/SignInWithCredentials");

					// createConnection may return null, and that case is handled below instead of
					// being treated as an error.
					connection = _httpUtils.createConnection(address, params, postContent, headers, "application/xml", method, 0L);
										
					if (connection != null)
					{
						connection.connect();
						
						int responseCode = connection.getResponseCode();
						// For a non-success status only httpResponseCode is set, and token stays
						// null.
						if (HttpUtils.isHttpSuccessful(responseCode))
						{
							// parseSignInResponse closes this stream itself.
							response = _xmlParser.parseSignInResponse(connection.getInputStream());
						}
						else
						{
							DpsLog.e(DpsLogCategory.ENTITLEMENT, "Unsuccessful response code [%d] received from direct entitlement server.", responseCode);
							response.httpResponseCode = responseCode;
						}
					}
					else
					{
						DpsLog.e(DpsLogCategory.ENTITLEMENT, "no connection available for host: %s", endPoint);
					}
				}
				else
				{
					DpsLog.e(DpsLogCategory.ENTITLEMENT, "direct entitlement endpoint setting is null or empty, so no direct entitlement was attempted.");
				}
			}
			finally
			{
				// Disconnect runs whether the request succeeded, failed or threw.
				if (connection != null)
				{
					connection.disconnect();
				}
			}
		}
		else
		{
			DpsLog.e(DpsLogCategory.ENTITLEMENT, "username or password was null or empty");
		}
		
		// Guarantees callers a non-null result even if a step left response unset.
		if (response == null)
		{
			response = new DirectEntitlementResponse();
		}
		
		return response;
	}
}
