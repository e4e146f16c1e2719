/*
 * Static helpers for XmlPullParser-based parsers: building a parser, reading element text,
 * skipping subtrees, and converting text to int, long, boolean or Date. Dates are parsed through
 * one shared SimpleDateFormat, which is reached only through a synchronized method.
 */
package air.de.mediacologne.geissbock.android.A01.utils;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BaseXmlParser {
	/**
	 * Predefined dateparser
	 */
	private static final DateFormat _dateParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US) {
		@Override
		public Date parse(String dateString, ParsePosition position) {
			// A trailing Z is rewritten to GMT so the zone pattern accepts it. For example, a
			// value ending "10:00:00Z" becomes one ending "10:00:00GMT".
			if (dateString.endsWith("Z")) {
				dateString = dateString.substring(0, dateString.length() - 1) + "GMT";
				return super.parse(dateString, position);
			}
			else {
				// Removes the colon from a trailing two-digit offset, so "+02:00" at the end
				// becomes "+0200", the form that Z parses.
				String cleanDate = dateString.replaceFirst(":(?=[0-9]{2}$)", "");
				return super.parse(cleanDate, position);
			}
		}
	};

	/**
	 * Namespace processing is off, so tag names keep any prefix. The null encoding lets the parser
	 * detect it from the stream.
	 */
	protected static XmlPullParser createParser(InputStream inputStream) throws XmlPullParserException {
		XmlPullParser parser = PullParserFactory.getInstance().buildParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(inputStream, null);
		return parser;
	}

    /*
     * Reads xmlText of parsers starttag
     */
    protected static String readXmlText(XmlPullParser parser) throws XmlPullParserException, IOException {
		String result = null;
		// Consumes one event. For text it returns the text and moves on to the next tag.
		// Otherwise, as with an empty element, it returns null and leaves the parser on that
		// event.
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}
		return result;
	}

    /* returns empty string instead of null */
    protected static String readXmlTextNoFail(XmlPullParser parser) throws XmlPullParserException, IOException {
        String result = readXmlText(parser);
        return result == null ? "" : result;
    }

	/**
	 * Missing text gives 0, and non-numeric text throws NumberFormatException.
	 */
	protected static int readTextAsInt(XmlPullParser parser) throws XmlPullParserException, IOException {
		return convertToInt(readXmlText(parser));
	}

    protected static boolean readTextAsBoolean(XmlPullParser parser) throws XmlPullParserException, IOException {
        return convertToBoolean(readXmlText(parser));
    }

	protected static boolean readTextAsBoolean(XmlPullParser parser, boolean defValue) throws XmlPullParserException, IOException {
		return convertToBoolean(readXmlText(parser), defValue);
	}

    /* Skips tags recursively (skip a tag by skipping all tags nested within) */
	protected static void skipTag(XmlPullParser parser) throws XmlPullParserException, IOException {
		// Must start on a START_TAG. For example, <a><b/></a> goes 1, then 2 at b, 1 after b, and
		// 0 at the end of a, where it stops.
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.START_TAG:
				depth++;
				break;
			case XmlPullParser.END_TAG:
				depth--;
				break;
			}
		}
	}

	public static long convertToLong(String string, long defaultValue) {
		return string != null ? Long.parseLong(string) : defaultValue;
	}
    
	public static int convertToInt(String string, int defaultValue) {
		return string != null ? Integer.parseInt(string) : defaultValue;
	}

	public static int convertToInt(String string) {
		return convertToInt(string, 0);
	}

	public static boolean convertToBoolean(String string) {
		return convertToBoolean(string, false);
	}

	public static boolean convertToBoolean(String string, boolean defaultValue) {
		// Only the exact lowercase "true" counts as true, so "TRUE" or "1" give false.
		return string != null ? string.equals("true") : defaultValue;
	} 

	public static synchronized Date parseDateString(String string) throws ParseException {
		// Null or empty input gives null rather than a ParseException. Synchronized: parsers on
		// several threads share the one SimpleDateFormat, which is not thread-safe.
		if (string != null && !string.isEmpty()) {
			return _dateParser.parse(string);
		}
		return null;
	}
}
