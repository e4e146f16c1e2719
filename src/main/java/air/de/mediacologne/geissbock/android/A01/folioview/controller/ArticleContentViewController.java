/*
 * Builds a scroll view of one article's pages and keeps that view's position and the article's
 * scroll position in step in both directions. Each page holds one tile's content followed by that
 * tile's overlays. buildPages sizes the scroll view and places each content view at its scaled
 * bounds. onScrollChanged writes the viewport's pages back to the article. The position handler
 * scrolls the view when another sender moves the article, and tells the memory manager when the
 * focus page changes. The lifecycle methods resolve each window location against the focus page,
 * clamped into the built page list.
 */
package air.de.mediacologne.geissbock.android.A01.folioview.controller;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.content.ContentFactory;
import air.de.mediacologne.geissbock.android.A01.content.IContent;
import air.de.mediacologne.geissbock.android.A01.content.IScalableContent;
import air.de.mediacologne.geissbock.android.A01.content.MemoryManager;
import air.de.mediacologne.geissbock.android.A01.content.delegates.IContentLifecycle;
import air.de.mediacologne.geissbock.android.A01.content.overlays.IOverlayDataStore;
import air.de.mediacologne.geissbock.android.A01.content.overlays.OverlayFactory;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Dimension;
import air.de.mediacologne.geissbock.android.A01.foliomodel.LayoutType;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Overlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Tile;
import air.de.mediacologne.geissbock.android.A01.folioview.view.ScrollView2D;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.ScrollPosition;
import air.de.mediacologne.geissbock.android.A01.signal.ChangeSignalMessage;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.utils.factories.ViewFactory;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Shows the pages of one article (one per tile, with the overlays that fall on them) in a scroll
 * view that pages down (vertical layout) or across (horizontal layout), keeps the article's
 * reading position in step with it, and loads or frees the pages around the current one as the
 * folio's lifecycle windows say.
 */
public class ArticleContentViewController implements ScrollView2D.ScrollListener, IOverlayDataStore
{
	@Inject ContentFactory _contentFactory;
	@Inject OverlayFactory _overlayFactory;
	@Inject FolioViewUtils _folioViewUtils;
	@Inject MemoryManager _memoryManager;
	@Inject ViewFactory _viewFactory;

	private final Article _article;
	private final Context _context;
	private final float _scale;
	/**
	 * Device scale times the fit factor from buildPages; it must be set before any view is added,
	 * because addContentView hands it to scalable content.
	 */
	private float _contentScale;
	private final Dimension _scaleHtmlToFill;
	private int _distanceFromFocus;
	private boolean _visibleToUser;
	/**
	 * False between removeContentAndDisableController and enableController; in that time
	 * updateContent does not rebuild and scroll changes are not reported.
	 */
	private boolean _enabled = true;

	private final ScrollView2D _scrollView;
	/**
	 * Set by buildPages from the layout policy; it picks the scroll axis, the snapping, and which
	 * coordinate becomes the article's position.
	 */
	private boolean _horizontal;
	/**
	 * Null until buildPages gets tiles; scrollToCurrentPosition does nothing while it is null.
	 */
	private Dimension _pageSize;

	/**
	 * Per page: its tile content first, then its overlays.
	 */
	private final List<List<IContent>> _pages = new ArrayList<List<IContent>>();
	/**
	 * removePages does not clear this map, so data stored for an overlay outlives a rebuild of the
	 * pages for an equal Overlay key.
	 */
	private final Map<Overlay, Object> _overlayData = new HashMap<Overlay, Object>();

	private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _positionChangedHandler = new Signal.Handler<ChangeSignalMessage<ScrollPosition>>()
	{
		@Override
		public void onDispatch(final ChangeSignalMessage<ScrollPosition> message)
		{
			// A change this controller sent came from the view itself, so only other senders'
			// changes scroll the view. Posting runs the scroll later on the view's message queue.
			if (message.getSender() != ArticleContentViewController.this)
			{
				_scrollView.post(new Runnable()
				{
					@Override
					public void run()
					{
						scrollToCurrentPosition();
					}
				});
			}
			// A null old value means there was no earlier position. That, or a new focus page,
			// changes which pages belong in each lifecycle window.
			if (message.getOldValue() == null || message.getOldValue().getFocusIndex() != message.getNewValue().getFocusIndex())
			{
				_memoryManager.onLifecycleWindowsInvalidated();
			}
		}
	};


