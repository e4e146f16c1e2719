/*
 * Builds a pan-and-zoom image overlay that starts hidden and becomes interactive when tapped. The
 * constructor picks the landscape or portrait asset and wraps it for display: a single AssetView
 * for raster images, or a CrossfadeView over two AssetViews for PDFs. That content goes into a
 * ScrollView2D whose zoom limits come from the asset, overlay and initial viewport sizes. A
 * lifecycle delegate forwards position events to the content's own delegate. That delegate and the
 * gesture listener both switch state through setOverlayEnabled, which on disable also restores the
 * default scale and scroll position.
 */
package air.de.mediacologne.geissbock.android.A01.content.overlays;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.content.AssetView;
import air.de.mediacologne.geissbock.android.A01.content.CrossfadeView;
import air.de.mediacologne.geissbock.android.A01.content.IContent;
import air.de.mediacologne.geissbock.android.A01.content.LoadPriority;
import air.de.mediacologne.geissbock.android.A01.content.RendererFactory;
import air.de.mediacologne.geissbock.android.A01.content.delegates.ContentLifecycleDelegate;
import air.de.mediacologne.geissbock.android.A01.content.delegates.IContentLifecycle;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Asset;
import air.de.mediacologne.geissbock.android.A01.foliomodel.ImagePanOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Overlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.PdfAsset;
import air.de.mediacologne.geissbock.android.A01.foliomodel.RasterAsset;
import air.de.mediacologne.geissbock.android.A01.folioview.controller.FolioViewUtils;
import air.de.mediacologne.geissbock.android.A01.folioview.controller.WindowLocation;
import air.de.mediacologne.geissbock.android.A01.folioview.view.ScrollView2D;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.Orientation;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.utils.factories.ViewFactory;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import javax.inject.Inject;

/**
 * Overlay view that shows a pannable, zoomable image inside a ScrollView2D.
 *
 * PDF assets are shown as a crossfade between a base rendering and a viewport rendering.
 */
public class ImagePanOverlayView implements IOverlayView {
	private final Article _article;
	private final ScrollView2D _scrollView;

	/**
	 * Records whether the zoom range is more than the single value 1.0; setOverlayEnabled
	 * re-applies it on enable, so an asset that already fits never becomes scalable.
	 */
	private final boolean _scalingEnabled;
	/**
	 * Scroll offsets are computed once in the constructor and reused each time the overlay is
	 * disabled.
	 */
	private final int _initialScrollX;
	private final int _initialScrollY;
	
	/**
	 * These are filled by the application graph inside the constructor, so they are null until
	 * that inject call returns.
	 */
	@Inject ViewFactory 		_viewFactory;
	@Inject FolioViewUtils 		_folioViewUtils;
	@Inject RendererFactory 	_rendererFactory;
	
	private final ImagePanOverlay 	_overlay;
	private final IContent 			_contentView;
	private final ContentLifecycleDelegate _lifecycleDelegate;
	
