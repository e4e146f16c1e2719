package air.de.mediacologne.geissbock.android.A01.configuration;

import air.de.mediacologne.geissbock.android.A01.configuration.exceptions.ConfigParserException;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.utils.BaseXmlParser;
import air.de.mediacologne.geissbock.android.A01.utils.UriUtils;

import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the XML service response from the Config Service.
 */
@Singleton
class ConfigXmlParser extends BaseXmlParser {

    @Inject
    public ConfigXmlParser() {}

    /**
     * Inclusive range of api versions that parseApis accepts. With 1 and 2, an element with
     * version 3 is skipped.
     */
    private int _minimumSupportedApiVersion = 1;

    private int _maximumSupportedApiVersion = 2;

    /**
     * Parses the contents of a viewer roles configuration call and returns a map of
     * all the endpoints symbolized by element name.
     *
     * @param responseStream XML response stream containing data to parse.
     * @return A mapped dictionary of the parsed nodes.
     */
    public Map<String, String> parseViewerRoles(InputStream responseStream) throws ConfigParserException {
        Map<String, String> configMap = new HashMap<String, String>();

        try {
            XmlPullParser parser = createParser(responseStream);
            parser.nextTag();
            // The root must be <result>. Anything else throws, and the caller sees it as a
            // ConfigParserException.
            parser.require(XmlPullParser.START_TAG, null, "result");

            // Walks the children of result and stops at result's closing tag.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = parser.getName();

                if (name.equals("apis")) {
                    // Parse all the APIs we were given.
                    configMap.putAll(parseApis(parser));

                // Seen endpoints within the response, so put all of them in the map.
                } else if (name.equals("endpoints")) {
                    // Maps are merged with putAll, so a name found in both apis and endpoints
                    // keeps whichever section came last.
                    configMap.putAll(parseEndpoints(parser));

                } else {
                    DpsLog.e(DpsLogCategory.CONFIG,
                            "Skipping unexpected start tag [%s] while parsing viewer roles.", name);
                    skipTag(parser);
                }
            }

        } catch (IOException e) {
            throw new ConfigParserException(e);
        } catch (XmlPullParserException e) {
            throw new ConfigParserException(e);
        } finally {
            // Close the stream and ignore exceptions.
            if (responseStream != null) {
                // The stream is closed here whether parsing succeeds or fails, so callers must not
                // reuse it.
                try { responseStream.close(); } catch (Exception e) { /* swallow this error */ }
            }
        }

        return configMap;
    }

    /**
     * Parses the element found at the current position and extracts all the
     * internal endpoint symbols and values.
     *
     * @param parser XmlPullParser whose position representing an 'endpoints' tag.
     * @return A map of internal endpoint values by name.
     */
    private Map<String, String> parseEndpoints(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        Map<String, String> endpoints = new HashMap<String, String>();

        parser.require(XmlPullParser.START_TAG, null, "endpoints");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Keyed by element name. A repeated name keeps the last value.
            endpoints.put(name, readXmlTextNoFail(parser));
        }

        return endpoints;
    }

    /**
     * Parses the apis element found at the current position and extracts the
     * external sign-in URL of the highest supported api version.
     *
     * @param parser XmlPullParser whose position representing an 'apis' tag.
     * @return A map of the external sign-in URL and its api version.
     */
    private Map<String, String> parseApis(XmlPullParser parser)
            throws XmlPullParserException, IOException, ConfigParserException {
        Map<String, String> endpoints = new HashMap<String, String>();
        String externalSignInUrl = null;

        // Zero is below any accepted version, so the first valid api always replaces it.
        int currentSupportedVersion = 0;

        parser.require(XmlPullParser.START_TAG, null, "apis");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            // Picks the highest version in range regardless of order. Versions 1, 3, 2 select 2,
            // because 3 is above the maximum. A repeated version keeps its first element.
            if (name.equals("api")) {
                // Attempt to parse the version number that appears in the api element.
                String elementVersion = parser.getAttributeValue(null, "version");
                int elementVersionNumber = -1;
                try {
                    // A missing or non-numeric version leaves -1, which the minimum check below
                    // rejects.
                    elementVersionNumber = Integer.parseInt(elementVersion);
                } catch (NumberFormatException e) {
                    DpsLog.w(DpsLogCategory.CONFIG,
                            "Unable to interpret API version of: %s", elementVersion);
                }

                // Make sure we're able to support this version.
                if (_minimumSupportedApiVersion > elementVersionNumber) {
                    DpsLog.w(DpsLogCategory.CONFIG,
                            "Received unsupported API version of: %s", elementVersion);
                    skipTag(parser);
                    continue;

                } else if ((elementVersionNumber <= currentSupportedVersion) ||
                        (elementVersionNumber > _maximumSupportedApiVersion)) {
                    // If we are currently holding a higher number than the one found now,
                    // skip the tag.
                    skipTag(parser);
                    continue;
                }

                // Update our current supported version number so we don't skip ahead
                // to a lower element.
                currentSupportedVersion = elementVersionNumber;

                // Parse this API and pull out the service auth URL.
                externalSignInUrl = parseApi(parser);

            } else {
                DpsLog.e(DpsLogCategory.CONFIG,
                        "Skipping unexpected start tag [%s] while parsing apis.", name);
                skipTag(parser);
            }
        }

        // When no usable api is found the map stays empty. The version key is only written
        // together with the URL.
        if (!Strings.isNullOrEmpty(externalSignInUrl)) {
            endpoints.put("external_signin", externalSignInUrl);
            endpoints.put("external_signin_version",
                    Integer.toString(currentSupportedVersion));
        } else {
            DpsLog.e(DpsLogCategory.CONFIG,
                    "Parsed apis element but was unable to retrieve a serviceAuthUrl.");
        }

        return endpoints;
    }

    /**
     * Parses a single 'api' element found in the 'apis' element.
     *
     * @param parser XmlPullParser whose position representing an 'api' tag.
     * @return The service auth URL of this api.
     */
    private static String parseApi(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        String serviceHost = null;
        String servicePath = null;
        String serviceAuthUrl = null;

        // Returns serviceAuthURL when it is non-empty. Otherwise, if a host exists, returns the
        // host joined with the path, using an empty path when none was given. Failing both,
        // returns serviceAuthURL as read, which may be null or empty.
        parser.require(XmlPullParser.START_TAG, null, "api");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            // Child order doesn't matter; each field takes the last matching element.
            String name = parser.getName();

            // serviceAuthUrl appears to be an optional element, so we'll prefer it.
            if (name.equals("serviceHost")) {
                serviceHost = readXmlTextNoFail(parser);

            } else if (name.equals("servicePath")) {
                servicePath = readXmlTextNoFail(parser);

            } else if (name.equals("serviceAuthURL")) {
                serviceAuthUrl = readXmlTextNoFail(parser);

            } else {
                DpsLog.e(DpsLogCategory.CONFIG,
                        "Skipping unexpected start tag [%s] while parsing apis.", name);
                skipTag(parser);
            }
        }

        // Return the serviceAuthUrl if it was non-null and not empty. Otherwise, combine
        // path parts.
        return Strings.isNullOrEmpty(serviceAuthUrl) && !Strings.isNullOrEmpty(serviceHost)
                ? UriUtils.combinePathParts(serviceHost, Strings.nullToEmpty(servicePath))
                : serviceAuthUrl;
    }
}
