package air.de.mediacologne.geissbock.android.A01.utils;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.net.HttpUrlConnectionFactory;

import com.google.common.base.Strings;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Builds HttpURLConnections from the injected factory and sets timeouts, method, headers and any
 * body. Reading the response is left to the caller.
 */
@Singleton
public class HttpUtils {
    
    @Inject
    HttpUrlConnectionFactory _httpFactory;
    
    @Inject
    public HttpUtils() {}

    /**
     * 2xx only, 200 through 299.
     */
    public static boolean isHttpSuccessful(int responseCode) {
        return HttpStatus.SC_OK <= responseCode && responseCode < HttpStatus.SC_MULTIPLE_CHOICES;
    }

    /**
     * 4xx and 5xx, 400 through 599.
     */
    public static boolean isHttpError(int responseCode) {
        return HttpStatus.SC_BAD_REQUEST <= responseCode && responseCode < 600;
    }

    /**
     * Only 206 shows that the server honoured the Range header. A 200 means the whole body is sent
     * from the start.
     */
    public static boolean canSupportRange(int responseCode) {
        return HttpStatus.SC_PARTIAL_CONTENT == responseCode;
    }

    /**
     * Milliseconds, so 10 seconds.
     */
    private final static int CONNECT_TIMEOUT = 10000;

    /**
     * Milliseconds, so 60 seconds between reads.
     */
    private final static int READ_TIMEOUT = 60000;

    /**
     * Create a new {@link HttpURLConnection} object using the GET request method for the specified
     * {@code url} using any {@code queryParams}. A range request is always used.
     *
     * @param url         The {@code url} to connect to
     * @param queryParams The {@link List} of {@link NameValuePair 'key/value'} parameters to use as part of the http request
     * @param size        The start position for the download in the range request
     *
     * @return The created {@link HttpURLConnection}
     */
    public HttpURLConnection createConnection(String url, List<NameValuePair> queryParams, long size) {
        // Forces a range even at size 0, sending "Range: bytes=0-" so that a server which supports
        // ranges answers 206.
        return createConnection(url, queryParams, null, null, null, "GET", size, true);
    }

    /**
     * Create a new {@link HttpURLConnection} object using the GET request method for the specified
     * {@code url} using any {@code queryParams}
     *
     * @param url         The {@code url} to connect to
     * @param queryParams The {@link List} of {@link NameValuePair 'key/value'} parameters to use as part of the http request
     * @return The created {@link HttpURLConnection}
     */
    public HttpURLConnection createConnection(String url,
                                              List<NameValuePair> queryParams) {
        return createConnection(url, null, queryParams, "GET");
    }

    /**
     * Create a new {@link HttpURLConnection} object using the  request method {@code requestMethod} for the
     * specified {@code url} using any {@code httpheaderList}, {@code queryParams} and {@code formParams}
     *
     * @param url            The {@code url} to connect to
     * @param queryParams    The {@link List} of {@link NameValuePair 'key/value'} parameters to use as part of the http
     *                       request
     * @param formParams     The {@link List} of {@link NameValuePair 'key/value'} parameters to use as part of the http
     *                       request
     * @param httpheaderList The {@link List} of {@link Header http headers} to use as part of the http request
     * @param requestMethod  The {@link String} of {@code requestMethod} to use as part of the http request
     * @return The created {@link HttpURLConnection}
     */
    public HttpURLConnection createConnection(String url,
                                              List<NameValuePair> queryParams,
                                              List<NameValuePair> formParams,
                                              List<Header> httpheaderList,
                                              String requestMethod) {
        // Size 0 means no Range header is sent.
        return createConnection(url, queryParams, formParams, httpheaderList, requestMethod, 0L);
    }

    /**
     * Create a new {@link HttpURLConnection} object using the  request method {@code requestMethod} for the
     * specified {@code url} using any {@code queryParams} and {@code formParams}
     *
     * @param url            The {@code url} to connect to
     * @param queryParams    The {@link List} of {@link NameValuePair 'key/value'} parameters to use as part of the http
     *                       request
     * @param formParams     The {@link List} of {@link NameValuePair 'key/value'} parameters to use as part of the http
     *                       request
     * @param requestMethod  The {@link String} of {@code requestMethod} to use as part of the http request
     * @return The created {@link HttpURLConnection}
     */
    public HttpURLConnection createConnection(String url,
                                              List<NameValuePair> queryParams,
                                              List<NameValuePair> formParams,
                                              String requestMethod) {
        return createConnection(url, queryParams, formParams, requestMethod, 0l);
    }

