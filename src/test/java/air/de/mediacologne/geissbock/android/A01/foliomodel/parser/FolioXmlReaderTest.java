/*
 * Parses the sample folio's top-level and article manifests from disk, and small article manifests
 * built in memory, with the app's FolioXmlReader. read joins HEAD, the given content and TAIL into
 * one article with fixed metadata, fills in its version and layout, and parses it with a fixed
 * root folder and the given binding side. The tests check tile bounds for horizontal, vertical and
 * right-bound layouts and how a paginated PDF is split. They also check how overlays are converted
 * and placed on the tile where they start, and that an old version, an unknown overlay type or an
 * asset with no content rendition is refused with a FolioReaderException.
 */
package air.de.mediacologne.geissbock.android.A01.foliomodel.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.foliomodel.ButtonOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.ChangeStateOverlayAction;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Dimension;
import air.de.mediacologne.geissbock.android.A01.foliomodel.HtmlAsset;
import air.de.mediacologne.geissbock.android.A01.foliomodel.HyperlinkOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.LayoutType;
import air.de.mediacologne.geissbock.android.A01.foliomodel.MultiStateOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.NextStateOverlayAction;
import air.de.mediacologne.geissbock.android.A01.foliomodel.OnEventOverlayBinding;
import air.de.mediacologne.geissbock.android.A01.foliomodel.OverlayActionGroup;
import air.de.mediacologne.geissbock.android.A01.foliomodel.PdfAsset;
import air.de.mediacologne.geissbock.android.A01.foliomodel.RasterAsset;
import air.de.mediacologne.geissbock.android.A01.foliomodel.ScrollableFrameOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.SupportedOrientations;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Tile;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.model.vo.ArticleDescriptor;

import android.graphics.Rect;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The folio and article manifests of stubs/server/samples (FORMAT.md) read through the app's
 * FolioXmlReader, and the rules the reader applies to what it reads.
 */
@RunWith(RobolectricTestRunner.class)
public class FolioXmlReaderTest
{
	/**
	 * Absolute, so File comparisons with the reader's results do not depend on relative paths.
	 */
	static final File SAMPLE = new File("stubs/server/samples/sample-free").getAbsoluteFile();

	private FolioXmlReader _reader;

	@Before
	public void setUp()
	{
		_reader = MainApplication.getApplication().getApplicationGraph().get(FolioXmlReader.class);
	}

	@Test
	public void readsTheSampleFolioWithItsArticlesInOrder() throws Exception
	{
		Folio folio;
		try (InputStream in = new FileInputStream(new File(SAMPLE, "Folio.xml")))
		{
			// The folder's file URI is the base that article roots are resolved against.
			folio = _reader.readTopLevelFolioXml(in, Uri.fromFile(SAMPLE));
		}
		assertEquals("sample-free", folio.getId());
		assertEquals("Geissbock", folio.getMagazineTitle());
		assertEquals(SupportedOrientations.PORTRAIT_ONLY, folio.getSupportedOrientations());
		assertFalse(folio.isRightBinding());
		assertEquals(5, folio.getArticles().size());
		Article first = folio.getArticles().get(0);
		assertEquals("article-1", first.getId());
		assertEquals("Cover", first.getTitle());
		// Each article's root is the folder named by its id inside the folio folder.
		assertEquals(new File(SAMPLE, "article-1"), first.getRoot());
		assertEquals("article-3", folio.getArticles().get(2).getId());
	}

	@Test
	public void readsTheSampleArticleIntoTilesOfItsPages() throws Exception
	{
		File root = new File(SAMPLE, "article-1");
		ArticleDescriptor article;
		try (InputStream in = new FileInputStream(new File(root, "Folio.xml")))
		{
			article = _reader.readArticleFolioXml(in, root, false);
		}
		assertEquals("Cover", article.title);
		assertEquals(SupportedOrientations.PORTRAIT_ONLY, article.orientations);
		assertEquals(LayoutType.HORIZONTAL, article.portraitLayoutPolicy);
		assertEquals("thumb.png", article.tocThumbnail);
		assertEquals(Integer.valueOf(2), article.portraitPages);
		assertEquals(Integer.valueOf(0), article.landscapePages);
		Tile second = article.portraitTiles.get(1);
		assertTrue(second.content instanceof RasterAsset);
		assertEquals(new File(root, "page-2.png").getPath(), second.content.uri.getPath());
		// Pages sit side by side in a horizontal layout, so the second 768x1024 page starts at x =
		// 768.
		assertEquals(new Rect(768, 0, 1536, 1024), second.bounds);
		assertEquals(new File(root, "thumb.png").getPath(), second.browseThumbnail.uri.getPath());
	}

