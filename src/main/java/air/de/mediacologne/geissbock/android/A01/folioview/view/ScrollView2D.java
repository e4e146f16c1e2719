/*
 * Children added to this view go into an internal RelativeLayout that is scaled around its top
 * left corner and shifted by a translation that centres content smaller than the view, while the
 * view's own scroll offset pans over the scaled result. The folio gesture dispatch drives
 * _gestureListener: onDown records the chunk on screen, canScroll and doScroll move by the clamped
 * part of each drag, and onFling and onUp either coast freely or snap relative to that recorded
 * chunk. Snaps, settles and flings run on one Scroller that the _animation runnable steps once per
 * frame. Every offset passes through the clamping scrollTo, and each change reaches the scroll
 * listeners.
 */
package air.de.mediacologne.geissbock.android.A01.folioview.view;

import air.de.mediacologne.geissbock.android.A01.folioview.gesture.HasOnDoubleTapListener;
import air.de.mediacologne.geissbock.android.A01.folioview.gesture.HasOnGestureListener;
import air.de.mediacologne.geissbock.android.A01.folioview.gesture.OnGestureListener;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Pans, zooms and snaps a content view made of equal chunks (the articles of a folio, the pages
 * of an article, or one large image). Children added to it go into its content view; scroll
 * offsets are in scaled pixels, positions handed to scrollToScaledPosition in unscaled ones.
 * Touches reach it through the folio gesture listener.
 */
public class ScrollView2D extends FrameLayout implements HasOnGestureListener, HasOnDoubleTapListener
{
	/**
	 * Called from onScrollChanged with scaled pixel offsets, for drags as well as for every
	 * animation frame.
	 */
	public interface ScrollListener
	{
		void onScrollChanged(View view, int newX, int newY, int oldX, int oldY);
	}

	public enum OverscrollType
	{
		NONE,
		ELASTIC
	}

	/**
	 * Says which axes stop at chunk edges; with NONE a fling coasts freely anywhere inside the
	 * content.
	 */
	public enum SnappingType
	{
		NONE,
		HORIZONTAL_ONLY,
		VERTICAL_ONLY,
		BOTH
	}

	/**
	 * Chooses the viewport point that getChunkIndex measures; BOTTOM is handled by the default
	 * branch.
	 */
	public enum ViewportRegion
	{
		LEFT,
		RIGHT,
		TOP,
		BOTTOM,
		HORIZONTAL_CENTER,
		VERTICAL_CENTER
	}