    /**
     * Create a new {@link HttpURLConnection} object using the  request method {@code requestMethod} for the
     * specified {@code url} using any {@code queryParams} and {@code formParams}
     *
     * @param url            The {@code url} to connect to
     * @param queryParams    The {@link List} of {@link NameValuePair 'key/value'} parameters to use as part of the http
     *                       request
     * @param formParams     The {@link List} of {@link NameValuePair 'key/value'} parameters to use as part of the http
     *                       request
     * @param requestMethod  The {@link String} of {@code requestMethod} to use as part of the http request
     * @param size           In case of non-zero, range request is used specifying start position for download
     * @return The created {@link HttpURLConnection}
     */
    public HttpURLConnection createConnection(String url,
                                              List<NameValuePair> queryParams,
                                              List<NameValuePair> formParams,
                                              String requestMethod,
                                              long size) {
        return createConnection(url, queryParams, formParams, null, requestMethod, size);
    }

    /**
     * Create a new {@link HttpURLConnection} object using the  request method {@code requestMethod} for the
     * specified {@code url} using any {@code httpheaderList}, {@code queryParams} and {@code formParams}.
     * For requests other than POST the {@code formParams} are sent as query parameters.
     *
     * @param url            The {@code url} to connect to
     * @param queryParams    The {@link List} of {@link NameValuePair 'key/value'} parameters to use as part of the http
     *                       request
     * @param formParams     The {@link List} of {@link NameValuePair 'key/value'} parameters to use as part of the http
     *                       request
     * @param httpheaderList The {@link List} of {@link Header http headers} to use as part of the http request
     * @param requestMethod  The {@link String} of {@code requestMethod} to use as part of the http request
     * @param size           In case of non-zero, range request is used specifying start position for download
     * @return The created {@link HttpURLConnection}
     */
    public HttpURLConnection createConnection(String url,
                                              List<NameValuePair> queryParams,
                                              List<NameValuePair> formParams,
                                              List<Header> httpheaderList,
                                              String requestMethod,
                                              long size) {
        HttpURLConnection connection;
        // requestMethod must not be null, and the comparison is case-sensitive. For non-POST
        // methods the form params go into the query string and an empty body is passed, so no body
        // is written.
        if (!requestMethod.equals("POST") && formParams != null && !formParams.isEmpty()) {
            List<NameValuePair> urlQueryParams = new ArrayList<>();
            // Form params come before query params, e.g. form a=1 and query b=2 give "?a=1&b=2".
            urlQueryParams.addAll(formParams);
            if (queryParams != null) {
                urlQueryParams.addAll(queryParams);
            }
            connection = createConnection(url, urlQueryParams, "", httpheaderList, requestMethod, size);
        } else {
            // Here the form params become the body. Null or empty form params encode to "", so no
            // body is written.
            connection = createConnection(
                    url, queryParams,
                    encodeUrlParameters(formParams),
                    httpheaderList,
                    requestMethod, size);
        }
        return connection;
    }

    /**
     * Create a new {@link HttpURLConnection} object using the  request method {@code requestMethod} for the
     * specified {@code url} using any {@code httpheaderList}, {@code queryParams} and {@code body}
     *
     * @param url            The {@code url} to connect to
     * @param queryParams    The {@link List} of {@link NameValuePair 'key/value'} parameters to use as part of the http
     *                       request
     * @param body           If not {@code null} or empty, the content of this body will be sent as the request body
     * @param httpheaderList The {@link List} of {@link Header http headers} to use as part of the http request
     * @param requestMethod  The {@link String} of {@code requestMethod} to use as part of the http request
     * @param size           In case of non-zero, range request is used specifying start position for download
     * @return The created {@link HttpURLConnection}
     */
    public HttpURLConnection createConnection(String url,
                                              List<NameValuePair> queryParams,
                                              String body,
                                              List<Header> httpheaderList,
                                              String requestMethod,
                                              long size) {
        // Uses the form content type by default; it only matters when the body is non-empty.
        return createConnection(url, queryParams, body, httpheaderList, "application/x-www-form-urlencoded", requestMethod, size);
    }