	/**
	 * Injection must come first because _viewFactory creates the scroll view. buildPages ends with
	 * its own scroll to the article's position before the handler is added.
	 */
	ArticleContentViewController(Article article, Context context, int distanceFromFocus, boolean visibleToUser, float scale, Dimension scaleHtmlToFill)
	{
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_article = article;
		_context = context;
		_distanceFromFocus = distanceFromFocus;
		_visibleToUser = visibleToUser;
		_scale = scale;
		_scaleHtmlToFill = scaleHtmlToFill;
		_scrollView = _viewFactory.createScrollView(context);
		_scrollView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		_scrollView.setHorizontalOverscrollType(ScrollView2D.OverscrollType.NONE);
		_scrollView.setScalingEnabled(_article.isZoomingEnabled());
		_scrollView.addScrollListener(this);
		buildPages();
		_article.getScrollPositionChangedSignal().add(_positionChangedHandler);
	}


	/*
	 * Pages
	 */

	private void buildPages()
	{
		// A null tile list leaves no pages and the scroll view unsized.
		List<Tile> tiles = _folioViewUtils.getCurrentArticleTiles(_article);
		if (tiles == null)
		{
			return;
		}
		_horizontal = _folioViewUtils.getCurrentArticleLayoutPolicy(_article) == LayoutType.HORIZONTAL;
		Dimension articleSize = _folioViewUtils.getCurrentArticleDimensions(_article);
		boolean fillsView = _scaleHtmlToFill != null && _folioViewUtils.isCurrentArticleHTML(_article);
		// Only an HTML article with a fill size is laid out at that size; every other article
		// keeps its own dimensions.
		_pageSize = fillsView ? _scaleHtmlToFill : articleSize;
		// The ratios map tile and overlay bounds from article to page coordinates and are 1 unless
		// the page was stretched. For example, a 768x1024 article on an 800x1280 fill gives 1.0417
		// and 1.25.
		float ratioX = (float) _pageSize.width / articleSize.width;
		float ratioY = (float) _pageSize.height / articleSize.height;
		// Where the folio takes the view's size, other articles are fitted into it.
		float fit = _scaleHtmlToFill == null || fillsView ? 1f : Math.min((float) _scaleHtmlToFill.width / articleSize.width, (float) _scaleHtmlToFill.height / articleSize.height);
		// A zoomable article goes up to its own size on screen, where its assets are drawn pixel for pixel.
		_scrollView.setScalingLimits(fit, _article.isZoomingEnabled() ? 1f / _scale : fit, fit, true);
		// fit is the smaller view-to-article ratio. For example, a 600x900 view and a 768x1024
		// article give min(0.781, 0.879) = 0.781, and with scale 2 the content scale is 1.5625.
		_contentScale = _scale * fit;

		boolean smooth = _folioViewUtils.isCurrentArticleSmoothscrolling(_article);
		// Horizontal articles always snap page by page; vertical ones snap to pages unless smooth
		// scrolling is on.
		ScrollView2D.SnappingType snapping = _horizontal ? ScrollView2D.SnappingType.HORIZONTAL_ONLY : (smooth ? ScrollView2D.SnappingType.NONE : ScrollView2D.SnappingType.VERTICAL_ONLY);
		// Content is one page wide and tiles-many pages tall in vertical layout, or the reverse.
		// For example, 5 horizontal tiles give 5 page widths by 1 page height.
		_scrollView.setDimensionsOfScrollableContent(snapping, _pageSize.width, _horizontal ? tiles.size() : 1f, _pageSize.height, _horizontal ? 1f : tiles.size());

		for (Tile tile : tiles)
		{
			List<IContent> page = new ArrayList<IContent>();
			// A tile without content still gets its page, so page indices keep matching tile
			// indices and focus indices.
			IContent content = _contentFactory.contentForTile(_article, tile, _context);
			if (content != null)
			{
				addContentView(content, scaled(tile.bounds, ratioX, ratioY));
				page.add(content);
			}
			for (Overlay overlay : tile.overlays)
			{
				IContent overlayView = _overlayFactory.contentForOverlay(_context, _article, overlay, this, _folioViewUtils.getArticleOrientation(_article));
				Rect bounds = _folioViewUtils.getCurrentOverlayBounds(overlay, _article);
				// An overlay with no view, or no bounds in the current layout, is left off the
				// page.
				if (overlayView != null && bounds != null)
				{
					addContentView(overlayView, scaled(bounds, ratioX, ratioY));
					page.add(overlayView);
				}
			}
			_pages.add(page);
		}
		scrollToCurrentPosition();
	}

