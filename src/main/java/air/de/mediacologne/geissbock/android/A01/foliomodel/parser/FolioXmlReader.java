/*
 * Parses folio and article manifests into the viewer's model in two stages: readManifest loads the
 * whole XML into a small Element tree, and the read methods then pull values from that tree, where
 * a missing child reads as an empty element and a missing attribute as null, so absent parts
 * mostly yield defaults. readTopLevelFolioXml builds a Folio with one installed article per
 * content stack through the injected FolioFactory; readArticleFolioXml builds an ArticleDescriptor
 * whose tiles are laid out per orientation and carry the overlays that start on them. Slideshows
 * and containers are converted into multi-state or scrollable-frame overlays.
 * IllegalArgumentExceptions raised while reading the stacks and article are rethrown as
 * FolioReaderException.
 */
package air.de.mediacologne.geissbock.android.A01.foliomodel.parser;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Asset;
import air.de.mediacologne.geissbock.android.A01.foliomodel.AudioOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.BaseOverlayAction;
import air.de.mediacologne.geissbock.android.A01.foliomodel.BindableOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.ButtonOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.ChangeStateOverlayAction;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Dimension;
import air.de.mediacologne.geissbock.android.A01.foliomodel.HorizontalJustification;
import air.de.mediacologne.geissbock.android.A01.foliomodel.HtmlAsset;
import air.de.mediacologne.geissbock.android.A01.foliomodel.HyperlinkOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.ImageOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.ImagePanOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.ImageSequenceOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.LayoutType;
import air.de.mediacologne.geissbock.android.A01.foliomodel.MultiStateOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.NextStateOverlayAction;
import air.de.mediacologne.geissbock.android.A01.foliomodel.OnEventOverlayBinding;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Overlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.OverlayAction;
import air.de.mediacologne.geissbock.android.A01.foliomodel.OverlayActionGroup;
import air.de.mediacologne.geissbock.android.A01.foliomodel.OverlayEvent;
import air.de.mediacologne.geissbock.android.A01.foliomodel.PauseOverlayAction;
import air.de.mediacologne.geissbock.android.A01.foliomodel.PdfAsset;
import air.de.mediacologne.geissbock.android.A01.foliomodel.PlaySlideshowOverlayAction;
import air.de.mediacologne.geissbock.android.A01.foliomodel.RasterAsset;
import air.de.mediacologne.geissbock.android.A01.foliomodel.ResetOverlayAction;
import air.de.mediacologne.geissbock.android.A01.foliomodel.ScalingBehavior;
import air.de.mediacologne.geissbock.android.A01.foliomodel.ScrollableFrameOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.StartOverlayAction;
import air.de.mediacologne.geissbock.android.A01.foliomodel.StopOverlayAction;
import air.de.mediacologne.geissbock.android.A01.foliomodel.SupportedOrientations;
import air.de.mediacologne.geissbock.android.A01.foliomodel.TargetDimension;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Tile;
import air.de.mediacologne.geissbock.android.A01.foliomodel.VerticalJustification;
import air.de.mediacologne.geissbock.android.A01.foliomodel.VideoOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.WebviewOverlay;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.model.FolioFactory;
import air.de.mediacologne.geissbock.android.A01.model.vo.ArticleDescriptor;
import air.de.mediacologne.geissbock.android.A01.model.vo.ArticleInstallationDescriptor;
import air.de.mediacologne.geissbock.android.A01.model.vo.DownloadPriority;
import air.de.mediacologne.geissbock.android.A01.model.vo.FolioDescriptor;
import air.de.mediacologne.geissbock.android.A01.model.vo.SectionDescriptor;
import air.de.mediacologne.geissbock.android.A01.utils.BaseXmlParser;
import air.de.mediacologne.geissbock.android.A01.utils.Version;

