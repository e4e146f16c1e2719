package air.de.mediacologne.geissbock.android.A01.configuration;

import air.de.mediacologne.geissbock.android.A01.configuration.exceptions.ConfigParserException;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.utils.HttpUtils;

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
 * Fetches settings from the Config Service end-point.
 */
@Singleton
class ConfigService {

    @Inject
    public ConfigService(ConfigXmlParser configParser, HttpUtils httpUtils) {
        _configParser = configParser;
        _httpUtils = httpUtils;
    }

    private ConfigXmlParser _configParser;

    private HttpUtils _httpUtils;

    /**
     * Contains a response from the Config Service, which includes an endpoint hash map
     * and a value indicating when the data was last modified on the server.
     */
    class ViewerRoleResponse {
        String lastModifiedDate = null;
        Map<String, String> endpoints = new HashMap<String, String>(0);
    }

    /**
     * Calls into the Config Service to retrieve viewer role end-points from the ConfigService.
     *
     * If a viewModifiedDate value is passed in, the Config Service will respond with a status
     * code of 304 if the data has not changed since the date passed in.
     *
     * @param viewerRoleEndpoint Config service's endpoint.
     * @param accountId Account we are making this call for.
     * @param integratorId Integrator we are making this call for.
     * @param viewModifiedDate Value sent as 'If-Modified-Since', if any.
     * @return A ViewerRoleResponse object containing end-points we should use and the
     * view's last modified date.
     */
    public ViewerRoleResponse getViewerRoleEndpoints(
            String viewerRoleEndpoint, String accountId, String integratorId,
            String viewModifiedDate) {
        HttpURLConnection connection = null;
        // Returned unchanged on every path that isn't a success response. A 304, any other status
        // code, a null connection, or an I/O or parse error all give a null date and an empty map.
        ViewerRoleResponse responseContents = new ViewerRoleResponse();
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("role", "viewer"));

        // Only send the integratorId parameter if we have one to send over.
        if (!Strings.isNullOrEmpty(integratorId)) {
            params.add(new BasicNameValuePair("integratorId", integratorId));
        }

        try {
            // Version segment, then the optional account. Base "B" with account "42" gives
            // "B/1/accounts/42"; without an account the URL ends at "B/1".
            String requestUrl = viewerRoleEndpoint + "/1";

            // Only include it in the call if the account isn't null or empty.
            if (!Strings.isNullOrEmpty(accountId)) {
                requestUrl = requestUrl + "/accounts/" + accountId;
            }

            connection = _httpUtils.createConnection(requestUrl, params);
            if (connection != null) {
                // Set a read timeout of 5 seconds for fetching config data.
                connection.setReadTimeout(5000);

                // Only set 'If-Modified-Since' when the caller passed in a date.
                if (!Strings.isNullOrEmpty(viewModifiedDate)) {
                    connection.setRequestProperty("If-Modified-Since", viewModifiedDate);
                }

                connection.connect();

                int resultCode = connection.getResponseCode();

                if (HttpUtils.isHttpSuccessful(resultCode)) {
                    // Null if the server sends no Last-Modified header.
                    responseContents.lastModifiedDate = connection.getHeaderField("Last-Modified");
                    responseContents.endpoints =
                            _configParser.parseViewerRoles(connection.getInputStream());

                    // Flag that we've retrieved endpoints from the server.
                    _hasRetrievedEndpoints = true;

                } else if (HttpURLConnection.HTTP_NOT_MODIFIED == resultCode) {
                    DpsLog.i(DpsLogCategory.CONFIG,
                            "Successfully communicated with Config Service, " +
                                    "but data has not changed since we last checked.");
                }
            }
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.CONFIG,
                    e, "Error while fetching config endpoints.");

        } catch (ConfigParserException e) {
            DpsLog.e(DpsLogCategory.CONFIG,
                    e, "Error while fetching config endpoints.");
        } finally {
            if (connection != null) {
                // Runs on success and failure alike, so the connection is always released.
                connection.disconnect();
            }
        }

        return responseContents;
    }

    /* Flag denoting whether we have ever successfully retrieved endpoints. */
    private boolean _hasRetrievedEndpoints = false;

    public boolean hasRetrievedEndpoints() {
        // Set only by a success response and never cleared, so one success keeps this true for the
        // singleton's lifetime.
        return _hasRetrievedEndpoints;
    }
}