	/**
	 * Places the view by margins at the given bounds inside the scroll view's content.
	 */
	private void addContentView(IContent content, Rect bounds)
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bounds.width(), bounds.height());
		params.leftMargin = bounds.left;
		params.topMargin = bounds.top;
		_scrollView.addView(content.getView(), params);
		if (content instanceof IScalableContent)
		{
			((IScalableContent) content).setScalingFactor(_contentScale, _contentScale, null, true);
		}
	}

	/**
	 * Each edge is rounded on its own, so the width or height can differ by one from the rounded
	 * scaled size.
	 */
	private static Rect scaled(Rect rect, float ratioX, float ratioY)
	{
		return new Rect(Math.round(rect.left * ratioX), Math.round(rect.top * ratioY), Math.round(rect.right * ratioX), Math.round(rect.bottom * ratioY));
	}

	/**
	 * Every content is sent to exit far before its views are dropped; _pageSize and the overlay
	 * data are kept.
	 */
	private void removePages()
	{
		for (List<IContent> page : _pages)
		{
			for (IContent content : page)
			{
				content.getLifecycleDelegate().onExitFar();
			}
		}
		_pages.clear();
		((RelativeLayout) _scrollView.getContentView()).removeAllViews();
	}

	public View getView()
	{
		return _scrollView;
	}

	/**
	 * The article's manifest was read again: its pages are built anew.
	 */
	public void updateContent()
	{
		// Pages go even while disabled but are rebuilt only when enabled; the memory manager is
		// told because the page lists changed.
		removePages();
		if (_enabled)
		{
			buildPages();
			_memoryManager.onLifecycleWindowsInvalidated();
		}
	}

	public void removeContentAndDisableController()
	{
		_enabled = false;
		// Detaching the handler keeps later position changes from scrolling a view whose pages are
		// gone.
		_article.getScrollPositionChangedSignal().remove(_positionChangedHandler);
		removePages();
	}

	public void enableController()
	{
		// The guard keeps a second call from adding the handler twice or building duplicate pages.
		if (!_enabled)
		{
			_enabled = true;
			_article.getScrollPositionChangedSignal().add(_positionChangedHandler);
			buildPages();
		}
	}


	/*
	 * Reading position
	 */

	private int focusPage()
	{
		int focus = _article.getScrollPosition().getFocusIndex();
		// Clamps into the built pages: focus 7 with 5 pages gives 4, a negative focus gives 0, and
		// no pages gives max(0, -1) = 0.
		return Math.max(0, Math.min(focus, _pages.size() - 1));
	}

	private void scrollToCurrentPosition()
	{
		if (_pageSize == null)
		{
			return;
		}
		// Ends any running scroll animation so it cannot carry the view off the page jumped to.
		_scrollView.finishAnimation();
		int page = focusPage();
		// Scrolls to the start of the focus page along the layout axis; for example, page 3 of
		// 768-wide horizontal pages lands at x 2304.
		_scrollView.scrollToScaledPosition(_horizontal ? page * _pageSize.width : 0, _horizontal ? 0 : page * _pageSize.height);
	}

	/**
	 * The focus page is the one in the middle of the viewport (pages fitted into a view of
	 * another shape never fill it exactly).
	 */
	@Override
	public void onScrollChanged(View view, int newX, int newY, int oldX, int oldY)
	{
		// Nothing is reported while disabled or without pages, so an empty view cannot overwrite
		// the article's position.
		if (!_enabled || _pages.isEmpty())
		{
			return;
		}
		int first = _scrollView.getChunkIndex(_horizontal ? ScrollView2D.ViewportRegion.LEFT : ScrollView2D.ViewportRegion.TOP);
		int last = _scrollView.getChunkIndex(_horizontal ? ScrollView2D.ViewportRegion.RIGHT : ScrollView2D.ViewportRegion.BOTTOM);
		int focus = _scrollView.getChunkIndex(_horizontal ? ScrollView2D.ViewportRegion.HORIZONTAL_CENTER : ScrollView2D.ViewportRegion.VERTICAL_CENTER);
		// Passing this as sender makes the position handler skip scrolling back. The position is
		// the offset along the layout axis.
		_article.setScrollPosition(new ScrollPosition(_horizontal ? newX : newY, first, last, focus), this, false);
	}


	/*
	 * Focus, visibility and zoom
	 */

	public void setDistanceFromFocusArticle(int distanceFromFocus, boolean visibleToUser)
	{
		_distanceFromFocus = distanceFromFocus;
		_visibleToUser = visibleToUser;
	}

	public void setImmediateVisibility(boolean visibleToUser)
	{
		_visibleToUser = visibleToUser;
	}

	public void setContentScaleToDefault()
	{
		_scrollView.setScaleToDefault();
	}


	/*
	 * Lifecycle windows: the article takes the column of its current page; the window locations
	 * above and below the centre are the pages above and below it.
	 */

	/**
	 * Pages more than two away from the current one leave memory before the new windows are
	 * handed out.
	 */
	public void onLifecycleUpdateStarting()
	{
		// Pages more than two from the focus page go to exit far unless already there or outside.
		// For example, focus 4 frees pages 0, 1, and 7 onwards.
		int focus = focusPage();
		for (int p = 0; p < _pages.size(); p++)
		{
			if (Math.abs(p - focus) > 2)
			{
				for (IContent content : _pages.get(p))
				{
					IContentLifecycle.LifecycleState state = content.getLifecycleDelegate().getLifecycleState();
					if (state != IContentLifecycle.LifecycleState.EXIT_FAR && state != IContentLifecycle.LifecycleState.OUTSIDE)
					{
						content.getLifecycleDelegate().onExitFar();
					}
				}
			}
		}
	}

	public void updateWindowSize(WindowSize windowSize)
	{
		windowSize.consumeVerticalSlice();
	}

	/**
	 * Only the four near and far locations shift from the focus page; all others use it directly.
	 */
	private List<IContent> pageAt(WindowLocation location)
	{
		int page = focusPage();
		switch (location)
		{
			case NEAR_UP:
			case NEAR_DOWN:
			case FAR_UP:
			case FAR_DOWN:
				page += location.getDistanceFromInView();
				break;
			default:
				break;
		}
		// An offset past either end gives an empty list, so callers touch no content there.
		return page >= 0 && page < _pages.size() ? _pages.get(page) : new ArrayList<IContent>();
	}

	public boolean addMemoryEstimate(WindowLocation location)
	{
		// &= does not short-circuit, so every content is offered even after one fails. The result
		// is true only if all fit, and an empty page counts as fitting.
		boolean fits = true;
		for (IContent content : pageAt(location))
		{
			fits &= _memoryManager.addContent(content, location, location.getLifecycleState());
		}
		return fits;
	}

	public void setContentLifecycle(WindowLocation location, IContentLifecycle.LifecycleState state)
	{
		for (IContent content : pageAt(location))
		{
			IContentLifecycle lifecycle = content.getLifecycleDelegate();
			// Any state other than the four named ones sends the content to exit far.
			switch (state)
			{
				case IN_VIEW:
					lifecycle.onInView();
					break;
				case NEAR:
					lifecycle.onNear(location.getSubPriorityWithinWindow(), location);
					break;
				case FAR:
					lifecycle.onFar(location.getSubPriorityWithinWindow(), location);
					break;
				case OUTSIDE:
					lifecycle.onOutside();
					break;
				default:
					lifecycle.onExitFar();
					break;
			}
		}
		DpsLog.v(DpsLogCategory.FOLIO_CONTROLLER, "Article %s at %s: %s", _article.getId(), location, state);
	}


	/*
	 * IOverlayDataStore: overlay state kept while the article's pages exist
	 */

	@Override
	public Object retrieveDataForOverlay(Overlay overlay)
	{
		// Null for an overlay that stored nothing.
		return _overlayData.get(overlay);
	}

	@Override
	public void storeDataForOverlay(Overlay overlay, Object data)
	{
		_overlayData.put(overlay, data);
	}
}
