package air.de.mediacologne.geissbock.android.A01.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Provides a way to obtain an {@link XmlPullParser} instance.
 */
public class PullParserFactory {

  /**
   * Created lazily under the class lock in getInstance.
   */
  private static PullParserFactory _instance = null;

  public static synchronized PullParserFactory getInstance() {
    if (_instance == null) {
      _instance = new PullParserFactory();
    }
    return _instance;
  }

  private XmlPullParserFactory _factory = null;

  /**
   * The checked exception is rethrown unchecked, so getInstance declares none. This factory is
   * created even when the Android parser works.
   */
  private PullParserFactory() {
    try {
      _factory = XmlPullParserFactory.newInstance();
    } catch (XmlPullParserException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Build an {@link XmlPullParser}. Attempts to use {@link Xml#newPullParser()} first, but if
   * that returns null or throws an {@link AssertionError} uses the XmlPullParserFactory.
   *
   * @return XmlPullParser instance
   */
  public XmlPullParser buildParser() {
    XmlPullParser parser = null;
    try {
      // try to use Android XmlPullParser first
      parser = Xml.newPullParser();
    } catch (AssertionError e) {
      // fall back to the factory below
    }
    // use the standard library XmlPullParserFactory if Android Xml.newPullParser() failed
    if (parser == null) {
      try {
        // Each call returns a separate parser, so callers never share parser state.
        parser = _factory.newPullParser();
      } catch (XmlPullParserException e) {
        throw new RuntimeException(e);
      }
    }
    return parser;
  }

}