import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the folio manifest (Folio.xml at the folio root) and each article's manifest
 * (Folio.xml in the article's folder) into the folio model. The format is written down in
 * stubs/server/samples/FORMAT.md.
 */
@Singleton
public class FolioXmlReader extends BaseXmlParser
{
	/**
	 * Field-injected, so it is set only after construction; the reader has to come from the
	 * injector before readTopLevelFolioXml can build a folio.
	 */
	@Inject
	FolioFactory _folioFactory;

	@Inject
	public FolioXmlReader() { }


	/**
	 * Reads a folio manifest and builds the folio with one installed article per content stack;
	 * each article's folder is the content stack id under the folio root.
	 */
	public Folio readTopLevelFolioXml(InputStream stream, Uri folioRoot) throws FolioReaderException
	{
		// The whole manifest is read into the tree first, so everything below works on Element and
		// never on the stream.
		Element root = readManifest(stream);
		FolioDescriptor descriptor = new FolioDescriptor();
		readFolioAttributes(root, descriptor);
		File rootDir = new File(folioRoot.getPath());
		descriptor.root = rootDir;
		// Any value other than right, including a missing attribute, means left-to-right binding.
		descriptor.isRightBinding = "right".equalsIgnoreCase(root.attr("bindingDirection"));
		Element metadata = root.child("metadata");
		descriptor.magazineTitle = metadata.text("magazineTitle");
		descriptor.folioNumber = metadata.text("folioNumber");
		descriptor.description = metadata.text("description");
		descriptor.subpath = "";
		for (Element section : root.all("sections", "section"))
		{
			SectionDescriptor sectionDescriptor = new SectionDescriptor();
			sectionDescriptor.name = section.attr("name");
			// A section without a version attribute counts as version 1.
			sectionDescriptor.serverVersion = convertToInt(section.attr("version"), 1);
			descriptor.sectionDescriptors.add(sectionDescriptor);
		}
		descriptor.hasSections = !descriptor.sectionDescriptors.isEmpty();

		List<ArticleInstallationDescriptor> articles = new ArrayList<ArticleInstallationDescriptor>();
		try
		{
			for (Element stack : root.all("contentStacks", "contentStack"))
			{
				ArticleInstallationDescriptor article = new ArticleInstallationDescriptor();
				article.id = stack.attr("id");
				// The id names the article's folder under the root, so a missing or empty id fails
				// the whole folio.
				if (article.id == null || article.id.isEmpty())
				{
					throw new FolioReaderException("A content stack has no id");
				}
				// Without an index attribute the article takes its list position, e.g. the third
				// stack gets index 2.
				article.index = convertToInt(stack.attr("index"), articles.size());
				article.root = new File(rootDir, article.id);
				article.serverVersion = convertToInt(stack.attr("version"), 1);
				// A folio read from disk has its articles marked installed at exactly the version
				// the manifest names.
				article.installedVersion = article.serverVersion;
				article.isInstalled = true;
				article.downloadPriority = DownloadPriority.fromString(stack.attr("downloadPriority"));
				// Each article inherits the folio's orientation, which is null when the root has
				// no orientation attribute.
				article.orientations = descriptor.orientation;
				// One layout serves both orientations; a missing layout attribute means VERTICAL.
				article.portraitLayoutPolicy = article.landscapeLayoutPolicy = layoutOf(stack.attr("layout"));
				// Metadata comes from child elements of the stack; the attributes read next
				// override it and fall back to what those children gave.
				readArticleMetadata(stack, article);
				article.section = stack.attr("section", article.section);
				article.isAdvertisement = stack.flag("isAdvertisement", article.isAdvertisement);
				article.hideFromToc = stack.flag("hideFromToc", article.hideFromToc);
				articles.add(article);
			}
		}
		catch (IllegalArgumentException e)
		{
			throw new FolioReaderException(e);
		}

		descriptor.articleDescriptors.addAll(articles);
		// Articles keep manifest order in the descriptor, whatever their index values say.
		return _folioFactory.createFolio(descriptor);
	}


	/**
	 * Reads an article manifest into the descriptor that Article.updateWith takes: metadata,
	 * layout, and per orientation the tiles (one per asset, or one per page of a paginated
	 * asset) with the overlays that fall on them.
	 */
	public ArticleDescriptor readArticleFolioXml(InputStream stream, File articleRoot, boolean isRightBinding) throws FolioReaderException
	{
		Element root = readManifest(stream);
		ContentStack stack = new ContentStack();
		ArticleDescriptor article = new ArticleDescriptor();
		try
		{
			readFolioAttributes(root, stack);
			// Only the first contentStack of an article manifest is read.
			Element contentStack = root.child("contentStacks").child("contentStack");
			stack.contentId = contentStack.attr("id");
			stack.layout = layoutOf(contentStack.attr("layout"));
			String smooth = contentStack.attr("smoothScrolling");
			// Without smoothScrolling neither orientation scrolls smoothly.
			stack.smoothScrolling = smooth == null ? SupportedOrientations.NONE : SupportedOrientations.fromString(smooth);
			// Absent attributes leave overlays always shown and zooming off.
			stack.alwaysDisplayOverlays = contentStack.flag("alwaysDisplayOverlays", true);
			stack.enableZooming = contentStack.flag("enableZooming", false);
			Element content = contentStack.child("content");
			// childWhere treats an assets element with no landscape attribute as portrait, so a
			// single unmarked assets list gives portrait assets only.
			stack.portraitAssets = readAssets(content.childWhere("assets", "landscape", "false"), articleRoot);
			stack.landscapeAssets = readAssets(content.childWhere("assets", "landscape", "true"), articleRoot);
			stack.portraitOverlays = readOverlays(content.childWhere("overlays", "landscape", "false"), articleRoot, false);
			stack.landscapeOverlays = readOverlays(content.childWhere("overlays", "landscape", "true"), articleRoot, true);

			article.id = root.attr("id");
			article.root = articleRoot;
			article.formatVersion = stack.formatVersion;
			article.targetViewerVersion = stack.targetViewerVersion;
			article.targetDimensions = stack.targetDimensions;
			article.lastUpdated = stack.lastUpdated;
			// Orientation from the assets: no portrait assets means landscape only, else no
			// landscape assets means portrait only, else both; an article with no assets at all
			// comes out LANDSCAPE_ONLY.
			SupportedOrientations fromAssets = stack.portraitAssets.isEmpty() ? SupportedOrientations.LANDSCAPE_ONLY
					: stack.landscapeAssets.isEmpty() ? SupportedOrientations.PORTRAIT_ONLY : SupportedOrientations.BOTH;
			// An orientation attribute on the manifest wins over what the assets suggest.
			article.orientations = stack.orientation == null ? fromAssets : stack.orientation;
			article.portraitLayoutPolicy = article.landscapeLayoutPolicy = stack.layout;
			article.isPortraitSmoothscrolling = smoothIn(stack.smoothScrolling, SupportedOrientations.PORTRAIT_ONLY);
			article.isLandscapeSmoothscrolling = smoothIn(stack.smoothScrolling, SupportedOrientations.LANDSCAPE_ONLY);
			article.alwaysDisplayOverlays = stack.alwaysDisplayOverlays;
			article.enableZooming = stack.enableZooming;
			readArticleMetadata(root.child("metadata"), article);

			// Page sizes swap the target sides per orientation: with 1024 wide and 768 narrow,
			// portrait pages are 768x1024 and landscape pages 1024x768.
			Dimension portraitPage = new Dimension(stack.targetDimensions.narrowDimension, stack.targetDimensions.wideDimension);
			Dimension landscapePage = new Dimension(stack.targetDimensions.wideDimension, stack.targetDimensions.narrowDimension);
			// Right-to-left order applies only to horizontal layouts; a vertical article in a
			// right-bound folio still runs top to bottom.
			boolean reversed = isRightBinding && stack.layout == LayoutType.HORIZONTAL;
			article.portraitTiles = buildTiles(stack.portraitAssets, stack.portraitOverlays, portraitPage, stack.layout, reversed);
			article.landscapeTiles = buildTiles(stack.landscapeAssets, stack.landscapeOverlays, landscapePage, stack.layout, reversed);
			// Page counts are tile counts, so one paginated asset can add several pages.
			article.portraitPages = article.portraitTiles.size();
			article.landscapePages = article.landscapeTiles.size();
		}
		catch (IllegalArgumentException e)
		{
			throw new FolioReaderException(e);
		}
		return article;
	}


	/*
	 * Manifest parts shared by the folio and the article manifest
	 */

	private Element readManifest(InputStream stream) throws FolioReaderException
	{
		try
		{
			XmlPullParser parser = createParser(stream);
			// nextTag skips the prolog and whitespace to the first element, which must be folio or
			// the read fails.
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "folio");
			// Element.read consumes the folio element with everything nested in it.
			return Element.read(parser);
		}
		catch (Exception e)
		{
			// Every parse or I/O failure, a wrong root element included, becomes
			// FolioReaderException.
			throw new FolioReaderException(e);
		}
	}


	/**
	 * The root attributes both manifests share. A format version below the oldest one this
	 * viewer parses is refused.
	 */
	private void readFolioAttributes(Element root, FolioDescriptor descriptor) throws FolioReaderException
	{
		try
		{
			descriptor.id = root.attr("id");
			String version = root.attr("version");
			// A missing format version is refused outright, since the minimum-version check below
			// needs one.
			if (version == null)
			{
				throw new FolioReaderException("The manifest has no format version");
			}
			descriptor.formatVersion = Version.fromString(version);
			String target = root.attr("targetViewerVersion");
			// A missing targetViewerVersion falls back to the parser's default constant.
			descriptor.targetViewerVersion = target == null ? FolioXmlParserConstants.DEFAULT_TARGET_VIEWER_VERSION : Version.fromString(target);
			String orientation = root.attr("orientation");
			descriptor.orientation = orientation == null ? null : SupportedOrientations.fromString(orientation);
			Element dimension = root.child("targetDimensions").child("targetDimension");
			// The two attributes are rejoined as wide x narrow for TargetDimension.fromString,
			// e.g. 1024 and 768 give "1024x768"; a missing one puts the text null into that
			// string.
			descriptor.targetDimensions = TargetDimension.fromString(dimension.attr("wideDimension") + "x" + dimension.attr("narrowDimension"));
			descriptor.date = parseDateString(root.attr("date"));
			descriptor.lastUpdated = parseDateString(root.attr("lastUpdated"));
		}
		catch (FolioReaderException e)
		{
			// Rethrown unchanged so its own message is not wrapped in a second exception.
			throw e;
		}
		catch (Exception e)
		{
			throw new FolioReaderException(e);
		}
		// Checked after the try, so a manifest whose attributes all parse is still refused when
		// its version sorts below MINIMUM_PARSEABLE_FORMAT_VERSION.
		if (descriptor.formatVersion.compareTo(MainApplication.MINIMUM_PARSEABLE_FORMAT_VERSION) < 0)
		{
			throw new FolioReaderException("Format version " + descriptor.formatVersion + " is older than " + MainApplication.MINIMUM_PARSEABLE_FORMAT_VERSION);
		}
	}


	/**
	 * The article metadata: text elements, flags written as true|false.
	 */
	private static void readArticleMetadata(Element metadata, ArticleDescriptor article)
	{
		article.title = metadata.text("title");
		article.kicker = metadata.text("kicker");
		article.author = metadata.text("author");
		article.description = metadata.text("description");
		article.tocThumbnail = metadata.text("tocThumbnail");
		article.section = metadata.text("section");
		// These flags come from child element text, not attributes, and go into the Boolean fields
		// through the one-argument convertToBoolean.
		article.isAdvertisement = metadata.flagText("isAdvertisement");
		article.hideFromToc = metadata.flagText("hideFromToc");
		article.isTrustedContent = metadata.flagText("isTrustedContent");
		article.hasPhoto = metadata.flagText("hasPhoto");
		article.hasVideo = metadata.flagText("hasVideo");
		article.hasAudio = metadata.flagText("hasAudio");
		article.hasSlideshow = metadata.flagText("hasSlideshow");
		article.tags = metadata.texts("tags", "tag");
		article.intents = metadata.texts("intents", "intent");
		article.otherMetadata = new HashMap<String, String>();
		// Each entry maps its key attribute to its text; a repeated key keeps the last value, and
		// an entry without text stores null.
		for (Element entry : metadata.child("otherMetadata").children("entry"))
		{
			article.otherMetadata.put(entry.attr("key"), entry.text);
		}
	}


	private static LayoutType layoutOf(String value)
	{
		// A missing layout means VERTICAL; any present value is left to LayoutType.fromString.
		return value == null ? LayoutType.VERTICAL : LayoutType.fromString(value);
	}


	private static boolean smoothIn(SupportedOrientations smooth, SupportedOrientations orientation)
	{
		// BOTH turns smooth scrolling on in either orientation; otherwise the value must name this
		// orientation, e.g. PORTRAIT_ONLY enables portrait only.
		return smooth == SupportedOrientations.BOTH || smooth == orientation;
	}


	/*
	 * Assets and tiles
	 */

	private static List<ContentStackAsset> readAssets(Element assets, File articleRoot)
	{
		List<ContentStackAsset> result = new ArrayList<ContentStackAsset>();
		// Each asset element becomes one ContentStackAsset with up to three renditions chosen by
		// role.
		for (Element element : assets.children("asset"))
		{
			ContentStackAsset asset = new ContentStackAsset();
			asset.content = readRendition(element.childWhere("assetRendition", "role", "content"), articleRoot);
			asset.scrubber = readRendition(element.childWhere("assetRendition", "role", "scrubber"), articleRoot);
			asset.thumbnail = readRendition(element.childWhere("assetRendition", "role", "thumbnail"), articleRoot);
			// Scrubber and thumbnail are optional, the content rendition is not; without it the
			// article read fails.
			if (asset.content == null)
			{
				throw new IllegalArgumentException("An asset has no content rendition");
			}
			result.add(asset);
		}
		return result;
	}


	private static AssetRendition readRendition(Element element, File articleRoot)
	{
		// childWhere hands back an attribute-less placeholder when no rendition has that role, so
		// no attributes means no rendition.
		if (element.attributes.isEmpty())
		{
			return null;
		}
		AssetRendition rendition = new AssetRendition();
		rendition.source = sourceOf(element.attr("source"), articleRoot);
		// A rendition without a type is raster.
		rendition.type = AssetType.fromString(element.attr("type") == null ? "raster" : element.attr("type"));
		// Null when width or height is missing; buildTiles then gives the content the page size.
		rendition.size = element.size();
		rendition.includesOverlays = element.flag("includesOverlays", false);
		rendition.paginated = element.flag("paginated", false);
		return rendition;
	}


	/**
	 * One tile per asset, stacked down (vertical layout) or across (horizontal layout) in page
	 * steps. A paginated rendition covers several pages: its size spans them all, and each page
	 * becomes a tile (a PDF page or a slice of the same asset). With right-to-left binding a
	 * horizontal article runs from right to left. Each overlay goes to the tile its top-left
	 * corner falls on.
	 */
	private static List<Tile> buildTiles(List<ContentStackAsset> assets, List<Overlay> overlays, Dimension page, LayoutType layout, boolean reversed)
	{
		List<Tile> tiles = new ArrayList<Tile>();
		for (ContentStackAsset asset : assets)
		{
			AssetRendition content = asset.content;
			// Without a declared size the asset fills one page.
			Dimension size = content.size != null ? content.size : page;
			int pages = 1;
			if (content.paginated)
			{
				// A paginated asset spans its length along the layout divided by the page length,
				// at least one page; e.g. a 768x3072 asset in a vertical layout with 768x1024
				// pages yields 3 tiles, each of page size.
				pages = Math.max(1, layout == LayoutType.HORIZONTAL ? size.width / page.width : size.height / page.height);
				size = page;
			}
			for (int p = 0; p < pages; p++)
			{
				// Indexes run across all assets, so a later asset's first page continues the
				// numbering; bounds stay null until the second pass. Thumbnails and scrubbers get
				// the same page number but keep their own size.
				tiles.add(new Tile(tiles.size(), assetOf(content, p, size), null, assetOf(asset.thumbnail, p, null), assetOf(asset.scrubber, p, null)));
			}
		}

		List<Tile> laidOut = new ArrayList<Tile>();
		int count = tiles.size();
		for (Tile tile : tiles)
		{
			// Reversal moves the position, not the index: with 3 tiles, tile 0 lands at step 2,
			// the rightmost place.
			int step = reversed ? count - 1 - tile.index : tile.index;
			// Horizontal tiles sit side by side at multiples of the page width, vertical ones
			// stack at multiples of the page height; e.g. vertical step 2 with 768x1024 pages is
			// Rect(0, 2048, 768, 3072).
			Rect bounds = layout == LayoutType.HORIZONTAL
					? new Rect(step * page.width, 0, (step + 1) * page.width, page.height)
					: new Rect(0, step * page.height, page.width, (step + 1) * page.height);
			// Each tile is rebuilt because its bounds can only be given to the constructor.
			laidOut.add(new Tile(tile.index, tile.content, bounds, tile.browseThumbnail, tile.scrubberThumbnail));
		}
		for (Overlay overlay : overlays)
		{
			// Each overlay list holds one orientation, so only one of the two bounds is set;
			// portrait is tried first.
			Rect bounds = overlay.portraitBounds != null ? overlay.portraitBounds : overlay.landscapeBounds;
			for (Tile tile : laidOut)
			{
				// The first tile containing the overlay's top-left corner takes it, even when the
				// overlay spans further tiles, and one starting outside every tile is attached to
				// none. Rect.contains includes left and top edges but not right and bottom, so a
				// corner on a boundary goes to the tile to its right or below.
				if (bounds != null && tile.bounds.contains(bounds.left, bounds.top))
				{
					tile.overlays.add(overlay);
					break;
				}
			}
		}
		return laidOut;
	}


	private static Asset assetOf(AssetRendition rendition, int page, Dimension size)
	{
		if (rendition == null)
		{
			return null;
		}
		// Content tiles pass a size; thumbnails and scrubbers pass null and keep their rendition's
		// own size.
		Dimension assetSize = size != null ? size : rendition.size;
		switch (rendition.type)
		{
			case PDF:
				return new PdfAsset(rendition.source, page + 1, assetSize); // PdfAsset pages count from 1
			case HTML:
				return new HtmlAsset(rendition.source, assetSize);
			default:
				// Raster, and any type other than PDF and HTML, becomes a raster asset.
				return new RasterAsset(rendition.source, assetSize);
		}
	}


	/*
	 * Overlays
	 */

	private List<Overlay> readOverlays(Element overlays, File articleRoot, boolean isLandscape)
	{
		List<Overlay> result = new ArrayList<Overlay>();
		for (Element element : overlays.children("overlay"))
		{
			// Overlays of types not shown come back null and are skipped, keeping the rest of the
			// list.
			Overlay overlay = readOverlay(element, articleRoot, isLandscape);
			if (overlay != null)
			{
				result.add(overlay);
			}
		}
		return result;
	}


	/**
	 * Builds one overlay; containers and slideshows, which the views do not know, come back as
	 * the multi-state or scrollable-frame overlays they stand for. Types this viewer does not
	 * show are left out.
	 */
	private Overlay readOverlay(Element element, File articleRoot, boolean isLandscape)
	{
		String id = element.attr("id");
		Overlay overlay;
		// The type attribute picks the overlay, and each case reads only the attributes that
		// overlay has.
		switch (OverlayType.fromString(element.attr("type")))
		{
			case HYPERLINK:
				HyperlinkOverlay link = new HyperlinkOverlay(id);
				// The hyperlink url is parsed as written, not resolved against the article folder
				// as media sources are.
				link.uri = Uri.parse(element.attr("url"));
				link.openInApplication = element.flag("openInApp", false);
				link.requestNavigationConfirmation = element.flag("requestConfirmation", false);
				overlay = link;
				break;
			case IMAGE:
				ImageOverlay image = new ImageOverlay(id);
				Element source = element.child("asset");
				// The image is set only for the orientation of the overlay list being read; the
				// other orientation's asset stays unset on this object.
				Asset asset = new RasterAsset(sourceOf(source.attr("source"), articleRoot), source.size());
				if (isLandscape)
				{
					image.landscapeAsset = asset;
				}
				else
				{
					image.portraitAsset = asset;
				}
				// Each styling attribute replaces the overlay's own default only when present.
				if (element.attr("scaling") != null)
				{
					image.scalingBehavior = ScalingBehavior.fromString(element.attr("scaling"));
				}
				if (element.attr("horizontalJustification") != null)
				{
					image.horizontalJustification = HorizontalJustification.fromString(element.attr("horizontalJustification"));
				}
				if (element.attr("verticalJustification") != null)
				{
					image.verticalJustification = VerticalJustification.fromString(element.attr("verticalJustification"));
				}
				if (element.attr("backgroundColor") != null)
				{
					// Color.parseColor throws IllegalArgumentException for a color it can't read,
					// which readArticleFolioXml turns into FolioReaderException.
					image.backgroundColor = Color.parseColor(element.attr("backgroundColor"));
				}
				overlay = image;
				break;
			case VIDEO:
				VideoOverlay video = new VideoOverlay(id);
				video.uri = sourceOf(element.attr("url"), articleRoot);
				video.autoStart = element.flag("autoStart", false);
				video.autoStartDelay = convertToInt(element.attr("autoStartDelay"), 0);
				video.playInContext = element.flag("playInContext", true);
				video.showControlsByDefault = element.flag("showControlsByDefault", false);
				overlay = video;
				break;
			case AUDIO:
				AudioOverlay audio = new AudioOverlay(id);
				audio.uri = sourceOf(element.attr("url"), articleRoot);
				audio.autoStart = element.flag("autoStart", false);
				audio.autoStartDelay = convertToInt(element.attr("autoStartDelay"), 0);
				audio.continuePlayingInBackground = element.flag("continuePlayingInBackground", false);
				overlay = audio;
				break;
			case WEBVIEW:
				WebviewOverlay web = new WebviewOverlay(id);
				web.uri = sourceOf(element.attr("url"), articleRoot);
				web.autoStart = element.flag("autoStart", false);
				web.useTransparentBackground = element.flag("useTransparentBackground", false);
				web.scaleContentToFit = element.flag("scaleContentToFit", false);
				web.userInteractionEnabled = element.flag("userInteractionEnabled", true);
				overlay = web;
				break;
			case SLIDESHOW:
				// The slideshow is first read into its own model, then converted; the element's
				// bounds size the images of its states.
				overlay = convertSlideshow(readSlideshow(element, articleRoot, isLandscape), isLandscape, element.bounds());
				break;
			case CONTAINER:
				overlay = convertContainer(readContainer(element, articleRoot, isLandscape), isLandscape);
				break;
			case BUTTON:
				ButtonOverlay button = new ButtonOverlay(id);
				// Both button images take the overlay's width and height.
				Dimension size = new Dimension(element.bounds().width(), element.bounds().height());
				Asset up = element.attr("upSource") == null ? null : new RasterAsset(sourceOf(element.attr("upSource"), articleRoot), size);
				Asset down = element.attr("downSource") == null ? null : new RasterAsset(sourceOf(element.attr("downSource"), articleRoot), size);
				if (isLandscape)
				{
					button.landscapeNormalAsset = up;
					button.landscapeDownAsset = down;
				}
				else
				{
					button.portraitNormalAsset = up;
					button.portraitDownAsset = down;
				}
				overlay = button;
				break;
			case IMAGE_SEQUENCE:
				ImageSequenceOverlay sequence = new ImageSequenceOverlay(id);
				List<Asset> frames = new ArrayList<Asset>();
				for (Element frame : element.children("image"))
				{
					frames.add(new RasterAsset(sourceOf(frame.attr("source"), articleRoot), frame.size()));
				}
				if (isLandscape)
				{
					sequence.landscapeAssets = frames;
				}
				else
				{
					sequence.portraitAssets = frames;
				}
				// Defaults to 16 frames per second; a non-numeric value throws
				// NumberFormatException, an IllegalArgumentException, and so ends the article
				// read.
				sequence.framesPerSecond = Float.parseFloat(element.attr("framesPerSecond", "16"));
				sequence.tapEnabled = element.flag("tapEnabled", true);
				sequence.swipeEnabled = element.flag("swipeEnabled", true);
				sequence.circularViewEnabled = element.flag("circularViewEnabled", true);
				sequence.loopCount = convertToInt(element.attr("loopCount"), 0);
				sequence.autoStart = element.flag("autoStart", false);
				sequence.autoStartDelay = convertToInt(element.attr("autoStartDelay"), 0);
				sequence.autoPlayStopAtLast = element.flag("autoPlayStopAtLast", false);
				sequence.reverseImageOrder = element.flag("reverseImageOrder", false);
				overlay = sequence;
				break;
			case IMAGE_PAN:
				ImagePanOverlay pan = new ImagePanOverlay(id);
				Element panSource = element.child("asset");
				Asset panAsset = new RasterAsset(sourceOf(panSource.attr("source"), articleRoot), panSource.size());
				Element viewport = element.child("initialViewport");
				// Without an initialViewport element the viewport is the overlay's own size at the
				// origin, e.g. a 300x200 overlay starts at Rect(0, 0, 300, 200).
				Rect initialViewport = viewport.attributes.isEmpty() ? new Rect(0, 0, element.bounds().width(), element.bounds().height()) : viewport.bounds();
				if (isLandscape)
				{
					pan.landscapeAsset = panAsset;
					pan.landscapeInitialViewport = initialViewport;
				}
				else
				{
					pan.portraitAsset = panAsset;
					pan.portraitInitialViewport = initialViewport;
				}
				overlay = pan;
				break;
			case SCROLLABLE_FRAME:
				ScrollableFrameOverlay frame = new ScrollableFrameOverlay(id);
				fillFrame(frame, element, articleRoot, isLandscape);
				overlay = frame;
				break;
			default:
				// An unknown type is logged and dropped instead of failing the article.
				DpsLog.w(DpsLogCategory.FOLIO_PROCESSING, "Overlay %s of type %s is not shown", id, element.attr("type"));
				return null;
		}
		// Bindings written on the element are added after any that a conversion already created.
		if (overlay instanceof BindableOverlay)
		{
			readBindings(element, (BindableOverlay) overlay);
		}
		// Bounds are set after the switch, so converted overlays get them too; only the current
		// orientation's bounds are filled.
		Rect bounds = element.bounds();
		if (isLandscape)
		{
			overlay.landscapeBounds = bounds;
		}
		else
		{
			overlay.portraitBounds = bounds;
		}
		return overlay;
	}


	/**
	 * <binding event="click|doubleclick|enterview"> with the <action>s it runs: one action, or a
	 * sequence of them.
	 */
	private static void readBindings(Element element, BindableOverlay overlay)
	{
		for (Element binding : element.children("binding"))
		{
			List<BaseOverlayAction> actions = new ArrayList<BaseOverlayAction>();
			for (Element action : binding.children("action"))
			{
				actions.add(readAction(action));
			}
			// No action gives a binding with a null action, one action is bound alone, and several
			// run in order as a SEQUENCE group.
			BaseOverlayAction action = actions.size() == 1 ? actions.get(0) : null;
			if (actions.size() > 1)
			{
				OverlayActionGroup group = new OverlayActionGroup(OverlayActionGroup.Type.SEQUENCE);
				group.actions = actions;
				action = group;
			}
			// The binding targets the overlay it belongs to.
			overlay.bindings.add(binding(OnEventOverlayBinding.Type.fromString(binding.attr("event")), overlay.id, action));
		}
	}

	/**
	 * An action by its type; its attributes are the action's field names.
	 */
	private static BaseOverlayAction readAction(Element element)
	{
		// A missing type reads as empty and so fails as an unknown action.
		String type = element.attr("type", "");
		OverlayAction action;
		if (type.equals("changeState"))
		{
			ChangeStateOverlayAction changeState = new ChangeStateOverlayAction();
			changeState.state = element.attr("state");
			action = changeState;
		}
		else if (type.equals("nextState"))
		{
			NextStateOverlayAction next = new NextStateOverlayAction(element.flag("isForwardDirection", true));
			next.stopAtEnd = element.flag("stopAtEnd", false);
			action = next;
		}
		else if (type.equals("playSlideshow"))
		{
			PlaySlideshowOverlayAction play = new PlaySlideshowOverlayAction();
			// delayInMs keeps the action's own default when absent.
			play.delayInMs = convertToInt(element.attr("delayInMs"), play.delayInMs);
			play.reverseDirection = element.flag("reverseDirection", false);
			play.toggle = element.flag("toggle", false);
			play.stopAtEnd = element.flag("stopAtEnd", false);
			play.stateTransitionDurationInMs = convertToInt(element.attr("stateTransitionDurationInMs"), 0);
			action = play;
		}
		else if (type.equals("start"))
		{
			StartOverlayAction start = new StartOverlayAction();
			start.stopAtEnd = element.flag("stopAtEnd", false);
			action = start;
		}
		else if (type.equals("stop"))
		{
			action = new StopOverlayAction();
		}
		else if (type.equals("pause"))
		{
			action = new PauseOverlayAction();
		}
		else if (type.equals("reset"))
		{
			action = new ResetOverlayAction();
		}
		else
		{
			throw new IllegalArgumentException("Unknown overlay action " + type);
		}
		// target and loopCount apply to every action type; loopCount defaults to 1.
		action.target = element.attr("target");
		action.loopCount = convertToInt(element.attr("loopCount"), 1);
		return action;
	}


	private SlideshowOverlay readSlideshow(Element element, File articleRoot, boolean isLandscape)
	{
		SlideshowOverlay slideshow = new SlideshowOverlay(element.attr("id"));
		// LinkedHashMap keeps the manifest's image order, which becomes the state order; a
		// repeated image id keeps its first position but takes the later asset.
		LinkedHashMap<String, Asset> images = new LinkedHashMap<String, Asset>();
		for (Element image : element.children("image"))
		{
			images.put(image.attr("id"), new RasterAsset(sourceOf(image.attr("source"), articleRoot), image.size()));
		}
		if (isLandscape)
		{
			slideshow.landscapeAssets = images;
		}
		else
		{
			slideshow.portraitAssets = images;
		}
		slideshow.autoStart = element.flag("autoStart", false);
		// Times are read as seconds in floats; convertSlideshow multiplies them by 1000 for
		// milliseconds.
		slideshow.autoStartDelay = Float.parseFloat(element.attr("autoStartDelay", "0"));
		slideshow.autoTransitionDuration = Float.parseFloat(element.attr("autoTransitionDuration", "2"));
		// loopCount defaults to -1; convertSlideshow treats any nonzero count as circular.
		slideshow.loopCount = convertToInt(element.attr("loopCount"), -1);
		slideshow.tapEnabled = element.flag("tapEnabled", true);
		slideshow.swipeEnabled = element.flag("swipeEnabled", true);
		slideshow.reverseImageOrder = element.flag("reverseImageOrder", false);
		slideshow.autoPlayStopAtLast = element.flag("autoPlayStopAtLast", false);
		// The cross-fade fields keep the SlideshowOverlay defaults when the attributes are absent.
		slideshow.crossFadeImages = element.flag("crossFadeImages", slideshow.crossFadeImages);
		slideshow.crossFadeImageDelay = Float.parseFloat(element.attr("crossFadeImageDelay", String.valueOf(slideshow.crossFadeImageDelay)));
		return slideshow;
	}


	/**
	 * A slideshow becomes a multi-state overlay with one state per image (each state shows that
	 * image over the whole overlay), swiping between states when enabled, a tap for the next
	 * state and, with auto start, a play action on entering view.
	 */
	private static MultiStateOverlay convertSlideshow(SlideshowOverlay slideshow, boolean isLandscape, Rect area)
	{
		MultiStateOverlay multiState = new MultiStateOverlay(slideshow.id);
		Map<String, Asset> images = isLandscape ? slideshow.landscapeAssets : slideshow.portraitAssets;
		// States follow the image order, reversed when reverseImageOrder is set; the first in that
		// order becomes the default state.
		List<String> order = new ArrayList<String>(images.keySet());
		if (slideshow.reverseImageOrder)
		{
			java.util.Collections.reverse(order);
		}
		for (String imageId : order)
		{
			MultiStateOverlay.State state = new MultiStateOverlay.State(imageId, multiState);
			// Each image gets an id of slideshow and image id, e.g. show1/img2, and bounds at the
			// origin with the slideshow's size, so it fills the overlay.
			ImageOverlay image = new ImageOverlay(slideshow.id + "/" + imageId);
			Asset asset = images.get(imageId);
			Rect bounds = new Rect(0, 0, area.width(), area.height());
			if (isLandscape)
			{
				image.landscapeAsset = asset;
				image.landscapeBounds = bounds;
				state.landscapeChildren.add(image);
			}
			else
			{
				image.portraitAsset = asset;
				image.portraitBounds = bounds;
				state.portraitChildren.add(image);
			}
			multiState.states.put(imageId, state);
		}
		// A slideshow without images has no default state.
		multiState.defaultState = order.isEmpty() ? null : multiState.states.get(order.get(0));
		multiState.swipeBehavior = slideshow.swipeEnabled ? MultiStateOverlay.SwipeBehavior.HORIZONTAL : MultiStateOverlay.SwipeBehavior.NONE;
		// loopCount 0 turns circular view off; the default -1 and any positive count leave it on.
		multiState.circularViewEnabled = slideshow.loopCount != 0;
		// The cross-fade delay in seconds becomes the transition in milliseconds, e.g. 0.5 gives
		// 500; without cross-fade the transition is instant.
		multiState.stateTransitionDuration = slideshow.crossFadeImages ? Math.round(slideshow.crossFadeImageDelay * 1000) : 0;
		if (slideshow.tapEnabled)
		{
			NextStateOverlayAction next = new NextStateOverlayAction(true);
			next.target = slideshow.id;
			// Tapping stops at the last image exactly when the slideshow does not wrap around.
			next.stopAtEnd = !multiState.circularViewEnabled;
			multiState.bindings.add(binding(OnEventOverlayBinding.Type.CLICK, slideshow.id, next));
		}
		if (slideshow.autoStart)
		{
			PlaySlideshowOverlayAction play = new PlaySlideshowOverlayAction();
			play.target = slideshow.id;
			// autoTransitionDuration, 2 seconds by default, becomes a 2000 ms delay between
			// images.
			play.delayInMs = Math.round(slideshow.autoTransitionDuration * 1000);
			play.stopAtEnd = slideshow.autoPlayStopAtLast;
			play.loopCount = slideshow.loopCount;
			multiState.bindings.add(binding(OnEventOverlayBinding.Type.ENTERVIEW, slideshow.id, play));
		}
		return multiState;
	}


	private static OnEventOverlayBinding binding(OnEventOverlayBinding.Type type, String target, BaseOverlayAction action)
	{
		OnEventOverlayBinding binding = new OnEventOverlayBinding(type);
		binding.target = target;
		binding.action = action;
		return binding;
	}


	private ContainerOverlay readContainer(Element element, File articleRoot, boolean isLandscape)
	{
		ContainerOverlay container = new ContainerOverlay(element.attr("id"));
		// Without a layout attribute the policy is parsed from none.
		container.layoutPolicy = ContainerOverlay.LayoutPolicy.fromString(element.attr("layout", "none"));
		container.defaultState = element.attr("defaultState");
		container.circularViewEnabled = element.flag("circularViewEnabled", false);
		container.hiddenUntilTriggered = element.flag("hiddenUntilTriggered", false);
		container.showScrollIndicators = element.flag("showScrollIndicators", true);
		(isLandscape ? container.landscapeChildren : container.portraitChildren).addAll(readOverlays(element.child("children"), articleRoot, isLandscape));
		for (Element state : element.children("state"))
		{
			// Members keep manifest order, and the set drops repeated ids.
			java.util.Set<String> members = new java.util.LinkedHashSet<String>();
			for (Element member : state.children("member"))
			{
				members.add(member.attr("id"));
			}
			// A repeated state id replaces the earlier member set.
			container.overlayStates.put(state.attr("id"), members);
		}
		for (Element event : element.children("event"))
		{
			OverlayEvent overlayEvent = new OverlayEvent();
			overlayEvent.type = OverlayEvent.Type.fromString(event.attr("type"));
			overlayEvent.handler = OverlayEvent.Handler.fromString(event.attr("handler"));
			overlayEvent.reverseDirection = event.flag("reverseDirection", false);
			container.overlayEvents.add(overlayEvent);
		}
		return container;
	}


	/**
	 * A snapping container with states becomes a multi-state overlay (each state shows its
	 * member children, a swipe event with the changeState handler swipes between them); any
	 * other container becomes a scrollable frame holding its children.
	 */
	private static Overlay convertContainer(ContainerOverlay container, boolean isLandscape)
	{
		List<Overlay> children = isLandscape ? container.landscapeChildren : container.portraitChildren;
		// Only a SNAP container with at least one state becomes multi-state; all others, SNAP
		// without states included, become scrollable frames.
		if (container.layoutPolicy == ContainerOverlay.LayoutPolicy.SNAP && !container.overlayStates.isEmpty())
		{
			MultiStateOverlay multiState = new MultiStateOverlay(container.id);
			multiState.bindings.addAll(container.bindings);
			multiState.circularViewEnabled = container.circularViewEnabled;
			multiState.hiddenUntilTriggered = container.hiddenUntilTriggered;
			multiState.stateTransitionDuration = container.stateTransitionDuration;
			for (Map.Entry<String, java.util.Set<String>> entry : container.overlayStates.entrySet())
			{
				MultiStateOverlay.State state = new MultiStateOverlay.State(entry.getKey(), multiState);
				// A child joins every state that lists its id, so one overlay object can sit in
				// several states, while children no state lists are left out.
				for (Overlay child : children)
				{
					if (entry.getValue().contains(child.id))
					{
						(isLandscape ? state.landscapeChildren : state.portraitChildren).add(child);
					}
				}
				multiState.states.put(entry.getKey(), state);
			}
			// Without defaultState the first state the map iterates is the default; a defaultState
			// naming no state leaves the default null.
			String defaultState = container.defaultState != null ? container.defaultState : container.overlayStates.keySet().iterator().next();
			multiState.defaultState = multiState.states.get(defaultState);
			for (OverlayEvent event : container.overlayEvents)
			{
				// Only changeState events set the swipe, and when several do, the last one wins.
				if (event.handler == OverlayEvent.Handler.CHANGE_STATE)
				{
					boolean horizontal = event.type == OverlayEvent.Type.HORIZONTAL_SWIPE;
					multiState.swipeBehavior = horizontal
							? (event.reverseDirection ? MultiStateOverlay.SwipeBehavior.HORIZONTAL_REVERSE : MultiStateOverlay.SwipeBehavior.HORIZONTAL)
							: (event.reverseDirection ? MultiStateOverlay.SwipeBehavior.VERTICAL_REVERSE : MultiStateOverlay.SwipeBehavior.VERTICAL);
				}
			}
			return multiState;
		}
		ScrollableFrameOverlay frame = new ScrollableFrameOverlay(container.id);
		frame.bindings.addAll(container.bindings);
		frame.showScrollIndicators = container.showScrollIndicators;
		for (OverlayEvent event : container.overlayEvents)
		{
			// Scroll events switch scrolling on per axis; OR keeps an axis on once any event
			// enabled it.
			if (event.handler == OverlayEvent.Handler.SCROLL)
			{
				frame.allowHorizontalScroll |= event.type == OverlayEvent.Type.HORIZONTAL_SWIPE;
				frame.allowVerticalScroll |= event.type == OverlayEvent.Type.VERTICAL_SWIPE;
			}
		}
		(isLandscape ? frame.landscapeChildren : frame.portraitChildren).addAll(children);
		return frame;
	}


	private void fillFrame(ScrollableFrameOverlay frame, Element element, File articleRoot, boolean isLandscape)
	{
		// A scrollable-frame element states its axes directly, both off by default, unlike a
		// converted container, which takes them from its events.
		frame.allowHorizontalScroll = element.flag("allowHorizontalScroll", false);
		frame.allowVerticalScroll = element.flag("allowVerticalScroll", false);
		frame.showScrollIndicators = element.flag("showScrollIndicators", true);
		Element content = element.child("contentBounds");
		// Without a contentBounds element the scrollable bounds stay null.
		Rect contentBounds = content.attributes.isEmpty() ? null : content.bounds();
		if (isLandscape)
		{
			frame.landscapeScrollableBounds = contentBounds;
		}
		else
		{
			frame.portraitScrollableBounds = contentBounds;
		}
		(isLandscape ? frame.landscapeChildren : frame.portraitChildren).addAll(readOverlays(element.child("children"), articleRoot, isLandscape));
	}


	/*
	 * Value helpers
	 */

	/**
	 * A relative source is a file under the article folder; a source with a scheme (http:,
	 * navto:, ...) stays as written.
	 */
	private static Uri sourceOf(String source, File articleRoot)
	{
		if (source == null)
		{
			throw new IllegalArgumentException("Missing source");
		}
		Uri uri = Uri.parse(source);
		return uri.getScheme() != null ? uri : Uri.fromFile(new File(articleRoot, source));
	}


	/**
	 * The manifest read into a small tree: name, attributes, text and child elements.
	 */
	private static final class Element
	{
		final String name;
		final Map<String, String> attributes = new HashMap<String, String>();
		final List<Element> children = new ArrayList<Element>();
		String text;

		private Element(String name)
		{
			this.name = name;
		}

		static Element read(XmlPullParser parser) throws Exception
		{
			// Called with the parser on a start tag; returns with it on the matching end tag, so
			// the caller's loop continues after this element.
			Element element = new Element(parser.getName());
			for (int i = 0; i < parser.getAttributeCount(); i++)
			{
				element.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
			}
			StringBuilder text = new StringBuilder();
			// Each nested start tag is read fully by the recursive call before the loop goes on,
			// so the END_TAG that stops this loop is this element's own.
			for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next())
			{
				if (event == XmlPullParser.START_TAG)
				{
					element.children.add(read(parser));
				}
				else if (event == XmlPullParser.TEXT)
				{
					// Text around child elements is joined into one string, e.g. a<b/>c gives
					// "ac".
					text.append(parser.getText());
				}
			}
			String trimmed = text.toString().trim();
			// Whitespace-only text becomes null, so text() gives null for a missing element and an
			// empty one alike.
			element.text = trimmed.isEmpty() ? null : trimmed;
			return element;
		}

		String attr(String key)
		{
			return attributes.get(key);
		}

		String attr(String key, String defaultValue)
		{
			String value = attributes.get(key);
			return value != null ? value : defaultValue;
		}

		boolean flag(String key, boolean defaultValue)
		{
			return convertToBoolean(attributes.get(key), defaultValue);
		}

		List<Element> children(String childName)
		{
			List<Element> result = new ArrayList<Element>();
			for (Element child : children)
			{
				if (child.name.equals(childName))
				{
					result.add(child);
				}
			}
			return result;
		}

		/**
		 * The first child of that name, or an empty element when there is none.
		 */
		Element child(String childName)
		{
			List<Element> found = children(childName);
			// The placeholder has no attributes, children or text, so chains such as
			// child("a").child("b") never meet null.
			return found.isEmpty() ? new Element(childName) : found.get(0);
		}

		/**
		 * The first child of that name whose attribute has that value; a missing attribute reads
		 * as false. An empty element when there is none.
		 */
		Element childWhere(String childName, String key, String value)
		{
			for (Element child : children(childName))
			{
				// With value "false", a child lacking the key matches, so unmarked elements read
				// as portrait.
				if (value.equals(child.attr(key, "false")))
				{
					return child;
				}
			}
			return new Element(childName);
		}

		List<Element> all(String listName, String itemName)
		{
			return child(listName).children(itemName);
		}

		String text(String childName)
		{
			return child(childName).text;
		}

		ArrayList<String> texts(String listName, String itemName)
		{
			ArrayList<String> result = new ArrayList<String>();
			for (Element item : all(listName, itemName))
			{
				result.add(item.text);
			}
			return result;
		}

		Boolean flagText(String childName)
		{
			return convertToBoolean(text(childName));
		}

		/**
		 * The width and height attributes, or null without them.
		 */
		Dimension size()
		{
			String width = attr("width");
			String height = attr("height");
			// Both attributes must be present; a non-numeric one throws NumberFormatException.
			return width == null || height == null ? null : new Dimension(Integer.parseInt(width), Integer.parseInt(height));
		}

		Rect bounds()
		{
			int x = convertToInt(attr("x"), 0);
			int y = convertToInt(attr("y"), 0);
			// Each missing attribute is converted with the default 0, so an element without them
			// gives an empty Rect at the origin; right and bottom are x plus width and y plus
			// height.
			return new Rect(x, y, x + convertToInt(attr("width"), 0), y + convertToInt(attr("height"), 0));
		}
	}

}
