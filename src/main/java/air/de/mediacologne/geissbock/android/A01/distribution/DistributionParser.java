/*
 * Turns distribution-server responses into folio descriptors, entitlement responses and a
 * download-allowed flag, reading each stream with a pull parser from BaseXmlParser. Every public
 * method closes its stream in a finally block, even when parsing throws. readFolio does the shared
 * work: it reads a folio's attributes, then walks its nested elements up to the folio end tag,
 * collecting sections and articles. The small attribute helpers return null for missing
 * attributes. Non-numeric integers throw NumberFormatException, while unreadable dates are logged
 * and stored as null.
 */
package air.de.mediacologne.geissbock.android.A01.distribution;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.SupportedOrientations;
import air.de.mediacologne.geissbock.android.A01.foliomodel.TargetDimension;
import air.de.mediacologne.geissbock.android.A01.model.DistributionState;
import air.de.mediacologne.geissbock.android.A01.model.vo.ArticleDescriptor;
import air.de.mediacologne.geissbock.android.A01.model.vo.DownloadPriority;
import air.de.mediacologne.geissbock.android.A01.model.vo.FolioDescriptor;
import air.de.mediacologne.geissbock.android.A01.model.vo.SectionDescriptor;
import air.de.mediacologne.geissbock.android.A01.utils.BaseXmlParser;
import air.de.mediacologne.geissbock.android.A01.utils.Version;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the distribution server's XML (stubs/server/samples/FORMAT.md): a {@code <folio>} element
 * carries the FolioDescriptor fields as attributes, a manifest adds its sections and articles.
 */
@Singleton
public class DistributionParser extends BaseXmlParser
{
	/**
	 * Holds no fields, and a new parser is made for every call, so the single shared instance
	 * keeps no parse state between calls.
	 */
	@Inject
	public DistributionParser()
	{
	}

	/** {@code <folios><folio .../>...</folios>} */
	public List<FolioDescriptor> parseFolios(InputStream input) throws IOException, XmlPullParserException
	{
		List<FolioDescriptor> descriptors = new ArrayList<FolioDescriptor>();
		try
		{
			XmlPullParser parser = createParser(input);
			// Walks every event, so a folio element is picked up at any depth. Because readFolio
			// moves the parser to the folio's end tag, the folio's sections and articles are not
			// seen again by this loop.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
			{
				if (event == XmlPullParser.START_TAG && parser.getName().equals("folio"))
				{
					descriptors.add(readFolio(parser));
				}
			}
		}
		finally
		{
			// The stream is closed here even on failure, so callers must not read it afterwards.
			input.close();
		}
		return descriptors;
	}

	/** A folio's metadata or manifest: {@code <folio ...>[<sections/><articles/>]</folio>}. */
	public FolioDescriptor parseFolio(InputStream input) throws IOException, XmlPullParserException
	{
		List<FolioDescriptor> descriptors = parseFolios(input);
		// Returns null when the response has no folio element. Any extra folios are parsed and
		// then dropped.
		return descriptors.isEmpty() ? null : descriptors.get(0);
	}