	/**
	 * Throws IllegalArgumentException for a null context, article, overlay or orientation, for an
	 * orientation other than landscape or portrait, and for an asset that is neither raster nor
	 * PDF; signalFactory is not checked.
	 */
	public ImagePanOverlayView(Context context, Article article, ImagePanOverlay overlay, Orientation orientation, SignalFactory signalFactory) {
		//###################//
		//### Validate input
		//###################//
		if(context == null || article == null || overlay == null || orientation == null)
			throw new IllegalArgumentException("Context, article, overlay, and orientation must not be null");
		
		//###############//
		//### Apply injections
		//###############//
		MainApplication.getApplication().getApplicationGraph().inject(this);
		
		//###############//
		//### Set up content view
		//### and content lifecycle delegate (will proxy to the content view's lifecycle delegate)
		//###############//
		_article = article;
		_overlay = overlay;
		Asset asset; Rect initialViewport;
		if (orientation == Orientation.LANDSCAPE) {
			asset = _overlay.landscapeAsset;
			// Without a configured viewport the whole asset is used, e.g. an 800x900 asset gives
			// Rect(0, 0, 800, 900).
			initialViewport = _overlay.landscapeInitialViewport == null ? new Rect(0, 0, asset.size.width, asset.size.height) : _overlay.landscapeInitialViewport;
		} else if (orientation == Orientation.PORTRAIT) {
			asset = _overlay.portraitAsset;
			initialViewport = _overlay.portraitInitialViewport == null ? new Rect(0, 0, asset.size.width, asset.size.height) : _overlay.portraitInitialViewport;
		} else {
			throw new IllegalArgumentException("Unexpected orientation: " + orientation);
		}
		
		if (asset instanceof RasterAsset) {
			_contentView = new AssetView(context, asset, _rendererFactory.rendererForAsset(article, asset), LoadPriority.ContentType.OVERLAY, signalFactory);
		}
		else if (asset instanceof PdfAsset) {
			// For PDFs a base rendering and a separate viewport rendering, loaded with
			// OVERLAY_VIEWPORT priority, are stacked in a CrossfadeView that itself loads as
			// OVERLAY.
			AssetView baseAssetView = new AssetView(context, asset, _rendererFactory.rendererForAsset(article, asset), LoadPriority.ContentType.OVERLAY, signalFactory);
			AssetView viewportAssetView = new AssetView(context, asset, _rendererFactory.rendererForPdfAsset(article, (PdfAsset)asset, true, true), LoadPriority.ContentType.OVERLAY_VIEWPORT, signalFactory);
			_contentView = new CrossfadeView(context, LoadPriority.ContentType.OVERLAY, null, baseAssetView, viewportAssetView, signalFactory, 200);
		}
		else {
			throw new IllegalArgumentException("Unhandled asset type " + asset);
		}
		
		// Each hook runs the base behaviour first and then forwards the same call to the content
		// view, so loading follows the overlay's position; onFocus is not forwarded, and onUnfocus
		// instead disables the overlay, hiding it and resetting zoom and scroll.
		_lifecycleDelegate = new OverlayLifecycleDelegate(this, null, signalFactory) {
			@Override
			public void onInView() {
				super.onInView();
				_contentView.getLifecycleDelegate().onInView();
			}
			
			@Override
			public void onNear(int activeDimension, WindowLocation farSide) {
				super.onNear(activeDimension, farSide);
				_contentView.getLifecycleDelegate().onNear(activeDimension, farSide);
			}
			
			@Override
			public void onFar(int activeDimension, WindowLocation farSide) {
				super.onFar(activeDimension, farSide);
				_contentView.getLifecycleDelegate().onFar(activeDimension, farSide);
			}
			
			@Override
			public void onOutside() {
				super.onOutside();
				_contentView.getLifecycleDelegate().onOutside();
			}
			
			@Override
			public void onExitFar() {
				super.onExitFar();
				_contentView.getLifecycleDelegate().onExitFar();
			}
			
			@Override
			public void onFocus() {
				super.onFocus();
			}
			
			@Override
			public void onUnfocus() {
				super.onUnfocus();
				setOverlayEnabled(false);
			}
			
			@Override
			public IContentLifecycle.ReadyState getReadyState() {
				// Reports FULL whatever the content view's own loading state is.
				return IContentLifecycle.ReadyState.FULL;
			}
		};
		
		//###################//
		//### Set up scroll view and shared user-interaction logic
		//###################//
		_scrollView = _viewFactory.createScrollView(context);
		_scrollView.setContentDescription(_overlay.contentDescriptionForAutomation);
		Rect overlayBounds = _folioViewUtils.getCurrentOverlayBounds(overlay, orientation);
		float overlayWidth = overlayBounds.width();
		float overlayHeight = overlayBounds.height();
		
		// This is float division because overlayWidth is a float, e.g. an 800-pixel-wide asset in
		// a 400-pixel overlay gives 2.0.
		float defaultXZoom = asset.size.width / overlayWidth;
		float defaultYZoom = asset.size.height / overlayHeight;
		_scrollView.setDimensionsOfScrollableContent(ScrollView2D.SnappingType.NONE, overlayBounds.width(), defaultXZoom, overlayBounds.height(), defaultYZoom);
		
		// Minimum scale: the asset fitted into the overlay bounds, never above 1.0
		float minZoom = (float)Math.min(Math.max(((float)overlayWidth/asset.size.width), ((float)overlayHeight/(float)asset.size.height)), 1.0f);

		// Initial scale: the initial viewport fitted into the overlay bounds, between the minimum scale and 1.0
		float defaultZoom = (float)Math.min(Math.max(Math.max(((float)overlayWidth/(float)initialViewport.width()), ((float)overlayHeight/(float)initialViewport.height())), minZoom), 1.0f);
		
		// The content is laid out at the asset's own pixel size, and the scroll view scales it
		// between minZoom and 1.0.
		_scrollView.addView(_contentView.getView(), 0, new RelativeLayout.LayoutParams(asset.size.width, asset.size.height));
		// With a 400x300 overlay and an 800x900 asset, minZoom is min(max(0.5, 0.333), 1) = 0.5;
		// defaultZoom is also 0.5 without an initial viewport, while a 400x600 viewport gives 1.0.
		// An asset no larger than the overlay, such as 300x200, yields minZoom 1.0, so scaling
		// stays off.
		_scalingEnabled = minZoom != 1.0f;
		_scrollView.setScalingEnabled(_scalingEnabled);
		_scrollView.setScalingLimits(minZoom, 1.0f, defaultZoom, true);
		_scrollView.setDoubletapEnabled(false);
		
		// The viewport's top-left is shifted by the overlay size times the anchor point times
		// (defaultZoom - 1); at defaultZoom 1.0 the shift is zero and scrolling starts at the
		// viewport's left and top.
		_initialScrollX = (int)(initialViewport.left + (overlayBounds.width() * _overlay.anchorPoint.x * (defaultZoom-1)));
		_initialScrollY = (int)(initialViewport.top + (overlayBounds.height() * _overlay.anchorPoint.y * (defaultZoom-1)));
		
		_scrollView.setVerticalScrollBarEnabled(false);
		_scrollView.setHorizontalScrollBarEnabled(false);
		
		ScrollView2D.ScrollView2DGestureListener gestureListener = new ScrollView2D.ScrollView2DGestureListener() {
			
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// A single tap only turns on a hidden overlay; returning true consumes the tap,
				// and taps on an active overlay pass through.
				if(_scrollView.getContentView().getVisibility() == View.INVISIBLE) {
					setOverlayEnabled(true);	
					return true;	
				}
				return false;
			}
			
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A double tap hides and resets a visible overlay and is ignored while the overlay
				// is hidden.
				if(_scrollView.getContentView().getVisibility() == View.VISIBLE) {
					setOverlayEnabled(false);
					return true;
				}
				return false;
			}
		};
		_scrollView.setGestureListener(gestureListener);
		
		// Starting disabled hides the content and applies the initial scale and scroll position.
		setOverlayEnabled(false);
	}

	@SuppressWarnings("deprecation")
	private void setOverlayEnabled(boolean enabled) {
		if (enabled) {
			_scrollView.getContentView().setVisibility( View.VISIBLE );
			_scrollView.setScrollingEnabled(true);
			_scrollView.setScalingEnabled(_scalingEnabled);
		} else {
			_scrollView.getContentView().setVisibility( View.INVISIBLE );
			_scrollView.setScrollingEnabled(false);
			_scrollView.setScalingEnabled(false);
			
			// Reset to the initial scale and scroll position
			_scrollView.setScaleToDefault();
			_scrollView.finishAnimation();
			// The stored offsets were derived from defaultZoom, so the scale is reset before
			// scrolling to them.
			_scrollView.scrollToScaledPosition(_initialScrollX, _initialScrollY);
		}
	}

	// IOverlayView implementation follows
	
	@Override
	public View getView() {
		return _scrollView;
	}

	@Override
	public IContentLifecycle getLifecycleDelegate() {
		return _lifecycleDelegate;
	}

	@Override
	public boolean setLayerType(int layerType) {
		// Layer type and memory estimates come from the content view, which for PDFs is the
		// CrossfadeView holding both renderings.
		return _contentView.setLayerType(layerType);
	}

	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
		return _contentView.getMemoryEstimate(lifecycleState);
	}

	@Override
	public Overlay getData() {
		return _overlay;
	}

	@Override
	public Article getArticle() {
		return _article;
	}
}