    /**
     * Create a new {@link HttpURLConnection} object using the  request method {@code requestMethod} for the
     * specified {@code url} using any {@code httpheaderList}, {@code queryParams} and {@code body}
     *
     * @param url            The {@code url} to connect to
     * @param queryParams    The {@link List} of {@link NameValuePair 'key/value'} parameters to use as part of the http
     *                       request
     * @param body           If not {@code null} or empty, the content of this body will be sent as the request body
     * @param httpheaderList The {@link List} of {@link Header http headers} to use as part of the http request
     * @param contentType    The content type
     * @param requestMethod  The {@link String} of {@code requestMethod} to use as part of the http request
     * @param size           In case of non-zero, range request is used specifying start position for download
     * @return The created {@link HttpURLConnection}
     */
    public HttpURLConnection createConnection(String url,
                                              List<NameValuePair> queryParams,
                                              String body,
                                              List<Header> httpheaderList,
                                              String contentType,
                                              String requestMethod,
                                              long size) {
        return createConnection(url, queryParams, body, httpheaderList, contentType, requestMethod, size, false);
    }

    /**
     * Creates the connection; {@code forceRange} requests a range even when {@code size} is zero.
     */
    private HttpURLConnection createConnection(String url,
                                              List<NameValuePair> queryParams,
                                              String body,
                                              List<Header> httpheaderList,
                                              String contentType,
                                              String requestMethod,
                                              long size, boolean forceRange) {
        // Logs the URL without its query string.
        DpsLog.v(DpsLogCategory.NETWORK, "URL connect: %s", url);
        String encodedQuery = encodeUrlParameters(queryParams);
        // "?" is added only when the params encode to something. The url must not already contain
        // a query, because a second "?" would be appended.
        String fullUrl = url + (encodedQuery != null && !encodedQuery.isEmpty() ? ("?" + encodedQuery) : "");

        OutputStream postOutput = null;
        // The factory may return null; null is then returned and nothing is configured.
        HttpURLConnection connection = _httpFactory.createConnection(fullUrl);
        if (connection != null)
            try {
                connection.setConnectTimeout(CONNECT_TIMEOUT);
                connection.setReadTimeout(READ_TIMEOUT);
                // Any IOException in this block, such as a ProtocolException for an unknown
                // method, is logged, the connection is disconnected and null is returned.
                connection.setRequestMethod(requestMethod);

                // Specifying start position for potential download resuming using range request.
                if (size > 0 || forceRange) {
                    // Open-ended range, e.g. size 5000 gives "bytes=5000-", meaning from byte 5000
                    // to the end.
                    connection.addRequestProperty("Range", "bytes=" + size + "-");
                }

                // Add HTTP headers if exists
                if (httpheaderList != null) {
                    for (Header httpHeader : httpheaderList) {
                        // addRequestProperty keeps repeated names, so a header listed twice, or an
                        // extra "Range", is sent twice rather than replaced.
                        connection.addRequestProperty(httpHeader.getName(), httpHeader.getValue());
                    }
                }

                if (!Strings.isNullOrEmpty(body)) {
                    String contentTypeToUse = contentType;
                    // A null or empty content type falls back to form encoding.
                    if (Strings.isNullOrEmpty(contentTypeToUse)) {
                        contentTypeToUse = "application/x-www-form-urlencoded";
                    }

                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", contentTypeToUse);
                    // The length is the byte count of the same default-charset bytes written
                    // below, e.g. "a=%C3%A4" is 8 bytes.
                    connection.setRequestProperty("Content-Length", "" + Integer.toString(body.getBytes().length));

                    // All headers must be set before this call, which connects and sends them.
                    postOutput = connection.getOutputStream();
                    postOutput.write(body.getBytes());
                    postOutput.flush();
                }

            } catch (IOException e) {
                DpsLog.e(DpsLogCategory.DISTRIBUTION, e);

                // Closed only on this failure path.
                if (postOutput != null)
                    try {
                        postOutput.close();
                    } catch (IOException ex) {
                        DpsLog.e(DpsLogCategory.DISTRIBUTION, ex);
                    }

                connection.disconnect();
                connection = null;
            }

        return connection;
    }

    /**
     * Encode provided {@link List} of {@link NameValuePair} into String which is
     * ready to be sent as query string or url-encoded form data
     *
     * @param parameters {@link List} of {@link NameValuePair} which should be encoded
     * @return Encoded {@link String} of {@link List} of {@link NameValuePair}
     */
    public String encodeUrlParameters(List<NameValuePair> parameters) {
        // Null gives "" rather than null. Values are form-encoded in UTF-8 and joined with "&",
        // e.g. q="a b" and n="1" give "q=a+b&n=1".
        String parametersString = "";
        if (parameters != null) {
            parametersString = URLEncodedUtils.format(parameters, "utf-8");
        }
        return parametersString;
    }
}
