/*
 * Shows a frame's child overlays on an area that can be larger than the frame and scrolls it in
 * response to gestures. The constructor picks the bounds for the current orientation and sets the
 * initial scroll offset. The lifecycle delegate creates the children the first time the frame is
 * in view or near, then passes every lifecycle event on to them. Measuring turns the scaling
 * factor into a pixel size and a layout scale, and children are placed at their bounds times that
 * scale. The gesture listener tries a scroll to see how much the frame can take, then undoes it,
 * and the page gets the rest.
 */
package air.de.mediacologne.geissbock.android.A01.content.overlays;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.content.IContent;
import air.de.mediacologne.geissbock.android.A01.content.IScalableContent;
import air.de.mediacologne.geissbock.android.A01.content.delegates.ContentLifecycleDelegate;
import air.de.mediacologne.geissbock.android.A01.content.delegates.IContentLifecycle;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Overlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.ScrollableFrameOverlay;
import air.de.mediacologne.geissbock.android.A01.folioview.controller.WindowLocation;
import air.de.mediacologne.geissbock.android.A01.folioview.gesture.HasOnGestureListener;
import air.de.mediacologne.geissbock.android.A01.folioview.gesture.OnGestureListener;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.Orientation;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * A frame whose children lie on a larger scrollable area. The area has the size of the
 * orientation's scrollable bounds (the frame's own size without them), the children's bounds are
 * in its coordinates, and the frame starts showing it at (-left, -top) of those bounds. Scrolls
 * from the folio's gesture dispatch move it along the allowed axes, within its edges.
 */
public class ScrollableFrameOverlayView extends ViewGroup implements IOverlayView, IScalableContent, HasOnGestureListener {

	/**
	 * Set by the inject call in the constructor, so it is available before loadChildren ever runs.
	 */
	@Inject OverlayFactory _overlayFactory;

	private final Article _article;
	private final ScrollableFrameOverlay _overlay;
	private final Orientation _orientation;
	/**
	 * Only its width and height are used here, as the frame's size in bounds units.
	 */
	private final Rect _frameBounds;
	/**
	 * Its width and height give the area's size; its left and top give the starting scroll offset.
	 */
	private final Rect _scrollableBounds;
	/**
	 * Empty until the first onInView or onNear. Until then, scaling, layout, layer type and memory
	 * estimate have no children to act on.
	 */
	private final List<IOverlayView> _children = new ArrayList<IOverlayView>();
	private final ContentLifecycleDelegate _lifecycleDelegate;
	/**
	 * One store shared by every child this frame creates and passed to the factory for each one.
	 */
	private final IOverlayDataStore _dataStore = new MapOverlayDataStore();
	private boolean _isLoaded = false;
	/**
	 * Set by setScalingFactor. The measured size is the frame bounds times this factor.
	 */
	private float _scalingFactor = 1.0f;
	// Frame pixels per unit of its bounds: 1 on the page, which the scroll view scales; the
	// scaling factor inside a state, which lays its children out scaled (StateView).
	private float _layoutScale = 1.0f;

	public ScrollableFrameOverlayView(Context context, Article article, ScrollableFrameOverlay overlay, Orientation orientation, SignalFactory signalFactory) {
		super(context);
		// Must run before anything reads the injected factory.
		MainApplication.getApplication().getApplicationGraph().inject(this);

		_article = article;
		_overlay = overlay;
		_orientation = orientation;
		boolean portrait = orientation == Orientation.PORTRAIT;
		_frameBounds = portrait ? overlay.portraitBounds : overlay.landscapeBounds;
		Rect scrollable = portrait ? overlay.portraitScrollableBounds : overlay.landscapeScrollableBounds;
		// Without scrollable bounds, the area is the frame itself at the origin, so both scroll
		// limits are 0 and the frame never moves.
		_scrollableBounds = scrollable != null ? scrollable : new Rect(0, 0, _frameBounds.width(), _frameBounds.height());

		// A scroll bar is enabled only when indicators are requested and its axis allows
		// scrolling.
		setVerticalScrollBarEnabled(overlay.showScrollIndicators && overlay.allowVerticalScroll);
		setHorizontalScrollBarEnabled(overlay.showScrollIndicators && overlay.allowHorizontalScroll);
		if (overlay.contentDescriptionForAutomation != null)
			setContentDescription(overlay.contentDescriptionForAutomation);

		// Children are made on the first approach and then follow this frame's lifecycle.
		_lifecycleDelegate = new OverlayLifecycleDelegate(this, null, signalFactory) {
			@Override
			public void onInView() {
				// Children are loaded before the loop, so the very first onInView also reaches the
				// children just created.
				super.onInView();
				loadChildren();
				for (IContent child : _children)
					child.getLifecycleDelegate().onInView();
			}

			@Override
			public void onNear(int subPriority, WindowLocation location) {
				super.onNear(subPriority, location);
				loadChildren();
				for (IContent child : _children)
					child.getLifecycleDelegate().onNear(subPriority, location);
			}

			@Override
			public void onFar(int subPriority, WindowLocation location) {
				// Does not load children. A frame that goes far without ever being near or in view
				// still has none to notify.
				super.onFar(subPriority, location);
				for (IContent child : _children)
					child.getLifecycleDelegate().onFar(subPriority, location);
			}

			@Override
			public void onOutside() {
				super.onOutside();
				for (IContent child : _children)
					child.getLifecycleDelegate().onOutside();
			}

			@Override
			public void onExitFar() {
				super.onExitFar();
				for (IContent child : _children)
					child.getLifecycleDelegate().onExitFar();
			}

			@Override
			public void onFocus() {
				super.onFocus();
				for (IContent child : _children)
					child.getLifecycleDelegate().onFocus();
			}

			@Override
			public void onUnfocus() {
				super.onUnfocus();
				for (IContent child : _children)
					child.getLifecycleDelegate().onUnfocus();
			}

			// Reports FULL whatever state its children are in.
			@Override
			public IContentLifecycle.ReadyState getReadyState() {
				return IContentLifecycle.ReadyState.FULL;
			}
		};

		// Here _layoutScale is still 1, so the offset is in bounds units and is clamped. For
		// example, scrollable bounds starting at left -300, 2000 wide, on a 500-wide frame give
		// scrollX 300 within 0..1500. A positive left would ask for a negative offset and be
		// clamped to 0.
		scrollTo(-_scrollableBounds.left, -_scrollableBounds.top);
	}

