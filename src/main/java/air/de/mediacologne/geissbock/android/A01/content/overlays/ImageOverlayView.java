/*
 * Draws an image overlay backed by a raster or PDF asset. In asset-scaling mode, sizing and
 * drawing go to AssetView unchanged. Otherwise the constructor picks the orientation's bounds and
 * asset, fixes the overlay and asset sizes, and passes them with the scaling and justification
 * settings to the shared renderer. onSizeChanged keeps the screen rectangle and the renderer's
 * window at the view size. onDraw adopts the latest posted bitmap, has updateRects place it, and
 * paints the overlay background around it.
 */
package air.de.mediacologne.geissbock.android.A01.content.overlays;

import air.de.mediacologne.geissbock.android.A01.content.AbstractRenderer;
import air.de.mediacologne.geissbock.android.A01.content.AssetView;
import air.de.mediacologne.geissbock.android.A01.content.LoadPriority;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Asset;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Dimension;
import air.de.mediacologne.geissbock.android.A01.foliomodel.ImageOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.PdfAsset;
import air.de.mediacologne.geissbock.android.A01.foliomodel.RasterAsset;
import air.de.mediacologne.geissbock.android.A01.foliomodel.ScalingBehavior;
import air.de.mediacologne.geissbock.android.A01.image.RefCountedPdfBitmap;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.Orientation;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.utils.PdfUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;

