/*
 * Picks orientation-specific data from folios and articles so callers need not branch on portrait
 * versus landscape themselves. Each article query resolves orientation through its folio:
 * getArticleOrientation asks getCurrentFolioOrientation, which consults the device only when the
 * folio supports both orientations. The per-article getters then choose portrait or landscape
 * tiles, page count, layout policy, scrolling mode or dimensions. All of it depends on the static
 * DeviceUtils field, which is filled by static injection rather than the constructor, so that
 * injection must happen before an orientation lookup on a folio that supports both.
 */
package air.de.mediacologne.geissbock.android.A01.folioview.controller;

import air.de.mediacologne.geissbock.android.A01.foliomodel.Dimension;
import air.de.mediacologne.geissbock.android.A01.foliomodel.HtmlAsset;
import air.de.mediacologne.geissbock.android.A01.foliomodel.LayoutType;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Overlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.SupportedOrientations;
import air.de.mediacologne.geissbock.android.A01.foliomodel.TargetDimension;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Tile;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.Folio;
import air.de.mediacologne.geissbock.android.A01.model.Orientation;
import air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils;

import android.graphics.Rect;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioViewUtils {

    @Inject
    static DeviceUtils _deviceUtils;

    @Inject
    public FolioViewUtils() { }


    public Orientation getCurrentFolioOrientation(Folio folio) {
        // Any supported-orientations value other than BOTH or LANDSCAPE_ONLY falls through to this
        // PORTRAIT default.
        Orientation result = Orientation.PORTRAIT;
        if (folio.getSupportedOrientations() == SupportedOrientations.BOTH)
            result = _deviceUtils.getCurrentOrientation();
        else if (folio.getSupportedOrientations() == SupportedOrientations.LANDSCAPE_ONLY)
            result = Orientation.LANDSCAPE;
        return result;
    }


    public Rect getCurrentOverlayBounds(Overlay overlay, Orientation orientation) {
        Rect result;
        // Any orientation other than PORTRAIT, null included, selects the landscape bounds; the
        // overlay's own Rect field is returned, so changing it changes the overlay.
        if (orientation == Orientation.PORTRAIT)
            result = overlay.portraitBounds;
        else
            result = overlay.landscapeBounds;
        return result;
    }


    public Rect getCurrentOverlayBounds(Overlay overlay, Article article) {
        return getCurrentOverlayBounds(overlay, getArticleOrientation(article));
    }


    public Orientation getArticleOrientation(Article article) {
        return getCurrentFolioOrientation(article.getFolio());
    }


    public boolean articleIsPortrait(Article article) {
        return getArticleOrientation(article) == Orientation.PORTRAIT;
    }


    public Dimension getCurrentFolioDimensions(Folio folio) {
        Dimension result;

        TargetDimension td = folio.getTargetDimensions();
        Orientation orientation = getCurrentFolioOrientation(folio);

        // The narrow side goes first in portrait: a target of narrow 768 and wide 1024 gives
        // Dimension(768, 1024) in portrait and Dimension(1024, 768) otherwise.
        if (orientation == Orientation.PORTRAIT)
            result = new Dimension(td.narrowDimension, td.wideDimension);
        else
            result = new Dimension(td.wideDimension, td.narrowDimension);

        return result;
    }


    public List<Tile> getCurrentArticleTiles(Article article) {
        return articleIsPortrait(article) ? article.getPortraitTiles() : article.getLandscapeTiles();
    }


    public int getCurrentArticleNumberOfPages(Article article) {
        int result;
        if(articleIsPortrait(article)) {
            result = article.getPortraitPages();
            // A stored count of -1 falls back to the number of tiles; with no tile list the result
            // stays -1.
            if(result == -1) {
                List<Tile> tiles = article.getPortraitTiles();
                if(tiles != null)
                    result = tiles.size();
            }
        } else {
            result = article.getLandscapePages();
            if(result == -1) {
                List<Tile> tiles = article.getLandscapeTiles();
                if(tiles != null)
                    result = tiles.size();
            }
        }
        return result;
    }


    public LayoutType getCurrentArticleLayoutPolicy(Article article) {
        return articleIsPortrait(article) ? article.getPortraitLayoutPolicy() : article.getLandscapeLayoutPolicy();
    }


    public boolean isCurrentArticleSmoothscrolling(Article article) {
        return articleIsPortrait(article) ? article.isPortraitSmoothscrolling() : article.isLandscapeSmoothscrolling();
    }


    public Dimension getCurrentArticleDimensions(Article article) {
        Dimension result;

        // Unlike getCurrentFolioDimensions, this reads the article's own target dimensions, while
        // the orientation still comes from the article's folio.
        TargetDimension td = article.getTargetDimensions();

        if (articleIsPortrait(article))
            result = new Dimension(td.narrowDimension, td.wideDimension);
        else
            result = new Dimension(td.wideDimension, td.narrowDimension);

        return result;
    }


    public boolean isCurrentArticleHTML(Article article) {
        // Becomes true as soon as one tile for the current orientation holds HtmlAsset content; a
        // null or empty tile list gives false.
        boolean result = false;

        List<Tile> tiles = getCurrentArticleTiles(article);

        if (tiles != null) {
            for (Tile tile : tiles) {
                if (tile.content instanceof HtmlAsset) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }
}
