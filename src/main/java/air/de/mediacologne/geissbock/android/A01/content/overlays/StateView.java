/*
 * Hosts the child overlays of one state of a multi-state overlay, in a single orientation, and
 * scales them as a group. Children are created lazily by initializeChildOverlays on the first
 * onInView, onNear, onFar or onOutside event, which also wires two ready handlers that drive this
 * view's ready state and hold the children hidden until they are ready. Every lifecycle event from
 * the delegate runs its base handling first and is then forwarded to each child. Scaling values
 * are stored, pushed to scalable children, and applied in onMeasure and onLayout to the unscaled
 * bounds kept in each child's layout params.
 */
package air.de.mediacologne.geissbock.android.A01.content.overlays;

import air.de.mediacologne.geissbock.android.A01.analytics.overlays.ITrackableOverlay;
import air.de.mediacologne.geissbock.android.A01.analytics.overlays.OverlayTracker;
import air.de.mediacologne.geissbock.android.A01.content.ContentReadyHandler;
import air.de.mediacologne.geissbock.android.A01.content.IContent;
import air.de.mediacologne.geissbock.android.A01.content.IPlayableContent;
import air.de.mediacologne.geissbock.android.A01.content.IScalableContent;
import air.de.mediacologne.geissbock.android.A01.content.LoadPriority;
import air.de.mediacologne.geissbock.android.A01.content.delegates.ContentLifecycleDelegate;
import air.de.mediacologne.geissbock.android.A01.content.delegates.IContentLifecycle;
import air.de.mediacologne.geissbock.android.A01.content.overlays.binding.OverlayBindingActionService;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.MultiStateOverlay;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Overlay;
import air.de.mediacologne.geissbock.android.A01.folioview.controller.FolioViewUtils;
import air.de.mediacologne.geissbock.android.A01.folioview.controller.WindowLocation;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.model.Orientation;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class StateView extends ViewGroup implements IContent, IScalableContent {
    private final Article _article;
    private final MultiStateOverlay.State _overlay;
    private final Orientation _orientation;
    private final ContentLifecycleDelegate _lifecycleDelegate;

    OverlayFactory _overlayFactory;
    FolioViewUtils _folioViewUtils;
    ThreadUtils _threadUtils;

    private final OverlayTracker _parentTracker;
    /**
     * Filled only by initializeChildOverlays, so the forwarding loops, binding calls and memory
     * estimate do nothing before it runs; the list object itself also serves as the visibility
     * blocker key shared by all children.
     */
    private final List<IContent> _children;

    /**
     * Last scaling values are remembered so that addView can give them to children added after a
     * scaling change.
     */
    private float _anchorScalingFactor = 1.0f;
    private float _scalingFactor = 1.0f;
    private Rect _childViewport = null;

    /**
     * Set before building so any later call to initializeChildOverlays skips; nothing shown resets
     * it.
     */
    private boolean _isLoaded = false;

    private ContentReadyHandler _partialReadyHandler = null;
    private ContentReadyHandler _fullReadyHandler = null;

    StateView(Context context, Article article, MultiStateOverlay.State overlay, final IOverlayDataStore store,
              Orientation orientation, OverlayFactory overlayFactory, FolioViewUtils folioViewUtils, ThreadUtils threadUtils, OverlayTracker parent, SignalFactory signalFactory) {
        super(context);

        _article = article;
        _overlay = overlay;
        _orientation = orientation;
        _overlayFactory = overlayFactory;
        _folioViewUtils = folioViewUtils;
        _threadUtils = threadUtils;
        _parentTracker = parent;
        _children = new ArrayList<IContent>();

        // Each override calls the base implementation before forwarding to the children.
        _lifecycleDelegate = new ContentLifecycleDelegate(this, LoadPriority.ContentType.OVERLAY, signalFactory) {
            @Override
            public void onInView() {
                super.onInView();

                DpsLog.v(DpsLogCategory.MSO, "StateView onInView() article:%s, state:%s", _article.getId(), _overlay.id);

                // Building the children before the loop lets the very first event reach the newly
                // created children.
                initializeChildOverlays(store);

                for (IContent child : _children)
                    child.getLifecycleDelegate().onInView();
            }

            @Override
            public void onNear(int nearSteps, WindowLocation windowLocation) {
                super.onNear(nearSteps, windowLocation);

                DpsLog.v(DpsLogCategory.MSO, "StateView onNear(%d) article:%s, state:%s", nearSteps, _article.getId(), _overlay.id);

                initializeChildOverlays(store);

                for (IContent child : _children)
                    child.getLifecycleDelegate().onNear(nearSteps, windowLocation);
            }

            @Override
            public void onFar(int nearSteps, WindowLocation windowLocation) {
                super.onFar(nearSteps, windowLocation);

                DpsLog.v(DpsLogCategory.MSO, "StateView onFar(%d) article:%s, state:%s", nearSteps, _article.getId(), _overlay.id);

                initializeChildOverlays(store);

                for (IContent child : _children)
                    child.getLifecycleDelegate().onFar(nearSteps, windowLocation);
            }

            @Override
            public void onOutside() {
                super.onOutside();

                DpsLog.v(DpsLogCategory.MSO, "StateView onOutside() article:%s, state:%s", _article.getId(), _overlay.id);

                initializeChildOverlays(store);

                for (IContent child : _children)
                    child.getLifecycleDelegate().onOutside();
            }

            // No initialization here or in onFocus or onUnfocus, so if one of these arrives first
            // it is forwarded to nobody.
            @Override
            public void onExitFar() {
                super.onExitFar();

                DpsLog.v(DpsLogCategory.MSO, "StateView onExitFar() article:%s, state:%s", _article.getId(), _overlay.id);

                for (IContent child : _children)
                    child.getLifecycleDelegate().onExitFar();
            }

            @Override
            public void onFocus() {
                super.onFocus();

                DpsLog.v(DpsLogCategory.MSO, "StateView onFocus() article:%s, state:%s", _article.getId(), _overlay.id);

                for (IContent child : _children)
                    child.getLifecycleDelegate().onFocus();
            }

            @Override
            public void onUnfocus() {
                super.onUnfocus();

                DpsLog.v(DpsLogCategory.MSO, "StateView onUnfocus() article:%s, state:%s", _article.getId(), _overlay.id);

                for (IContent child : _children)
                    child.getLifecycleDelegate().onUnfocus();
            }

            // Maps this view's own visibility onto a blocker keyed by this StateView on each
            // child, separate from the _children blocker used for readiness; any value other than
            // VISIBLE or INVISIBLE, such as GONE, throws.
            @Override
            protected void setContentVisibility(Object source, int visibility) {
                switch (visibility) {
                    case View.VISIBLE:
                        // Show the child views
                        for (IContent child : _children)
                            child.getLifecycleDelegate().removeVisibilityBlocker(StateView.this);
                        break;
                    case View.INVISIBLE:
                        // Hide the child views
                        for (IContent child : _children)
                            child.getLifecycleDelegate().addVisibilityBlocker(StateView.this);
                        break;
                    default:
                        throw new IllegalStateException("Unhandled visibility type: " + visibility);
                }

                super.setContentVisibility(source, visibility);
            }
        };
    }

    public String getName() {
        return _overlay.id;
    }

    /**
     * Synchronized so the test and set of _isLoaded and the building of _children happen as one
     * step for concurrent callers.
     */
    private synchronized void initializeChildOverlays(final IOverlayDataStore store) {
        if (!_isLoaded) {
            _isLoaded = true;
            // Any orientation other than PORTRAIT takes the landscape children; a null list leaves
            // _children empty.
            List<Overlay> overlays = (_orientation == Orientation.PORTRAIT) ? _overlay.portraitChildren : _overlay.landscapeChildren;
            if (overlays != null) {
                for (Overlay overlay : overlays) {
                    // Overlays for which the factory returns null are skipped.
                    IOverlayView contentView = _overlayFactory.contentForOverlay(getContext(), _article, overlay, store, _orientation);
                    if (contentView != null) {
                        _children.add(contentView);

                        View view = contentView.getView();
                        // The bounds are stored unscaled in the params; onLayout multiplies
                        // margins and size by the scaling factor, so left 100, top 50, width 200,
                        // height 80 at factor 0.5 lays out at (50, 25, 150, 65).
                        Rect bounds = _folioViewUtils.getCurrentOverlayBounds(overlay, _orientation);

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bounds.width(), bounds.height());
                        layoutParams.leftMargin = bounds.left;
                        layoutParams.topMargin = bounds.top;
                        // Goes through the addView override below, which pushes the current
                        // scaling values to scalable children.
                        addView(view, layoutParams);

                        if (view instanceof ITrackableOverlay)
                            ((ITrackableOverlay)view).getTracker().setParent(_parentTracker);
                    }
                }
            }

            // With no children there is nothing to wait for, so this view is marked FULL at once.
            if (_children.isEmpty())
                _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
            else {
                // The _children blocker keeps every child hidden until the full ready handler
                // lifts it, so the children appear together.
                for (IContent child : _children)
                    child.getLifecycleDelegate().addVisibilityBlocker(_children);

                // Ties this view's ready state to the children at the PARTIAL level: showing marks
                // this view FULL and hiding resets it to NONE.
                _partialReadyHandler = new ContentReadyHandler(this, _children, new ContentReadyHandler.ContentReadyListener() {
                    @Override
                    public void onShowContent(Object source) {
                        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
                    }

                    @Override
                    public void onHideContent(Object source) {
                        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
                    }
                }, IContentLifecycle.ReadyState.PARTIAL, _threadUtils);

                // At the FULL level this handler only lifts or restores the shared _children
                // blocker on each child.
                _fullReadyHandler = new ContentReadyHandler(this, _children, new ContentReadyHandler.ContentReadyListener() {
                    @Override
                    public void onShowContent(Object source) {
                        for (IContent child : _children)
                            child.getLifecycleDelegate().removeVisibilityBlocker(_children);
                    }

                    @Override
                    public void onHideContent(Object source) {
                        for (IContent child : _children)
                            child.getLifecycleDelegate().addVisibilityBlocker(_children);
                    }
                }, IContentLifecycle.ReadyState.FULL, _threadUtils);
            }
        }
    }

    /**
     * The cast holds because only IOverlayView instances are added to _children; called before
     * initialization it registers nothing.
     */
    void registerChildrenForBinding(OverlayBindingActionService bindingService) {
        for (IContent child : _children) {
            IOverlayView overlayView = (IOverlayView)child;
            bindingService.registerOverlay(overlayView.getArticle(), overlayView.getData(), overlayView.getView());
        }
    }

    /**
     * Mirrors registerChildrenForBinding, unregistering by article and data only.
     */
    void unregisterChildrenForBinding(OverlayBindingActionService bindingService) {
        for (IContent child : _children) {
            IOverlayView overlayView = (IOverlayView)child;
            bindingService.unregisterOverlay(overlayView.getArticle(), overlayView.getData());
        }
    }

    enum ActiveStateChange { BECOME_ACTIVE, BECOME_INACTIVE, NONE }
    /**
     * BECOME_ACTIVE focuses this view and its children, NONE unfocuses them, and BECOME_INACTIVE
     * only pauses playable children without unfocusing.
     */
    void onStateTransitionBegin(ActiveStateChange change) {
        switch (change) {
            case BECOME_ACTIVE: _lifecycleDelegate.onFocus(); break;
            case BECOME_INACTIVE:
                for (IContent child : _children)
                    if (child instanceof IPlayableContent)
                        ((IPlayableContent)child).getPlayDelegate().pause();
                break;
            case NONE: _lifecycleDelegate.onUnfocus(); break;
        }
    }

    void resetToInitialState() {
        // Only alpha is reset; lifecycle and child state are untouched.
        this.setAlpha(1f);
    }

    @Override
    public ContentLifecycleDelegate getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean setLayerType(int layerType) {
        // With no children the result is false.
        boolean result = false;
        for (IContent child : _children) {
            // The non-short-circuit |= calls every child, and the result is true if any child
            // returns true.
            result |= (((IOverlayView)child).setLayerType(layerType));
        }
        return result;
    }

    // ~~~~~~~~~~~ Scalable ~~~~~~~~~~~ //

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // force is true so a child added after a scaling change picks up the stored values even if
        // its own factor happens to match.
        if (child instanceof IScalableContent)
            ((IScalableContent)child).setScalingFactor(_anchorScalingFactor, _scalingFactor, _childViewport, true);

        super.addView(child, index, params);
    }

    @Override
    public void setScalingFactor(float anchorRatio, float scalingFactor, Rect viewportWhenScaled, boolean force) {
        // Without force, a call with an unchanged factor is ignored, so a new anchor ratio or
        // viewport alone is dropped; with factor 1.0 stored, a call with 1.0, a new viewport and
        // force false changes nothing.
        if (force || scalingFactor != _scalingFactor) {
            _anchorScalingFactor = anchorRatio;
            _childViewport = viewportWhenScaled;
            _scalingFactor = scalingFactor;

            // Walks the attached child views rather than _children, reaching every scalable view
            // added through addView.
            for (int i = 0, n = getChildCount(); i < n; i++) {
                View child = getChildAt(i);

                if (child instanceof IScalableContent)
                    ((IScalableContent)child).setScalingFactor(anchorRatio, scalingFactor, viewportWhenScaled, force);
            }

            requestLayout();
        }
    }

    @Override
    public void setViewportWhenScaled(Rect viewportWhenScaled, boolean force) {
        // Unlike setScalingFactor this always stores, propagates and requests layout; force is
        // only passed on to the children.
        _childViewport = viewportWhenScaled;

        for (int i = 0, n = getChildCount(); i < n; i++) {
            View child = getChildAt(i);

            if (child instanceof IScalableContent)
                ((IScalableContent)child).setViewportWhenScaled(_childViewport, force);
        }

        requestLayout();
    }

    // ~~~~~~~~~~~ Layout ~~~~~~~~~~~ //

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child is measured exactly at its unscaled params size times the factor, so 200 by
        // 80 at 1.5 becomes 300 by 120.
        for (IContent subview : _children) {
            View childView = subview.getView();

            ViewGroup.LayoutParams lp = childView.getLayoutParams();
            childView.measure(MeasureSpec.makeMeasureSpec(Math.round(lp.width * _scalingFactor), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.round(lp.height * _scalingFactor), MeasureSpec.EXACTLY));
        }

        // This view's own size comes from the parent overlay's bounds, not from the union of its
        // children.
        Rect overlayBounds = _folioViewUtils.getCurrentOverlayBounds(_overlay.parent, _orientation);
        setMeasuredDimension(Math.round(overlayBounds.width() * _scalingFactor), Math.round(overlayBounds.height() * _scalingFactor));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (IContent subview : _children) {
            View childView = subview.getView();

            // GONE children are still measured above but are not positioned.
            if (childView.getVisibility() == View.GONE)
                continue;

            ViewGroup.LayoutParams layoutParams = childView.getLayoutParams();
            // Children whose params are not RelativeLayout params are not positioned here.
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)layoutParams;

                childView.layout(Math.round(params.leftMargin * _scalingFactor),
                        Math.round(params.topMargin * _scalingFactor),
                        Math.round((params.leftMargin + params.width) * _scalingFactor),
                        Math.round((params.topMargin + params.height) * _scalingFactor));
            }
        }
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
        // Sums the children's estimates, giving zero before initialization or when the state has
        // no children.
        int estimate = 0;
        for (IContent child : _children)
            estimate += child.getMemoryEstimate(lifecycleState);
        return estimate;
    }
}