public class ImageOverlayView
    extends AssetView implements IOverlayView {

  private final ImageOverlay _overlay;
  private final Article _article;

  /**
   * When true, the four rectangle and dimension fields below stay null, and onSizeChanged and
   * onDraw pass straight to the superclass, so those fields are never read.
   */
  private final boolean _useAssetScaling;
  private final Rect _screenRect;
  /**
   * Starts as the asset's bounds; updateRects replaces it with a PDF bitmap's crop box once one
   * exists.
   */
  private final Rect _cropBox;
  private final Rect _overlayRect;
  private final Dimension _overlayDimensions;
  private final Dimension _assetDimensions;
  /**
   * Four strips around the overlay rectangle plus one paint, all reset on every
   * paintBackgroundColor call.
   */
  private final Background _background = new Background();

  private class Background {

    public final Rect above = new Rect();
    public final Rect bottom = new Rect();
    public final Rect left = new Rect();
    public final Rect right = new Rect();
    public final Paint paint = new Paint();
  }

  /**
   * Throws IllegalArgumentException when the article or the overlay is null; orientation selects
   * portrait or landscape bounds and asset.
   */
  public ImageOverlayView(Context context, Article a, ImageOverlay o,
      Asset assetVersion, Orientation orientation, AbstractRenderer renderer, LoadPriority.ContentType type,
      SignalFactory signalFactory, boolean useAssetScaling) {
    super(context, assetVersion, renderer, type, signalFactory);

    if (a == null) {
      throw new IllegalArgumentException("Article is null");
    }

    if (o == null) {
      throw new IllegalArgumentException("Overlay is null");
    }

    _article = a;
    _overlay = o;

    _useAssetScaling = useAssetScaling;

    if (_useAssetScaling) {
      _screenRect = null;
      _cropBox = null;
      _overlayRect = null;
      _overlayDimensions = null;
      _assetDimensions = null;
    } else {
      _screenRect = new Rect();
      _cropBox = new Rect();
      _overlayRect = new Rect();

      //Initially set the screen rectangle to hold the bounds of the overlay version specified by the given orientation
      if (orientation == Orientation.PORTRAIT) {
        // Holds the overlay's declared size until onSizeChanged supplies the view's real size.
        _screenRect.set(0, 0,
            _overlay.portraitBounds.width(),
            _overlay.portraitBounds.height());
        _overlayDimensions = new Dimension(_overlay.portraitBounds.width(), _overlay.portraitBounds.height());
      } else {
        _screenRect.set(0, 0,
            _overlay.landscapeBounds.width(),
            _overlay.landscapeBounds.height());
        _overlayDimensions = new Dimension(_overlay.landscapeBounds.width(), _overlay.landscapeBounds.height());
      }

      // For raster assets the size comes from the overlay's asset for this orientation;
      // construction fails if that asset has no size.
      if (_asset instanceof RasterAsset) {
        final Asset anAsset =
            orientation == Orientation.PORTRAIT ? ((ImageOverlay) o).portraitAsset : ((ImageOverlay) o).landscapeAsset;

        if (anAsset.size == null) {
          throw new IllegalArgumentException("pdfAsset size is null");
        }

        _cropBox.set(0, 0, anAsset.size.width, anAsset.size.height);
        _assetDimensions = new Dimension(anAsset.size.width, anAsset.size.height);
      } else {
        _cropBox.set(0, 0, _asset.size.width, _asset.size.height);
        _assetDimensions = new Dimension(_asset.size.width, _asset.size.height);
      }

      //Unless scaling is disabled, calculate the scaling factor adjuster.
      if (_overlay.scalingBehavior != ScalingBehavior.NONE) {
        // Fit factor that keeps the asset inside the overlay on both axes: an overlay of 400x300
        // with an asset of 800x900 gives min(0.5, 0.333) = 0.333.
        _scalingFactorAdjuster = Math.min((float) _overlayDimensions.width / _assetDimensions.width,
            (float) _overlayDimensions.height / _assetDimensions.height);
      }

      //Only pass size and position data to the renderer
      //All further rendering is done separately on the overlay's view (e.g. clipping, painting, ...)
      _renderer.setScalingBehavior(_overlay.scalingBehavior);
      _renderer.setContentDeclaredSize(_assetDimensions);
      _renderer.setWindowSize(_overlayDimensions);
      _renderer.setHorizontalJustification(_overlay.horizontalJustification);
      _renderer.setVerticalJustification(_overlay.verticalJustification);
    }
  }

  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    if (_useAssetScaling) {
      super.onSizeChanged(w, h, oldw, oldh);
    } else {
      // The renderer's window follows the view, so later renders match the new bounds.
      _screenRect.set(0, 0, w, h);
      _renderer.setWindowSize(new Dimension(w, h));

      DpsLog.v(DpsLogCategory.PDF, "ImageOverlayView.onSizeChanged(overlay=%b) _screenRect(%d, %d, %d, %d)", true, _screenRect.left,
          _screenRect.top, _screenRect.right, _screenRect.bottom);
    }
  }

  @Override
  public void onDraw(Canvas canvas) {
    if (_useAssetScaling) {
      super.onDraw(canvas);
    } else {
      // Takes over a newly posted bitmap and releases the one it replaces, so the view holds a
      // single drawn bitmap.
      if (_postedBitmap != null) {
        if (_canvasBitmap != null) {
          _canvasBitmap.release();
          _canvasBitmap = null;
        }

        _canvasBitmap = _postedBitmap;
        _postedBitmap = null;
      }

      // Scalable viewports draw only a bitmap with a non-empty viewport, rendered at the current
      // scaling factor while that factor differs from the anchor factor; anything else is cleared
      // to transparent.
      if (_renderer.isViewportScalable()) {
        if (_canvasBitmap != null && _canvasBitmap.getViewport() != null &&
            !_canvasBitmap.getViewport().isEmpty() && _scalingFactor != _anchorScalingFactor
            && _canvasBitmap.getScalingFactor() == _scalingFactor) {

          updateRects(_canvasBitmap.getViewport());
          canvas.drawBitmap(_canvasBitmap.getBitmap(), null, _canvasBitmapRect, null);
        } else {
          canvas.drawColor(Color.TRANSPARENT);
        }
      } else {
        // Falls back to the current viewport while no bitmap has arrived.
        updateRects(_canvasBitmap != null ? _canvasBitmap.getViewport() : _currentViewport);

        paintBackgroundColor(canvas, _overlayRect, _overlay.backgroundColor);

        // Until a bitmap is ready, the bitmap area is clipped and filled with the overlay's PDF
        // background color as a placeholder.
        if (_canvasBitmap == null || _canvasBitmap.getBitmap() == null) {
          canvas.clipRect(_canvasBitmapRect, Region.Op.INTERSECT);
          canvas.drawColor(_overlay.pdfBackgroundColor);
        } else {
          canvas.drawBitmap(_canvasBitmap.getBitmap(), null, _canvasBitmapRect, null);
        }
      }
    }
  }

  private void paintBackgroundColor(Canvas canvas, Rect rect, int color) {
    // Top and bottom strips span the full width; left and right strips cover only the rectangle's
    // height. Example: on a 1000x800 canvas with rect (100,50,900,750), the strips are
    // (0,0,1000,50), (0,750,1000,800), (0,50,100,750) and (900,50,1000,750). Empty strips are
    // skipped.
    _background.above.set(0, 0, canvas.getWidth(), rect.top);
    _background.bottom.set(0, rect.bottom, canvas.getWidth(), canvas.getHeight());
    _background.left.set(0, rect.top, rect.left, rect.bottom);
    _background.right.set(rect.right, rect.top, canvas.getWidth(), rect.bottom);

    _background.paint.setColor(color);

    if (!_background.above.isEmpty()) {
      canvas.drawRect(_background.above, _background.paint);
    }

    if (!_background.left.isEmpty()) {
      canvas.drawRect(_background.left, _background.paint);
    }

    if (!_background.right.isEmpty()) {
      canvas.drawRect(_background.right, _background.paint);
    }

    if (!_background.bottom.isEmpty()) {
      canvas.drawRect(_background.bottom, _background.paint);
    }
  }

  private void updateRects(Rect viewport) {
    Rect canvasCropBox = null;

    // Only a PDF bitmap that holds pixels supplies a crop box; a non-empty one overwrites _cropBox
    // and persists for later draws.
    if (_canvasBitmap instanceof RefCountedPdfBitmap && _canvasBitmap.getBitmap() != null) {
      canvasCropBox = ((RefCountedPdfBitmap) _canvasBitmap).getCropBox();
    }

    if (canvasCropBox != null && !canvasCropBox.isEmpty()) {
      _cropBox.set(canvasCropBox);
    }

    // Places the cropped content inside the screen rectangle using the scaling behavior, the
    // current scaling factor and both justifications.
    _overlayRect.set(PdfUtils.calculateOverlayRect(
        new Dimension(_screenRect.width(), _screenRect.height()),
        new Dimension(_cropBox.width(), _cropBox.height()),
        _overlay.scalingBehavior, _scalingFactor, _overlay.verticalJustification, _overlay.horizontalJustification));

    int viewportLeft = _overlayRect.left;
    int viewportTop = _overlayRect.top;

    // A non-empty viewport can push the origin right or down, never left or up: an overlay left of
    // 20 with a viewport left of 50 gives 50.
    if (viewport != null && !viewport.isEmpty()) {
      viewportLeft = Math.max(viewportLeft, viewport.left);
      viewportTop = Math.max(viewportTop, viewport.top);
    }

    // A scalable PDF is drawn at the bitmap's own pixel size; every other case stretches the
    // bitmap to the overlay rectangle's size.
    if (_asset instanceof PdfAsset && _renderer.isViewportScalable() && _canvasBitmap != null && _canvasBitmap.getBitmap() != null) {
      _canvasBitmapRect.set(viewportLeft, viewportTop,
          viewportLeft + _canvasBitmap.getBitmap().getWidth(), viewportTop + _canvasBitmap.getBitmap().getHeight());
    } else {
      _canvasBitmapRect.set(viewportLeft, viewportTop,
          viewportLeft + _overlayRect.width(), viewportTop + _overlayRect.height());
    }

    // Snapping applies only to isomorphic scaling where the overlay and asset sizes match and the
    // crop box is within 2 pixels of the asset on both axes. An edge 0 to 2 pixels from the screen
    // edge snaps: on a 1080-wide screen, right 1078 becomes 1080, while 1077 stays.
    if (_overlay.scalingBehavior == ScalingBehavior.ISOMORPHIC &&
        _overlayDimensions.equals(_assetDimensions) &&
        Math.abs(_assetDimensions.width - _cropBox.width()) < 3 &&
        Math.abs(_assetDimensions.height - _cropBox.height()) < 3) {
      // snap edges that are within 3 pixels of the screen rectangle onto it
      _canvasBitmapRect.left = Math.abs(_canvasBitmapRect.left - _screenRect.left) < 3 ? _screenRect.left : _canvasBitmapRect.left;
      _canvasBitmapRect.top = Math.abs(_canvasBitmapRect.top - _screenRect.top) < 3 ? _screenRect.top : _canvasBitmapRect.top;
      _canvasBitmapRect.right = Math.abs(_canvasBitmapRect.right - _screenRect.right) < 3 ? _screenRect.right : _canvasBitmapRect.right;
      _canvasBitmapRect.bottom = Math.abs(_canvasBitmapRect.bottom - _screenRect.bottom) < 3 ? _screenRect.bottom : _canvasBitmapRect.bottom;

      // Keeps the background strips aligned with the snapped bitmap, leaving no sliver between
      // them.
      _overlayRect.set(_canvasBitmapRect);
    }
  }

  @Override
  public ImageOverlay getData() {
    return _overlay;
  }

  @Override
  public Article getArticle() {
    return _article;
  }
}