	/** {@code <entitlement nonce="..."><folio .../></entitlement>} */
	public EntitlementVerificationResponse parseEntitlementVerification(InputStream input) throws IOException, XmlPullParserException
	{
		EntitlementVerificationResponse response = new EntitlementVerificationResponse();
		try
		{
			XmlPullParser parser = createParser(input);
			// Moves to the root element, and require throws XmlPullParserException unless it is an
			// entitlement start tag.
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "entitlement");
			// Null when the attribute is absent.
			response.downloadCompleteNonce = parser.getAttributeValue(null, "nonce");
			// If several folio elements appear, the last one read is kept. If there are none,
			// folioDescriptor stays unset.
			while (parser.next() != XmlPullParser.END_DOCUMENT)
			{
				if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("folio"))
				{
					response.folioDescriptor = readFolio(parser);
				}
			}
		}
		finally
		{
			input.close();
		}
		return response;
	}

	/** {@code <result allowed="true|false" .../>} */
	public boolean parseDownloadAllowed(InputStream input) throws IOException, XmlPullParserException
	{
		try
		{
			XmlPullParser parser = createParser(input);
			parser.nextTag();
			// Reads the attribute from the first element without checking its name.
			return convertToBoolean(parser.getAttributeValue(null, "allowed"));
		}
		finally
		{
			input.close();
		}
	}

	/**
	 * Reads the folio element at the parser's position, with its sections and articles, and leaves
	 * the parser on its end tag.
	 */
	private FolioDescriptor readFolio(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		FolioDescriptor folio = new FolioDescriptor();
		folio.id = parser.getAttributeValue(null, "id");
		folio.productId = parser.getAttributeValue(null, "productId");
		folio.issueId = parser.getAttributeValue(null, "issueId");
		folio.subpath = parser.getAttributeValue(null, "subpath");
		// A missing attribute gives null rather than false, so "not given" can be told apart from
		// "false".
		folio.isFree = bool(parser, "isFree");
		folio.serverVersion = integer(parser, "serverVersion");
		String size = parser.getAttributeValue(null, "downloadSize");
		// Long.valueOf throws NumberFormatException if the size is not a whole number, and the
		// stream is still closed by the caller's finally block.
		folio.downloadSize = size == null ? null : Long.valueOf(size);
		folio.formatVersion = version(parser, "formatVersion");
		folio.targetViewerVersion = version(parser, "targetViewerVersion");
		String orientation = parser.getAttributeValue(null, "orientation");
		folio.orientation = orientation == null ? null : SupportedOrientations.fromString(orientation);
		folio.isRightBinding = bool(parser, "isRightBinding");
		String dimensions = parser.getAttributeValue(null, "targetDimensions");
		folio.targetDimensions = dimensions == null ? null : TargetDimension.fromString(dimensions);
		folio.magazineTitle = parser.getAttributeValue(null, "magazineTitle");
		folio.folioNumber = parser.getAttributeValue(null, "folioNumber");
		folio.description = parser.getAttributeValue(null, "description");
		folio.filter = parser.getAttributeValue(null, "filter");
		folio.date = date(parser, "date");
		folio.coverDate = date(parser, "coverDate");
		folio.lastUpdated = date(parser, "lastUpdated");
		folio.hasSections = bool(parser, "hasSections");
		String state = parser.getAttributeValue(null, "distributionState");
		folio.distributionState = state == null ? null : DistributionState.fromString(state);
		folio.portraitPreviewVersion = integer(parser, "portraitPreviewVersion");
		folio.landscapePreviewVersion = integer(parser, "landscapePreviewVersion");
		// Unlike the other flags, this value is passed straight to convertToBoolean rather than
		// turned into null when absent.
		folio.updateOnly = convertToBoolean(parser.getAttributeValue(null, "updateOnly"));

		// Loops until the end tag named folio. Text and end tags of other elements are skipped,
		// start tags other than section and article are ignored, and a section is built from its
		// attributes only.
		while (parser.next() != XmlPullParser.END_TAG || !parser.getName().equals("folio"))
		{
			if (parser.getEventType() != XmlPullParser.START_TAG)
			{
				continue;
			}
			if (parser.getName().equals("section"))
			{
				SectionDescriptor section = new SectionDescriptor();
				section.name = parser.getAttributeValue(null, "name");
				section.serverVersion = integer(parser, "serverVersion");
				folio.sectionDescriptors.add(section);
			}
			else if (parser.getName().equals("article"))
			{
				// readArticle reads only attributes and does not move the parser, so the loop
				// carries on from the article's start tag.
				folio.articleDescriptors.add(readArticle(parser));
			}
		}
		return folio;
	}

	private ArticleDescriptor readArticle(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		ArticleDescriptor article = new ArticleDescriptor();
		article.id = parser.getAttributeValue(null, "id");
		article.index = integer(parser, "index");
		article.serverId = parser.getAttributeValue(null, "serverId");
		article.serverVersion = integer(parser, "serverVersion");
		String size = parser.getAttributeValue(null, "downloadSize");
		article.downloadSize = size == null ? null : Long.valueOf(size);
		size = parser.getAttributeValue(null, "uncompressedSize");
		article.uncompressedSize = size == null ? null : Long.valueOf(size);
		article.md5 = parser.getAttributeValue(null, "md5");
		article.section = parser.getAttributeValue(null, "section");
		// Passed on without a null check, so a missing priority is left for
		// DownloadPriority.fromString to handle.
		article.downloadPriority = DownloadPriority.fromString(parser.getAttributeValue(null, "downloadPriority"));
		article.title = parser.getAttributeValue(null, "title");
		article.description = parser.getAttributeValue(null, "description");
		article.author = parser.getAttributeValue(null, "author");
		article.kicker = parser.getAttributeValue(null, "kicker");
		article.isAdvertisement = bool(parser, "isAdvertisement");
		article.hideFromToc = bool(parser, "hideFromToc");
		article.isTrustedContent = bool(parser, "isTrustedContent");
		String orientations = parser.getAttributeValue(null, "orientations");
		article.orientations = orientations == null ? null : SupportedOrientations.fromString(orientations);
		String dimensions = parser.getAttributeValue(null, "targetDimensions");
		article.targetDimensions = dimensions == null ? null : TargetDimension.fromString(dimensions);
		article.formatVersion = version(parser, "formatVersion");
		article.lastUpdated = date(parser, "lastUpdated");
		return article;
	}

	private static Boolean bool(XmlPullParser parser, String name)
	{
		String value = parser.getAttributeValue(null, name);
		return value == null ? null : Boolean.valueOf(convertToBoolean(value));
	}

	private static Integer integer(XmlPullParser parser, String name)
	{
		String value = parser.getAttributeValue(null, name);
		// For example, "12" gives 12, while "" or "abc" throws NumberFormatException.
		return value == null ? null : Integer.valueOf(value);
	}

	private static Version version(XmlPullParser parser, String name)
	{
		String value = parser.getAttributeValue(null, name);
		return value == null ? null : Version.fromString(value);
	}

	private static java.util.Date date(XmlPullParser parser, String name)
	{
		try
		{
			// A ParseException does not stop the parse. It is logged with the attribute name and
			// raw value, and the date becomes null.
			return parseDateString(parser.getAttributeValue(null, name));
		}
		catch (ParseException e)
		{
			DpsLog.w(DpsLogCategory.DISTRIBUTION, "Unreadable %s date: %s", name, parser.getAttributeValue(null, name));
			return null;
		}
	}
}