	/**
	 * Taps on the scroll view; the defaults leave every tap unhandled.
	 */
	public static class ScrollView2DGestureListener implements GestureDetector.OnDoubleTapListener
	{
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e)
		{
			return false;
		}
	}

	/**
	 * Length of every animateTo scroll: chunk snaps, page turns and settling back inside a page.
	 */
	private static final int SNAP_DURATION_MS = 300;
	/**
	 * Speed above which a release counts as a fling that may turn a chunk; below it the view snaps
	 * to the nearest chunk or settles.
	 */
	private static final float FLING_VELOCITY = 500f;
	/**
	 * Marks "no turn" from pageTurn; it is a value that no page edge computed here reaches.
	 */
	private static final int NO_TURN = Integer.MIN_VALUE;

	/**
	 * Holds every child; its pivot is at 0,0, so a content point p sits at scroll offset p × scale
	 * + translation.
	 */
	private final RelativeLayout _contentView;
	private final Scroller _scroller;
	private final List<ScrollListener> _scrollListeners = new ArrayList<ScrollListener>();
	private ScrollView2DGestureListener _tapListener;

	private OverscrollType _horizontalOverscrollType = OverscrollType.NONE;
	private SnappingType _snappingType = SnappingType.NONE;
	private int _chunkWidth;
	private int _chunkHeight;
	private float _chunksX = 1f;
	private float _chunksY = 1f;

	private float _scale = 1f;
	private float _minScale = 1f;
	private float _maxScale = 1f;
	private float _defaultScale = 1f;
	private boolean _scalingEnabled = true;
	private boolean _doubletapEnabled = true;
	private boolean _scrollingEnabled = true;

	/**
	 * The chunks on screen at touch down; fling and settle count turns from these, not from the
	 * position at release.
	 */
	private int _chunkXAtDown;
	private int _chunkYAtDown;
	/**
	 * Set by onFling so that the following onUp does not snap a second time; cleared when a fling
	 * is handed on to the surrounding view.
	 */
	private boolean _flung;

	private final OnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener()
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			// Jumps a running snap or fling to its end, so the new touch starts from a settled
			// offset.
			finishAnimation();
			// The page shown: pageStart rounds a page's start, so the page begins half a pixel before its exact start.
			_chunkXAtDown = chunkAt(getScrollX() + 0.5f, chunkWidthScaled(), _chunksX);
			_chunkYAtDown = chunkAt(getScrollY() + 0.5f, chunkHeightScaled(), _chunksY);
			_flung = false;
			// Returning false declines the gesture while scrolling is disabled.
			return _scrollingEnabled;
		}

		@Override
		public ScrollDescriptor canScroll(Vector2D delta)
		{
			if (!_scrollingEnabled)
			{
				return null;
			}
			ScrollDescriptor descriptor = new ScrollDescriptor();
			// Consumed is the part of the delta that clamping lets through. For example, at scroll
			// 0 a delta.x of -30 consumes 0 and leaves all -30 in the remainder for others.
			descriptor.consumed = new Vector2D(clampX(getScrollX() + delta.x) - getScrollX(), clampY(getScrollY() + delta.y) - getScrollY());
			descriptor.delta = new Vector2D(delta.x - descriptor.consumed.x, delta.y - descriptor.consumed.y);
			return descriptor;
		}

		@Override
		public Vector2D doScroll(Vector2D current, Vector2D desired, ScrollDescriptor allowed)
		{
			// Moves only by what canScroll allowed; current and desired are not read.
			scrollBy(allowed.consumed.x, allowed.consumed.y);
			return allowed.consumed;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			if (!_scrollingEnabled)
			{
				return false;
			}
			_flung = true;
			if (_snappingType == SnappingType.NONE)
			{
				// Velocity is negated because the scroll offset moves against the finger; the
				// bounds run from 0 to the largest clamped offset.
				_scroller.fling(getScrollX(), getScrollY(), Math.round(-velocityX), Math.round(-velocityY), 0, clampX(Integer.MAX_VALUE), 0, clampY(Integer.MAX_VALUE));
				postOnAnimation(_animation);
				return true;
			}
			// A chunk larger than the view is panned inside first and only turns from its edge.
			if (zoomedX() || zoomedY())
			{
				return settleInPage(velocityX, velocityY);
			}
			// One chunk on from the chunk at touch down, only for a fast fling on a snapping axis.
			// For example, down on chunk 2 with velocityX -800 gives chunk 3, limited to the last
			// chunk.
			int chunkX = clampChunk(_chunkXAtDown + (snapsX() && Math.abs(velocityX) > FLING_VELOCITY ? (velocityX < 0 ? 1 : -1) : 0), _chunksX);
			int chunkY = clampChunk(_chunkYAtDown + (snapsY() && Math.abs(velocityY) > FLING_VELOCITY ? (velocityY < 0 ? 1 : -1) : 0), _chunksY);
			// Neither chunk changed although the fling was fast: either the first or last chunk is
			// already showing, or the fling ran along an axis that does not snap.
			if (chunkX == _chunkXAtDown && chunkY == _chunkYAtDown && Math.abs(velocityX) + Math.abs(velocityY) > FLING_VELOCITY)
			{
				// At an edge the fling goes on to the view around this one.
				_flung = false;
				return false;
			}
			snapTo(chunkX, chunkY);
			return true;
		}

		@Override
		public boolean onUp(MotionEvent e)
		{
			// A release without a fling settles or snaps to the nearest chunk. For example, scroll
			// 620 with chunk 1000 rounds to chunk 1, offset 1000; Math.max(…, 1f) avoids dividing
			// by a zero chunk size.
			if (_scrollingEnabled && !_flung && _snappingType != SnappingType.NONE)
			{
				if (zoomedX() || zoomedY())
				{
					settleInPage(0f, 0f);
				}
				else
				{
					snapTo(Math.round(getScrollX() / Math.max(chunkWidthScaled(), 1f)), Math.round(getScrollY() / Math.max(chunkHeightScaled(), 1f)));
				}
			}
			return false;
		}

		@Override
		public void onCancel()
		{
			// A cancelled gesture settles like a release; onUp never reads its event, so null is
			// accepted.
			onUp(null);
		}
	};


	public ScrollView2D(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_scroller = new Scroller(context);
		_contentView = new RelativeLayout(context);
		// A pivot at the top left makes scaling grow right and down, which is what the scroll and
		// focus arithmetic assumes.
		_contentView.setPivotX(0);
		_contentView.setPivotY(0);
		// super.addView puts the content view itself into this frame, bypassing the override
		// below.
		super.addView(_contentView, -1, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}


	/*
	 * Content
	 */

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params)
	{
		// ViewGroup's other addView overloads end up here, so every child lands in the content
		// view; only the content view itself goes into the frame.
		if (child == _contentView)
		{
			super.addView(child, index, params);
		}
		else
		{
			_contentView.addView(child, index, params);
		}
	}

	public View getContentView()
	{
		return _contentView;
	}

	/**
	 * The content is chunksX chunks of chunkWidth across and chunksY chunks of chunkHeight down
	 * (unscaled); snapping stops at chunk edges.
	 */
	public void setDimensionsOfScrollableContent(SnappingType snappingType, int chunkWidth, float chunksX, int chunkHeight, float chunksY)
	{
		_snappingType = snappingType;
		_chunkWidth = chunkWidth;
		_chunksX = chunksX;
		_chunkHeight = chunkHeight;
		_chunksY = chunksY;
		ViewGroup.LayoutParams params = _contentView.getLayoutParams();
		// The layout size is unscaled and rounded. For example, a chunkWidth of 768 with chunksX
		// 2.5 gives 1920.
		params.width = Math.round(chunkWidth * chunksX);
		params.height = Math.round(chunkHeight * chunksY);
		_contentView.setLayoutParams(params);
		// Recentres and reclamps the scroll offset against the new content size.
		center();
	}

	/**
	 * The content of a scroll view is never clipped to the view's own size.
	 */
	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed)
	{
		ViewGroup.LayoutParams params = child.getLayoutParams();
		// Each child is measured exactly at its layout params size, or UNSPECIFIED for
		// WRAP_CONTENT or MATCH_PARENT (negative values); the parent spec and margins are ignored.
		child.measure(childSpec(params.width), childSpec(params.height));
	}

	private static int childSpec(int size)
	{
		return size >= 0 ? MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}


	/*
	 * Scaling
	 */

	public void setScalingFactor(float contentScale, float viewportScale, Rect visibleViewport, boolean force)
	{
		// The scale is reapplied only when it changes, unless force is set.
		if (force || contentScale != _scale)
		{
			applyScale(contentScale);
		}
	}

	public void setScalingLimits(float minScale, float maxScale, float defaultScale, boolean force)
	{
		_minScale = minScale;
		_maxScale = maxScale;
		_defaultScale = defaultScale;
		// Without force the current scale is kept as it is, even outside the new limits.
		if (force)
		{
			applyScale(defaultScale);
		}
	}

	public void setScaleToDefault()
	{
		applyScale(_defaultScale);
	}

	public void setScalingEnabled(boolean enabled)
	{
		_scalingEnabled = enabled;
	}

	public boolean isScalingEnabled()
	{
		return _scalingEnabled;
	}

	/**
	 * A pinch: scales by the factor within the limits, keeping the focus point in place.
	 */
	public void scaleBy(float factor, float focusX, float focusY)
	{
		if (!_scalingEnabled)
		{
			return;
		}
		finishAnimation();
		// Clamped to the limits before use. Example: scale 1, scroll 0, no translation, focus
		// (100,100) and factor 2 give content point 100, then scroll 2×100−100 = 100, so that
		// point stays under the finger unless scrollTo clamps it near an edge.
		float scale = Math.max(_minScale, Math.min(_maxScale, _scale * factor));
		// The translation is removed before and added back after because applyScale recentres the
		// content, which changes it.
		float contentX = (getScrollX() + focusX - _contentView.getTranslationX()) / _scale;
		float contentY = (getScrollY() + focusY - _contentView.getTranslationY()) / _scale;
		applyScale(scale);
		scrollTo(Math.round(contentX * scale - focusX + _contentView.getTranslationX()), Math.round(contentY * scale - focusY + _contentView.getTranslationY()));
	}

	private void applyScale(float scale)
	{
		_scale = scale;
		_contentView.setScaleX(scale);
		_contentView.setScaleY(scale);
		center();
	}

	/**
	 * Content smaller than the view sits in its middle.
	 */
	private void center()
	{
		// Centres only content narrower than the view. For example, a 1000 px view with 600 px of
		// content gives 200; larger content gives 0.
		_contentView.setTranslationX(Math.max(0f, (getWidth() - _chunkWidth * _chunksX * _scale) / 2f));
		_contentView.setTranslationY(Math.max(0f, (getHeight() - _chunkHeight * _chunksY * _scale) / 2f));
		// Reapplies the clamp, because the content size may have changed.
		scrollTo(getScrollX(), getScrollY());
	}


	/*
	 * Scrolling
	 */

	public void addScrollListener(ScrollListener listener)
	{
		_scrollListeners.add(listener);
	}

	public void setHorizontalOverscrollType(OverscrollType type)
	{
		_horizontalOverscrollType = type;
	}

	public void setScrollingEnabled(boolean enabled)
	{
		_scrollingEnabled = enabled;
	}

	public void setDoubletapEnabled(boolean enabled)
	{
		_doubletapEnabled = enabled;
	}

	public void setGestureListener(ScrollView2DGestureListener listener)
	{
		_tapListener = listener;
	}

	/**
	 * Scrolls so that the unscaled content point (x, y) is at the top left.
	 */
	public void scrollToScaledPosition(int x, int y)
	{
		// For example, x = 500 at scale 2 scrolls to 1000.
		scrollTo(Math.round(x * _scale), Math.round(y * _scale));
	}

	@Override
	public void scrollTo(int x, int y)
	{
		// Every offset, including Scroller frames, is clamped to 0 up to the scaled content size
		// minus the view size, or to 0 when the content is smaller than the view.
		super.scrollTo(clampX(x), clampY(y));
	}

	public void finishAnimation()
	{
		if (!_scroller.isFinished())
		{
			_scroller.abortAnimation();
			// The end position is applied at once, so an interrupted snap still lands on its
			// target.
			scrollTo(_scroller.getFinalX(), _scroller.getFinalY());
		}
	}

	/**
	 * One step of a snap or fling per animation frame.
	 */
	private final Runnable _animation = new Runnable()
	{
		@Override
		public void run()
		{
			if (_scroller.computeScrollOffset())
			{
				scrollTo(_scroller.getCurrX(), _scroller.getCurrY());
				// Reposts itself until the Scroller reports it has finished.
				postOnAnimation(this);
			}
		}
	};

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		// Iterates over a copy, so a listener may add listeners during the dispatch.
		for (ScrollListener listener : new ArrayList<ScrollListener>(_scrollListeners))
		{
			listener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	/**
	 * The index of the chunk at that edge of the viewport.
	 */
	public int getChunkIndex(ViewportRegion region)
	{
		switch (region)
		{
			case LEFT:
				// The half pixel matches onDown, so a page start rounded down by pageStart still
				// counts as that page.
				return chunkAt(getScrollX() + 0.5f, chunkWidthScaled(), _chunksX);
			case RIGHT:
				// Takes the last visible pixel; Math.max(…, 1) keeps a zero-width view from
				// measuring one pixel before the scroll offset.
				return chunkAt(getScrollX() + Math.max(getWidth(), 1) - 1, chunkWidthScaled(), _chunksX);
			case TOP:
				return chunkAt(getScrollY() + 0.5f, chunkHeightScaled(), _chunksY);
			case HORIZONTAL_CENTER:
				return chunkAt(getScrollX() + getWidth() / 2, chunkWidthScaled(), _chunksX);
			case VERTICAL_CENTER:
				return chunkAt(getScrollY() + getHeight() / 2, chunkHeightScaled(), _chunksY);
			default:
				return chunkAt(getScrollY() + Math.max(getHeight(), 1) - 1, chunkHeightScaled(), _chunksY);
		}
	}

	private void snapTo(int chunkX, int chunkY)
	{
		// Axes that do not snap keep their offset. The clamp stops a partial last chunk from
		// scrolling past the content end.
		int x = snapsX() ? clampX(Math.round(chunkX * chunkWidthScaled())) : getScrollX();
		int y = snapsY() ? clampY(Math.round(chunkY * chunkHeightScaled())) : getScrollY();
		animateTo(x, y);
	}

	private void animateTo(int x, int y)
	{
		// Animates from the current offset to the target over SNAP_DURATION_MS.
		_scroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY(), SNAP_DURATION_MS);
		postOnAnimation(_animation);
	}

	/**
	 * While a page is larger than the view on a snapping axis (zoomed in), a pan or fling moves
	 * within it and stays; the page turns only from its edge, by a fling on from there or a drag
	 * past it by more than half the view. At the content's edge the turn goes on to the view
	 * around this one.
	 */
	private boolean settleInPage(float velocityX, float velocityY)
	{
		int turnX = zoomedX() ? pageTurn(getScrollX(), _chunkXAtDown, chunkWidthScaled(), getWidth(), velocityX) : NO_TURN;
		int turnY = zoomedY() ? pageTurn(getScrollY(), _chunkYAtDown, chunkHeightScaled(), getHeight(), velocityY) : NO_TURN;
		if (turnX != NO_TURN || turnY != NO_TURN)
		{
			// A turn animates to the edge of the neighbouring page nearest this one; the other
			// axis stays where it is.
			int x = clampX(turnX != NO_TURN ? turnX : getScrollX());
			int y = clampY(turnY != NO_TURN ? turnY : getScrollY());
			// Clamping left the offset unchanged, so there is no page beyond; the gesture is
			// handed on and _flung is cleared.
			if (x == getScrollX() && y == getScrollY())
			{
				_flung = false;
				return false;
			}
			animateTo(x, y);
			return true;
		}
		// Panning bounds of the page shown at touch down, from its start to its end minus the
		// view; an axis that is not zoomed keeps the full content range.
		int minX = zoomedX() ? pageStart(_chunkXAtDown, chunkWidthScaled()) : clampX(0);
		int maxX = zoomedX() ? pageStart(_chunkXAtDown + 1, chunkWidthScaled()) - getWidth() : clampX(Integer.MAX_VALUE);
		int minY = zoomedY() ? pageStart(_chunkYAtDown, chunkHeightScaled()) : clampY(0);
		int maxY = zoomedY() ? pageStart(_chunkYAtDown + 1, chunkHeightScaled()) - getHeight() : clampY(Integer.MAX_VALUE);
		// A fast release coasts within the page bounds; a slow one animates back inside them.
		if (Math.abs(velocityX) + Math.abs(velocityY) > FLING_VELOCITY)
		{
			_scroller.fling(getScrollX(), getScrollY(), Math.round(-velocityX), Math.round(-velocityY), minX, maxX, minY, maxY);
			postOnAnimation(_animation);
		}
		else
		{
			animateTo(Math.max(minX, Math.min(maxX, getScrollX())), Math.max(minY, Math.min(maxY, getScrollY())));
		}
		return true;
	}

	/**
	 * The near edge of the page that a pan on one axis turns to, or NO_TURN.
	 */
	private static int pageTurn(int scroll, int page, float chunk, int view, float velocity)
	{
		int start = pageStart(page, chunk);
		// The last offset that shows only this page.
		int end = pageStart(page + 1, chunk) - view;
		boolean flung = Math.abs(velocity) > FLING_VELOCITY;
		// Example with page 1, chunk 1500 and view 1000: start is 1500 and end is 2000. A scroll
		// past 2500, or a fast fling with negative velocity at 2000 or beyond, turns to 3000; a
		// scroll below 1000, or a fast fling with positive velocity at 1500 or less, turns to 500.
		if (scroll > end + view / 2 || (flung && velocity < 0 && scroll >= end))
		{
			return end + view;
		}
		if (scroll < start - view / 2 || (flung && velocity > 0 && scroll <= start))
		{
			return start - view;
		}
		return NO_TURN;
	}

	private static int pageStart(int page, float chunk)
	{
		return Math.round(page * chunk);
	}

	private boolean zoomedX()
	{
		// The +1 keeps a chunk that only just fits, after rounding, from counting as zoomed.
		return snapsX() && chunkWidthScaled() > getWidth() + 1;
	}

	private boolean zoomedY()
	{
		return snapsY() && chunkHeightScaled() > getHeight() + 1;
	}

	private boolean snapsX()
	{
		return _snappingType == SnappingType.HORIZONTAL_ONLY || _snappingType == SnappingType.BOTH;
	}

	private boolean snapsY()
	{
		return _snappingType == SnappingType.VERTICAL_ONLY || _snappingType == SnappingType.BOTH;
	}

	private float chunkWidthScaled()
	{
		return _chunkWidth * _scale;
	}

	private float chunkHeightScaled()
	{
		return _chunkHeight * _scale;
	}

	private static int clampChunk(int chunk, float chunks)
	{
		// Math.ceil counts a partial last chunk. For example, 2.5 chunks give indices 0 to 2, and
		// 0 chunks still give 0.
		return Math.max(0, Math.min((int) Math.ceil(chunks) - 1, chunk));
	}

	private static int chunkAt(float offset, float chunkSize, float chunks)
	{
		// A chunk size of zero or less, before dimensions are set, maps to chunk 0.
		if (chunkSize <= 0)
		{
			return 0;
		}
		return clampChunk((int) (offset / chunkSize), chunks);
	}

	private int clampX(int x)
	{
		// Largest scroll offset; it is negative when the content is smaller than the view, and
		// that is clamped to 0.
		int max = Math.round(_chunkWidth * _chunksX * _scale) - getWidth();
		return Math.max(0, Math.min(x, Math.max(max, 0)));
	}

	private int clampY(int y)
	{
		int max = Math.round(_chunkHeight * _chunksY * _scale) - getHeight();
		return Math.max(0, Math.min(y, Math.max(max, 0)));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// A new view size changes both the centring and the scroll bounds.
		center();
	}


	/*
	 * Gestures
	 */

	@Override
	public OnGestureListener getOnGestureListener()
	{
		return _gestureListener;
	}

	/**
	 * Taps go to the listener set on this view; an unhandled double tap toggles between the
	 * default and the largest scale where that is enabled.
	 */
	@Override
	public GestureDetector.OnDoubleTapListener getOnDoubleTapListener()
	{
		return _doubleTapListener;
	}

	private final GestureDetector.OnDoubleTapListener _doubleTapListener = new ScrollView2DGestureListener()
	{
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			// Without a listener set on this view, taps are left unhandled.
			return _tapListener != null && _tapListener.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			if (_tapListener != null && _tapListener.onDoubleTap(e))
			{
				return true;
			}
			if (_doubletapEnabled && _scalingEnabled)
			{
				// At the default scale this zooms to the maximum, otherwise back to the default,
				// about the tap point. For example, scale 1, default 1 and max 3 give factor 3.
				// The comparison is exact, so after a pinch to 1.2 a double tap returns to the
				// default.
				scaleBy((_scale == _defaultScale ? _maxScale : _defaultScale) / _scale, e.getX(), e.getY());
				return true;
			}
			return false;
		}
	};
}
