package air.de.mediacologne.geissbock.android.A01.configuration;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.TargetDimension;
import air.de.mediacologne.geissbock.android.A01.utils.BaseXmlParser;

import android.content.Context;
import android.content.res.Resources;

import com.google.common.base.Strings;
import com.google.common.primitives.Ints;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads settings directly from the application-settings.xml resource.
 */
@Singleton
class LocalSettingsReader {

    @Inject
    public LocalSettingsReader(Context context) {
        _context = context;
    }

    private Context _context;

    /**
     * Returns the settings found in our custom application-settings.xml file.
     */
    public Map<String, Object> getSettings() {
        // Returned even when reading fails. A missing resource or a parse error leaves it empty,
        // or holding only what was read before the error.
        Map<String, Object> settingsMap = new HashMap<String, Object>();

        try {
            // Raw resource holding application-settings.xml.
            InputStream stream =
                    _context.getResources().openRawResource(2131034112);

            AppSettingsXmlParser.parseAppSettingsXml(stream, settingsMap);

        } catch (Resources.NotFoundException e) {
            DpsLog.e(DpsLogCategory.SETTINGS,
                    "Failed to find the application-settings.xml file", e);

        } catch (XmlPullParserException e) {
            DpsLog.e(DpsLogCategory.SETTINGS,
                    "Failed to parse the application-settings.xml file", e);

        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.SETTINGS,
                    "Failed to parse the application-settings.xml file", e);
        }

        return settingsMap;
    }

    /**
     * XML parser for the application-settings.xml file.
     */
    private static class AppSettingsXmlParser extends BaseXmlParser {

        /**
         * Reads settings values from the given stream.
         *
         * @param responseStream Stream to read settings values from.
         * @param outputSettings Output settings that we will be writing values to.
         */
        public static void parseAppSettingsXml(
                InputStream responseStream, Map<String, Object> outputSettings)
                throws XmlPullParserException, IOException {

            XmlPullParser parser = createParser(responseStream);
            parser.nextTag();

            try {
                int eventType = parser.getEventType();
                // The Settings element is stepped into, Android is processed, and every other tag
                // is skipped whole. The loop stops at the first end tag at this level.
                while (eventType != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        eventType = parser.next();
                        continue;
                    }

                    String name = parser.getName();
                    if (!"Settings".equals(name)) {
                        // Process Android tags in this file and skip everything else.
                        if ("Android".equals(name)) {
                            processAndroidTag(parser, outputSettings);
                        } else {
                            skipTag(parser);
                        }
                    }

                    eventType = parser.next();
                }
            } finally {
                // Close the stream and ignore exceptions.
                if (responseStream != null) {
                    try { responseStream.close(); } catch (Exception e) { /* swallow this error */ }
                }
            }
        }

        /**
         * Processes all the settings values found within the Android/ tag.
         *
         * @param parser Stream to read settings values from.
         * @param outputSettings Output settings that we will be writing values to.
         */
        private static void processAndroidTag(
                XmlPullParser parser, Map<String, Object> outputSettings)
                throws XmlPullParserException, IOException {
            // Moves past the Android start tag so processSubTag begins inside it. Keys are built
            // relative to Android, so Android itself is never part of a key.
            parser.next();
            processSubTag(parser, outputSettings, "");
        }

        /**
         * Processes all the settings values found within the given parent structure.
         *
         * @param parser Stream to read settings values from.
         * @param outputSettings Output settings that we will be writing values to.
         * @param parentSettings The context we are currently inside of in the XML.
         */
        private static void processSubTag(
                XmlPullParser parser, Map<String, Object> outputSettings, String parentSettings)
                throws XmlPullParserException, IOException {
            int eventType = parser.getEventType();
            // Ends at the closing tag of the parent element.
            while (eventType != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    eventType = parser.next();
                    continue;
                }

                String localName = parser.getName();

                // The parent path ends in '/', hence startsWith. A Rendition element is still read
                // for text below as well.
                if (parentSettings.startsWith("SupportedRenditions")
                    && localName.equals("Rendition")) {
                    // All renditions are kept in one group: each one becomes a TargetDimension
                    // holding both edges and is added to that group.
                    processRenditionTag(parser, outputSettings);
                }

                String value = readXmlTextNoFail(parser).trim();

                // Record the marketplace vendor by its element name.
                if (parentSettings.startsWith("Marketplace") && (
                    localName.equals("GooglePlay") ||
                    localName.equals("Amazon") ||
                    localName.equals("Samsung"))) {
                    // The vendor's element name becomes the value, e.g. Marketplace > Amazon
                    // stores "Marketplace" = "Amazon". A later vendor element overwrites an
                    // earlier one.
                    outputSettings.put("Marketplace", localName);
                }

                // Keys are the element path joined by '/'. For example, Android > Foo > Bar
                // holding "x" stores "Foo/Bar" = "x". An element with no text is treated as a
                // group, and its children are read under its path.
                if (!Strings.isNullOrEmpty(value)) {
                    outputSettings.put(parentSettings.concat(localName), value);
                } else {
                    processSubTag(parser, outputSettings, parentSettings.concat(localName + "/"));
                }

                eventType = parser.next();
            }
        }

        /**
         * Processes the next rendition and adds it as a list item to the SupportedRenditions key.
         *
         * @param parser Stream to read settings values from.
         * @param outputSettings Output settings that we will be writing values to.
         */
        private static void processRenditionTag(
            XmlPullParser parser, Map<String, Object> outputSettings) {
            String shortEdgeString = parser.getAttributeValue(null, "ShortEdge");
            String longEdgeString = parser.getAttributeValue(null, "LongEdge");

            // Both attributes are required. A rendition missing either one adds nothing.
            if (shortEdgeString != null && longEdgeString != null) {
                Integer shortEdge = Ints.tryParse(shortEdgeString);
                Integer longEdge = Ints.tryParse(longEdgeString);

                if (shortEdge != null && longEdge != null) {
                    // SupportedRenditions is the only key holding a collection; every other value
                    // is a String, which is why the map is typed to Object.
                    @SuppressWarnings("unchecked")
                    Collection<TargetDimension> renditions =
                        (Collection<TargetDimension>)outputSettings.get("SupportedRenditions");
                    // The list is created on the first valid rendition, so the key is absent when
                    // none parse.
                    if (renditions == null) {
                        renditions = new ArrayList<TargetDimension>();
                        outputSettings.put("SupportedRenditions", renditions);
                    }

                    try {
                        // TargetDimension takes the long edge first: ShortEdge=600 with
                        // LongEdge=1024 becomes TargetDimension(1024, 600). A pair it rejects is
                        // logged and dropped.
                        renditions.add(new TargetDimension(longEdge, shortEdge));
                    } catch (IllegalArgumentException e) {
                        DpsLog.e(DpsLogCategory.SETTINGS, e);
                    }
                }
                // Note that when either of the ...Edge attributes is not a number, we fall
                // through and leave the settings untouched.
            }
        }
    }
}