	/**
	 * The two %s are filled with the version and the layout; every article read here is 1024x768
	 * and hidden from the table of contents.
	 */
	private static final String HEAD = "<folio version=\"%s\" id=\"a\" orientation=\"always\">"
			+ "<metadata><title>T</title><hideFromToc>true</hideFromToc></metadata>"
			+ "<targetDimensions><targetDimension wideDimension=\"1024\" narrowDimension=\"768\"/></targetDimensions>"
			+ "<contentStacks><contentStack id=\"a\" layout=\"%s\"><content>";
	private static final String TAIL = "</content></contentStack></contentStacks></folio>";

	private ArticleDescriptor read(String version, String layout, String content, boolean isRightBinding) throws FolioReaderException
	{
		String xml = String.format(HEAD, version, layout) + content + TAIL;
		// The root "/folio/a" is the base that asset sources in the content resolve against.
		return _reader.readArticleFolioXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), new File("/folio/a"), isRightBinding);
	}

	private static String raster(String source)
	{
		// A content rendition of one 768x1024 page.
		return "<asset><assetRendition role=\"content\" type=\"raster\" source=\"" + source + "\" width=\"768\" height=\"1024\"/></asset>";
	}

	@Test
	public void rightBindingLaysAHorizontalArticleOutFromTheRight() throws Exception
	{
		ArticleDescriptor article = read("1.7.0", "horizontal", "<assets>" + raster("1.png") + raster("2.png") + "</assets>", true);
		assertEquals(0, article.portraitTiles.get(0).index);
		// With right binding, tile 0 keeps index 0 but takes the right slot (768 to 1536) and the
		// second page goes to the left.
		assertEquals(new Rect(768, 0, 1536, 1024), article.portraitTiles.get(0).bounds);
		assertEquals(new Rect(0, 0, 768, 1024), article.portraitTiles.get(1).bounds);
		assertTrue(article.hideFromToc);
	}

	@Test
	public void aPaginatedPdfGivesOneTilePerPageAndWebContentAnHtmlTile() throws Exception
	{
		ArticleDescriptor article = read("1.7.0", "vertical",
				"<assets><asset><assetRendition role=\"content\" type=\"PDF\" source=\"doc.pdf\" width=\"768\" height=\"3072\" paginated=\"true\"/></asset>"
				+ "<asset><assetRendition role=\"content\" type=\"web\" source=\"index.html\" width=\"768\" height=\"1024\"/></asset></assets>", false);
		// 3072 / 1024 = three PDF pages, plus one tile for the web asset, gives four tiles.
		assertEquals(4, article.portraitTiles.size());
		PdfAsset third = (PdfAsset) article.portraitTiles.get(2).content;
		// Tile index 2 holds page 3, so pageIndex counts from 1 while tile indexes count from 0.
		assertEquals(3, third.pageIndex);
		assertEquals(768, third.size.width);
		assertEquals(1024, third.size.height);
		// Stacked vertically, the third page starts at y = 2 x 1024 = 2048.
		assertEquals(new Rect(0, 2048, 768, 3072), article.portraitTiles.get(2).bounds);
		assertTrue(article.portraitTiles.get(3).content instanceof HtmlAsset);
	}

	@Test
	public void overlaysAreConvertedAndGoToTheTileTheyStartOn() throws Exception
	{
		ArticleDescriptor article = read("1.7.0", "horizontal", "<assets>" + raster("1.png") + raster("2.png") + "</assets>"
				+ "<overlays>"
				+ "<overlay id=\"link\" type=\"hyperlink\" url=\"navto://b\" x=\"800\" y=\"10\" width=\"100\" height=\"40\"/>"
				+ "<overlay id=\"show\" type=\"slideshow\" x=\"10\" y=\"10\" width=\"200\" height=\"100\" tapEnabled=\"true\" loopCount=\"0\" crossFadeImages=\"false\">"
				+ "<image id=\"one\" source=\"s1.png\" width=\"200\" height=\"100\"/><image id=\"two\" source=\"s2.png\"/></overlay>"
				+ "<overlay id=\"box\" type=\"container\" layout=\"snap\" x=\"10\" y=\"200\" width=\"300\" height=\"300\">"
				+ "<children><overlay id=\"in\" type=\"hyperlink\" url=\"http://localhost/\" x=\"0\" y=\"0\" width=\"10\" height=\"10\"/></children>"
				+ "<state id=\"on\"><member id=\"in\"/></state><state id=\"off\"/>"
				+ "<event type=\"horizontalSwipe\" handler=\"changeState\"/></overlay>"
				+ "<overlay id=\"frame\" type=\"container\" x=\"10\" y=\"600\" width=\"300\" height=\"100\">"
				+ "<event type=\"verticalSwipe\" handler=\"scroll\"/></overlay>"
				+ "<overlay id=\"pano\" type=\"panorama\" x=\"0\" y=\"0\" width=\"10\" height=\"10\"/>"
				+ "<overlay id=\"next\" type=\"button\" x=\"900\" y=\"10\" width=\"100\" height=\"40\" upSource=\"up.png\">"
				+ "<binding event=\"click\"><action type=\"nextState\" target=\"show\" stopAtEnd=\"true\"/>"
				+ "<action type=\"changeState\" target=\"box\" state=\"off\"/></binding></overlay>"
				+ "</overlays>", false);
		Tile first = article.portraitTiles.get(0);
		Tile second = article.portraitTiles.get(1);
		// The six overlays split 3 + 2: link (x 800) and next (x 900) start on the second page
		// (768 to 1536), the slideshow, box and frame start on the first, and the panorama adds
		// nothing to either tile.
		assertEquals(3, first.overlays.size());
		assertEquals(2, second.overlays.size());
		assertEquals(Uri.parse("navto://b"), ((HyperlinkOverlay) second.overlays.get(0)).uri);
		ButtonOverlay button = (ButtonOverlay) second.overlays.get(1);
		// The button's up image has no size of its own, so it takes the overlay's 100x40.
		assertEquals(new Dimension(100, 40), button.portraitNormalAsset.size);
		// Two actions in one binding come back as one group, in document order.
		OverlayActionGroup actions = (OverlayActionGroup) ((OnEventOverlayBinding) button.bindings.get(0)).action;
		assertEquals("show", ((NextStateOverlayAction) actions.actions.get(0)).target);
		assertEquals("off", ((ChangeStateOverlayAction) actions.actions.get(1)).state);

		MultiStateOverlay slideshow = (MultiStateOverlay) first.overlays.get(0);
		assertEquals("one", slideshow.defaultState.id);
		assertEquals(2, slideshow.states.size());
		// This overlay's loopCount 0 and crossFadeImages false are expected to read as no circular
		// view and a zero transition.
		assertFalse(slideshow.circularViewEnabled);
		assertEquals(0, slideshow.stateTransitionDuration);
		// Image "two" gives no size, so it fills the slideshow's 200x100 from its own origin.
		assertEquals(new Rect(0, 0, 200, 100), slideshow.states.get("two").portraitChildren.get(0).portraitBounds);
		// tapEnabled turns into a CLICK binding whose next-state action keeps stopAtEnd.
		OnEventOverlayBinding tap = (OnEventOverlayBinding) slideshow.bindings.get(0);
		assertEquals(OnEventOverlayBinding.Type.CLICK, tap.type);
		assertTrue(((NextStateOverlayAction) tap.action).stopAtEnd);

		MultiStateOverlay box = (MultiStateOverlay) first.overlays.get(1);
		assertEquals(MultiStateOverlay.SwipeBehavior.HORIZONTAL, box.swipeBehavior);
		assertEquals("in", box.states.get("on").portraitChildren.get(0).id);
		assertTrue(box.states.get("off").portraitChildren.isEmpty());
		// x, y, width and height 10, 200, 300, 300 become the edges 10, 200, 310, 500.
		assertEquals(new Rect(10, 200, 310, 500), box.portraitBounds);
		// Only portrait bounds are set; landscape bounds stay null.
		assertNull(box.landscapeBounds);

		ScrollableFrameOverlay frame = (ScrollableFrameOverlay) first.overlays.get(2);
		// A verticalSwipe scroll event allows vertical scrolling only.
		assertTrue(frame.allowVerticalScroll);
		assertFalse(frame.allowHorizontalScroll);
	}

	@Test
	public void refusesOldFormatsUnknownOverlaysAndAssetsWithoutContent()
	{
		// Each case must be refused: version 1.6.0, an overlay type "Image" the reader does not
		// accept, and an asset with only a thumbnail rendition.
		String[][] cases = {
				{ "1.6.0", "<assets>" + raster("1.png") + "</assets>" },
				{ "1.7.0", "<assets>" + raster("1.png") + "</assets><overlays><overlay id=\"x\" type=\"Image\"/></overlays>" },
				{ "1.7.0", "<assets><asset><assetRendition role=\"thumbnail\" source=\"t.png\"/></asset></assets>" },
		};
		for (String[] c : cases)
		{
			try
			{
				read(c[0], "vertical", c[1], false);
				// fail throws AssertionError, not FolioReaderException, so a case that parses is
				// not caught below.
				fail("read " + c[1]);
			}
			catch (FolioReaderException expected)
			{
				// Each refusal must carry a message.
				assertNotNull(expected.getMessage());
			}
		}
	}
}