	/**
	 * Runs its body only once, guarded by _isLoaded. It uses the child list for the frame's
	 * orientation and skips any overlay the factory returns null for.
	 */
	private void loadChildren() {
		if (_isLoaded)
			return;
		_isLoaded = true;
		List<Overlay> overlays = _orientation == Orientation.PORTRAIT ? _overlay.portraitChildren : _overlay.landscapeChildren;
		for (Overlay overlay : overlays) {
			IOverlayView child = _overlayFactory.contentForOverlay(getContext(), _article, overlay, _dataStore, _orientation);
			if (child != null) {
				_children.add(child);
				if (child instanceof IScalableContent)
					((IScalableContent)child).setScalingFactor(1.0f, _scalingFactor, null, true);
				addView(child.getView());
			}
		}
		// Requests layout so the new views get measured and placed at their scaled bounds.
		requestLayout();
	}

	/**
	 * Returns the child's own bounds for this orientation, in the area's coordinates, not the
	 * frame's.
	 */
	private Rect childBounds(IOverlayView child) {
		Overlay overlay = child.getData();
		return _orientation == Orientation.PORTRAIT ? overlay.portraitBounds : overlay.landscapeBounds;
	}

	// ~~~~~~~~~~~ Scrolling ~~~~~~~~~~~ //

