/*
 * Builds the view that shows one tile's content, chosen by the runtime type of the tile's content
 * asset. contentForTile sends raster, PDF and HTML assets to separate private builders. The raster
 * and PDF builders layer an optional raster browse thumbnail beneath the content inside a
 * CrossfadeView, and the PDF builder adds a third viewport layer. HTML content gets an
 * HtmlAssetView instead. The injected renderer factory supplies every renderer, and the signal
 * factory is handed to every view built here.
 */
package air.de.mediacologne.geissbock.android.A01.content;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.HtmlAsset;
import air.de.mediacologne.geissbock.android.A01.foliomodel.PdfAsset;
import air.de.mediacologne.geissbock.android.A01.foliomodel.RasterAsset;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Tile;
import air.de.mediacologne.geissbock.android.A01.folioview.controller.FolioViewUtils;
import air.de.mediacologne.geissbock.android.A01.folioview.model.FolioViewModel;
import air.de.mediacologne.geissbock.android.A01.image.BitmapFactory;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.pdf.PdfManager;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.utils.ActivityLifecycleService;

import android.content.Context;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One instance, together with its injected collaborators, is shared across the object graph.
 */
@Singleton
public class ContentFactory {

	@Inject
	RendererFactory _rendererFactory;

	@Inject
	FolioViewUtils _folioViewUtils;

	@Inject
	BitmapFactory _bitmapFactory;

	@Inject
	PdfManager _pdfManager;

	@Inject
	FolioViewModel _folioViewModel;

	@Inject
	SignalFactory _signalFactory;

	@Inject
	ActivityLifecycleService _activityLifecycleService;

	/**
	 * The body is empty because dependencies are written into the fields after construction, so no
	 * method should run before injection completes.
	 */
	@Inject
	public ContentFactory() {}

	/**
	 * Creates the content view for a tile, depending on the type of its content asset.
	 */
	public IContent contentForTile(Article article, Tile tile, Context context) {
		// The result stays null when tile is null or its content is none of the three handled
		// asset types, so callers must handle a null result.
		IContent view = null;

		if (null != tile) {
			// A thumbnail that is not a RasterAsset is treated as missing, so the builders get
			// null and add no background layer.
			RasterAsset browseThumbnailAsset = tile.browseThumbnail instanceof RasterAsset ? (RasterAsset) tile.browseThumbnail : null;

			if (tile.content instanceof RasterAsset) {
				view = contentForRasterAsset(article, (RasterAsset) tile.content, browseThumbnailAsset, context);
			}
			else if (tile.content instanceof PdfAsset) {
				view = contentForPdfAsset(article, (PdfAsset) tile.content, browseThumbnailAsset, context);
			}
			else if (tile.content instanceof HtmlAsset) {
				view = contentForHtmlAsset(article, (HtmlAsset) tile.content, browseThumbnailAsset, context);
			}
		}

		return view;
	}

	// -------------------------------------------------
	// raster/image
	// -------------------------------------------------

	private CrossfadeView contentForRasterAsset(Article article, RasterAsset contentRasterAsset, RasterAsset browseThumbnailRasterAsset, Context context) {

		// With no thumbnail this stays null and is passed to CrossfadeView as an empty background
		// layer.
		AssetView backgroundAssetView = null;
		if (null != browseThumbnailRasterAsset) {
			IAssetRenderer renderer = _rendererFactory.rendererForAsset(article, browseThumbnailRasterAsset);
			backgroundAssetView = new AssetView(context, browseThumbnailRasterAsset, renderer, LoadPriority.ContentType.TILE_BACKGROUND, _signalFactory);
		}

		IAssetRenderer contentRenderer = _rendererFactory.rendererForAsset(article, contentRasterAsset);
		AssetView foregroundAssetView = new AssetView(context, contentRasterAsset, contentRenderer, LoadPriority.ContentType.TILE_FOREGROUND, _signalFactory);

		// Raster content has no viewport layer, so the third view is null; -1 is passed on
		// unchanged as the last argument.
		return new CrossfadeView(context, LoadPriority.ContentType.TILE_BACKGROUND, backgroundAssetView, foregroundAssetView, null, _signalFactory, -1);
	}

	// -------------------------------------------------
	// pdf
	// -------------------------------------------------

	private CrossfadeView contentForPdfAsset(Article article, PdfAsset contentPdfAsset, RasterAsset browseThumbnailRasterAsset, Context context) {

		// Logs null for the thumbnail when there is none, so the URI of an absent asset is never
		// read.
		DpsLog.d(DpsLogCategory.FOLIO_VIEW, "%s -- %s", contentPdfAsset.uri.toString(), null != browseThumbnailRasterAsset ? browseThumbnailRasterAsset.uri.toString() : null);

		AssetView backgroundAssetView = null;
		if (null != browseThumbnailRasterAsset) {
			IAssetRenderer backgroundRenderer = _rendererFactory.rendererForAsset(article, browseThumbnailRasterAsset);
			backgroundAssetView = new AssetView(context, browseThumbnailRasterAsset, backgroundRenderer, LoadPriority.ContentType.TILE_BACKGROUND, _signalFactory);
		}

		// The two PDF renderers differ only in their last flag, false here and true for the
		// viewport layer, which loads at TILE_VIEWPORT priority.
		IAssetRenderer foregroundRenderer = _rendererFactory.rendererForPdfAsset(article, contentPdfAsset, false, false);
		AssetView foregroundAssetView = new AssetView(context, contentPdfAsset, foregroundRenderer, LoadPriority.ContentType.TILE_FOREGROUND, _signalFactory);

		IAssetRenderer viewportRenderer = _rendererFactory.rendererForPdfAsset(article, contentPdfAsset, false, true);
		AssetView viewportAssetView = new AssetView(context, contentPdfAsset, viewportRenderer, LoadPriority.ContentType.TILE_VIEWPORT, _signalFactory);

		return new CrossfadeView(context, LoadPriority.ContentType.TILE_BACKGROUND, backgroundAssetView, foregroundAssetView, viewportAssetView, _signalFactory, -1);
	}

	/**
	 * The thumbnail argument is not used, so HTML content never gets a background layer.
	 */
	private IContent contentForHtmlAsset(Article article, HtmlAsset contentHtmlAsset, RasterAsset browseThumbnailRasterAsset, Context context) {

		DpsLog.v(DpsLogCategory.HTML, "contentForHtmlAsset");

		// The article's named anchor and trusted-content flag go to the HTML view, which is the
		// only view here that also receives the activity lifecycle service.
		return new HtmlAssetView(context, contentHtmlAsset, LoadPriority.ContentType.TILE_FOREGROUND, article.getAndResetNamedAnchor(), article.isTrustedContent(), _signalFactory, _activityLifecycleService);
	}
}