	/**
	 * Keeps the scroll within the area, e.g. a 500 high frame on a 2000 high area scrolls 0..1500.
	 */
	@Override
	public void scrollTo(int x, int y) {
		// Each limit is the area size minus the frame size, both converted to pixels at
		// _layoutScale and rounded separately, and never below 0. For example, at scale 0.5 a
		// 2000-high area and a 500-high frame give 1000 - 250 = 750.
		int maxX = Math.max(0, Math.round(_scrollableBounds.width() * _layoutScale) - Math.round(_frameBounds.width() * _layoutScale));
		int maxY = Math.max(0, Math.round(_scrollableBounds.height() * _layoutScale) - Math.round(_frameBounds.height() * _layoutScale));
		super.scrollTo(Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY)));
	}

	private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
		@Override
		public boolean onDown(android.view.MotionEvent e) {
			return true;
		}

		/**
		 * Takes the part of the scroll that the frame can follow: only allowed axes, and only up
		 * to its edges, so the rest can go on to the page.
		 */
		@Override
		public ScrollDescriptor canScroll(Vector2D delta) {
			ScrollDescriptor descriptor = new ScrollDescriptor();
			// Applies the requested scroll, reads how far the frame actually moved, then restores
			// the old position at the end, so canScroll leaves the frame where it was. For
			// example, scrollY 1450 with limit 1500 and delta.y 100 gives consumed 50 and a
			// remaining delta of 50. On a disallowed axis nothing is consumed and the whole delta
			// is returned.
			int x = getScrollX(), y = getScrollY();
			scrollTo(x + (_overlay.allowHorizontalScroll ? delta.x : 0), y + (_overlay.allowVerticalScroll ? delta.y : 0));
			descriptor.consumed = new Vector2D(getScrollX() - x, getScrollY() - y);
			descriptor.delta = new Vector2D(delta.x - descriptor.consumed.x, delta.y - descriptor.consumed.y);
			scrollTo(x, y);
			return descriptor;
		}

		@Override
		public Vector2D doScroll(Vector2D current, Vector2D desired, ScrollDescriptor allowed) {
			// Uses the consumed part from a previous canScroll when one is given. Otherwise it
			// probes the desired delta itself.
			Vector2D take = allowed != null ? allowed.consumed : canScroll(desired).consumed;
			int x = getScrollX(), y = getScrollY();
			scrollTo(x + take.x, y + take.y);
			// Reports the movement actually made after clamping, which is the amount the frame
			// took.
			return new Vector2D(getScrollX() - x, getScrollY() - y);
		}
	};

	@Override
	public OnGestureListener getOnGestureListener() {
		return _gestureListener;
	}

	// ~~~~~~~~~~~ Layout and scaling ~~~~~~~~~~~ //

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The wanted size is the frame bounds times the scaling factor, and the parent's spec can
		// override it. For example, 400x300 at 1.5 asks for 600x450.
		setMeasuredDimension(resolveSize(Math.round(_frameBounds.width() * _scalingFactor), widthMeasureSpec),
				resolveSize(Math.round(_frameBounds.height() * _scalingFactor), heightMeasureSpec));
		// Derived from the resolved width, so a parent constraint also changes the scale, as in
		// 600 / 400 = 1.5. The max(1) avoids dividing by zero for a zero-width frame.
		float scale = (float)getMeasuredWidth() / Math.max(1, _frameBounds.width());
		// A zero measured width gives scale 0 and is skipped, keeping the old scale. On a real
		// change the offset is scaled by the ratio so the same area point stays at the corner,
		// e.g. scrollY 200 going from 1 to 1.5 becomes 300. _layoutScale is updated before
		// scrollTo so the clamp uses the new limits.
		if (scale > 0 && scale != _layoutScale) {
			float ratio = scale / _layoutScale;
			int x = Math.round(getScrollX() * ratio), y = Math.round(getScrollY() * ratio);
			_layoutScale = scale;
			scrollTo(x, y);
		}
		for (IOverlayView child : _children) {
			Rect bounds = childBounds(child);
			// Each child is measured to exactly its bounds size in pixels at the current layout
			// scale.
			child.getView().measure(MeasureSpec.makeMeasureSpec(Math.round(bounds.width() * _layoutScale), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Math.round(bounds.height() * _layoutScale), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed at their area coordinates times the scale. The view's scroll offset
		// decides which part of them shows in the frame.
		for (IOverlayView child : _children) {
			View view = child.getView();
			Rect bounds = childBounds(child);
			view.layout(Math.round(bounds.left * _layoutScale), Math.round(bounds.top * _layoutScale),
					Math.round(bounds.right * _layoutScale), Math.round(bounds.bottom * _layoutScale));
		}
	}

	@Override
	protected int computeHorizontalScrollRange() {
		// The scroll bars use the area's pixel size as their range, with the view's own size as
		// the visible part.
		return Math.round(_scrollableBounds.width() * _layoutScale);
	}

	@Override
	protected int computeVerticalScrollRange() {
		return Math.round(_scrollableBounds.height() * _layoutScale);
	}

	@Override
	public void setScalingFactor(float anchorRatio, float scalingFactor, Rect viewportWhenScaled, boolean force) {
		// Does nothing unless the factor changes or force is set. The same arguments go to every
		// scalable child, and requestLayout makes onMeasure recompute the size and _layoutScale.
		if (force || scalingFactor != _scalingFactor) {
			_scalingFactor = scalingFactor;
			for (IOverlayView child : _children) {
				if (child instanceof IScalableContent)
					((IScalableContent)child).setScalingFactor(anchorRatio, scalingFactor, viewportWhenScaled, force);
			}
			requestLayout();
		}
	}

	@Override
	public void setViewportWhenScaled(Rect viewportWhenScaled, boolean force) {
		// Only passes the viewport to scalable children. Nothing here is resized or laid out
		// again.
		for (IOverlayView child : _children) {
			if (child instanceof IScalableContent)
				((IScalableContent)child).setViewportWhenScaled(viewportWhenScaled, force);
		}
	}

	// ~~~~~~~~~~~ IOverlayView ~~~~~~~~~~~ //

	@Override
	public IContentLifecycle getLifecycleDelegate() {
		return _lifecycleDelegate;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public boolean setLayerType(int layerType) {
		// Only the children are asked. The result is true if any child returned true, and false
		// when there are none.
		boolean result = false;
		for (IOverlayView child : _children)
			result |= child.setLayerType(layerType);
		return result;
	}

	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
		// The frame itself adds nothing, so the estimate is 0 until the children are loaded.
		int estimate = 0;
		for (IOverlayView child : _children)
			estimate += child.getMemoryEstimate(lifecycleState);
		return estimate;
	}

	@Override
	public ScrollableFrameOverlay getData() {
		return _overlay;
	}

	@Override
	public Article getArticle() {
		return _article;
	}
}
