/*
 * Stacks up to three content children in one ViewGroup that fills its parent: an optional
 * background, a required foreground and an optional viewport. When the foreground's visibility
 * blocker is lifted, the foreground fades in over the background. The anonymous lifecycle delegate
 * forwards each lifecycle call to every child present, and ready signals from the foreground and
 * background feed updateReadyState, which derives this view's ready state. Crossfade requests may
 * come from any thread: on the main thread they run at once, otherwise they are posted to the UI
 * thread or parked until onAttachedToWindow if the view has no handler yet.
 */
package air.de.mediacologne.geissbock.android.A01.content;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.content.delegates.ContentLifecycleDelegate;
import air.de.mediacologne.geissbock.android.A01.content.delegates.IContentLifecycle;
import air.de.mediacologne.geissbock.android.A01.folioview.controller.WindowLocation;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.utils.UiUtils;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class CrossfadeView extends ViewGroup implements IContent, IScalableContent,
        OnImmediateScreenChangeListener {
    /**
     * Stays null without a background view; otherwise it is registered on the background's ready
     * signal.
     */
    private Signal.Handler<IContent> _backgroundReadyHandler = null;
    protected final IContent _backgroundView;
    protected final IContent _foregroundView;
    protected final IContent _viewportView;
    private final int _crossfadeDuration;
    protected final ContentLifecycleDelegate _lifecycleDelegate;
    @Inject ThreadUtils _threadUtils;
    /**
     * Records a crossfade requested off the main thread before the view had a handler, which
     * onAttachedToWindow then consumes. It also serves as the lock around each handler check, so a
     * request and an attach cannot interleave between the check and the set.
     */
    private final AtomicBoolean _needsCrossfadeOnAttach = new AtomicBoolean(false);
    /**
     * True from the moment a crossfade is requested until the fade ends, is cancelled, or is
     * skipped because the duration is not positive. While it is true, the foreground-visibility
     * handler does not block the background.
     */
    private final AtomicBoolean _crossfadeToForegroundInitiated = new AtomicBoolean(false);
    private final Signal.Handler<IContent> _foregroundReadyHandler;
    private final Signal.Handler<Integer> _foregroundChangingVisibilityHandler;
    /**
     * Last accepted detail scale. Because it starts at 1.0, a first unforced setScalingFactor call
     * with scale 1.0 does nothing.
     */
    private float _viewportViewScale = 1.0f;
    /**
     * Scratch rectangles reused by the scaling methods under the lock on this, which avoids
     * allocating on every call.
     */
    private final Rect _viewportViewRect = new Rect(0, 0, 0, 0);
    private final Rect _viewPositionRect = new Rect(0, 0, 0, 0);

    public CrossfadeView(Context context, LoadPriority.ContentType contentType, IContent backgroundView,
            IContent foregroundView, IContent viewportView, SignalFactory signalFactory,
            int crossfadeDuration) {
        super(context);

        MainApplication application = (MainApplication) context.getApplicationContext();
        // Injection runs first so that _threadUtils is set before any handler registered below can
        // reach the crossfade methods.
        application.getApplicationGraph().inject(this);

        if (foregroundView == null) {
            throw new IllegalArgumentException("Foreground view was null");
        }

        if (viewportView != null) {
            // The viewport is later cast to IScalableContent in both scaling methods, so the type
            // is enforced here.
            if (!(viewportView instanceof IScalableContent)) {
                throw new IllegalArgumentException("Viewport view must implement IScalableContent");
            }
        }

        _backgroundView = backgroundView;
        _foregroundView = foregroundView;
        _viewportView = viewportView;
        _crossfadeDuration = crossfadeDuration;
        // Each override forwards to the background, then the foreground, then the viewport,
        // skipping absent children, and calls super last.
        _lifecycleDelegate = new ContentLifecycleDelegate(this, contentType, signalFactory) {
            @Override
            public void onInView() {
                if (_backgroundView != null) {
                    _backgroundView.getLifecycleDelegate().onInView();
                }
                _foregroundView.getLifecycleDelegate().onInView();
                if (_viewportView != null) {
                    _viewportView.getLifecycleDelegate().onInView();
                }
                super.onInView();
            }

            @Override
            public void onNear(int gestureCount, WindowLocation direction) {
                if (_backgroundView != null) {
                    _backgroundView.getLifecycleDelegate().onNear(gestureCount, direction);
                }
                _foregroundView.getLifecycleDelegate().onNear(gestureCount, direction);
                if (_viewportView != null) {
                    _viewportView.getLifecycleDelegate().onNear(gestureCount, direction);
                }
                super.onNear(gestureCount, direction);
            }

            @Override
            public void onFar(int gestureCount, WindowLocation direction) {
                if (_backgroundView != null) {
                    _backgroundView.getLifecycleDelegate().onFar(gestureCount, direction);
                }
                _foregroundView.getLifecycleDelegate().onFar(gestureCount, direction);
                if (_viewportView != null) {
                    _viewportView.getLifecycleDelegate().onFar(gestureCount, direction);
                }
                // Recomputes this view's ready state only after the children have been told they
                // are far.
                CrossfadeView.this.updateReadyState();
                super.onFar(gestureCount, direction);
            }

            @Override
            public void onOutside() {
                if (_backgroundView != null) {
                    _backgroundView.getLifecycleDelegate().onOutside();
                }
                _foregroundView.getLifecycleDelegate().onOutside();
                if (_viewportView != null) {
                    _viewportView.getLifecycleDelegate().onOutside();
                }
                // Leaving the near window resets readiness to NONE whatever the children report.
                setReadyState(IContentLifecycle.ReadyState.NONE);
                super.onOutside();
            }

            @Override
            public void onExitFar() {
                if (_backgroundView != null) {
                    _backgroundView.getLifecycleDelegate().onExitFar();
                }
                _foregroundView.getLifecycleDelegate().onExitFar();
                if (_viewportView != null) {
                    _viewportView.getLifecycleDelegate().onExitFar();
                }
                setReadyState(IContentLifecycle.ReadyState.NONE);
                super.onExitFar();
            }

            @Override
            public boolean addVisibilityBlocker(Object blocker) {
                if (_viewportView != null) {
                    _viewportView.getLifecycleDelegate().addVisibilityBlocker(blocker);
                }
                // The viewport's result is ignored; only the foreground decides whether the
                // blocker was added.
                return _foregroundView.getLifecycleDelegate().addVisibilityBlocker(blocker);
            }

            @Override
            public boolean removeVisibilityBlocker(Object blocker) {
                if (_viewportView != null) {
                    _viewportView.getLifecycleDelegate().removeVisibilityBlocker(blocker);
                }

                boolean removed = false;
                // A crossfade starts only when the foreground actually held the blocker. Removing
                // a blocker it never had returns false and starts nothing.
                if (_foregroundView.getLifecycleDelegate().removeVisibilityBlocker(blocker)) {
                    postCrossfadeToForegroundView();
                    removed = true;
                }
                return removed;
            }
        };

        // A FULL foreground lifts this view's own blocker, which goes through
        // removeVisibilityBlocker above and so starts the crossfade. Any lesser state cancels a
        // pending fade and blocks again.
        _foregroundReadyHandler = new Signal.Handler<IContent>() {
            @Override
            public void onDispatch(IContent readyData) {
                if (readyData.getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.FULL) {
                    _lifecycleDelegate.removeVisibilityBlocker(CrossfadeView.this);
                }
                else {
                    postCancelCrossfadeToForegroundView();
                    _lifecycleDelegate.addVisibilityBlocker(CrossfadeView.this);
                }
                updateReadyState();
            }
        };
        _foregroundView.getLifecycleDelegate().addReadyToDisplayHandler(_foregroundReadyHandler);

        if (_backgroundView != null) {
            // The int argument of addView is the child index. MATCH_PARENT equals -1, which
            // appends the child, so the draw order is background, foreground, viewport, with later
            // children on top.
            addView(_backgroundView.getView(), LayoutParams.MATCH_PARENT);

            _backgroundReadyHandler = new Signal.Handler<IContent>() {
                @Override
                public void onDispatch(IContent readyData) {
                    updateReadyState();
                }
            };
            _backgroundView.getLifecycleDelegate().addReadyToDisplayHandler(_backgroundReadyHandler);

            // If the foreground turns VISIBLE with no fade under way, the background is hidden
            // behind it. If the foreground turns INVISIBLE, the background is unblocked so it
            // shows through. During a fade, the background stays until onAnimationEnd blocks it.
            _foregroundChangingVisibilityHandler = new Signal.Handler<Integer>() {
                @Override
                public void onDispatch(final Integer visibility) {
                    switch (visibility.intValue()) {
                    case View.VISIBLE:
                        if (_crossfadeToForegroundInitiated.get() == false) {
                            _backgroundView.getLifecycleDelegate().addVisibilityBlocker(
                                    CrossfadeView.this);
                        }
                        break;
                    case View.INVISIBLE:
                        _backgroundView.getLifecycleDelegate().removeVisibilityBlocker(
                                CrossfadeView.this);
                        break;
                    default:
                        // Do nothing
                        break;
                    }
                };
            };
            _foregroundView.getLifecycleDelegate().getChangingVisibilitySignal().add(
                    _foregroundChangingVisibilityHandler);
        }
        else {
            // Assigned in both branches because the field is final.
            _foregroundChangingVisibilityHandler = null;
        }

        addView(_foregroundView.getView(), LayoutParams.MATCH_PARENT);

        if (_viewportView != null) {
            addView(_viewportView.getView(), LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public void onImmediateScreenEnter() {
        // The background is notified only while the foreground is not FULL, since only then is the
        // background what the user sees.
        if ((_backgroundView instanceof OnImmediateScreenChangeListener) &&
                (_foregroundView.getLifecycleDelegate().getReadyState() != IContentLifecycle.ReadyState.FULL)) {
            ((OnImmediateScreenChangeListener) _backgroundView).onImmediateScreenEnter();
        }
    }

    @Override
    public void onImmediateScreenExit() {
    }

    /**
     * A FULL or PARTIAL foreground is mirrored directly. For a NONE foreground, any non-NONE
     * background readiness yields PARTIAL. For example, a NONE foreground with a FULL background
     * gives PARTIAL, and with no background gives NONE.
     */
    private void updateReadyState() {
        switch (_foregroundView.getLifecycleDelegate().getReadyState()) {
        case FULL:
            _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
            break;
        case PARTIAL:
            _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.PARTIAL);
            break;
        case NONE:
            if ((_backgroundView != null) &&
                    (_backgroundView.getLifecycleDelegate().getReadyState() != IContentLifecycle.ReadyState.NONE)) {
                _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.PARTIAL);
            }
            else {
                _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
            }
            break;
        }
    }

    /*
     * Crossfade must be performed on ui thread. Note that Handler is likely
     * ok to run without checking main thread here.
     */
    private void postCrossfadeToForegroundView() {
        // Indicate a crossfade is intended. Must be done immediately, on whatever thread this
        // method is being called.
        _crossfadeToForegroundInitiated.set(true);

        // The flag is set before the thread check, so a cancel arriving on any thread afterwards
        // can see and clear it.
        if (_threadUtils.isMainThread()) {
            crossfadeToForegroundView();
        }
        else {
            synchronized (_needsCrossfadeOnAttach) {
                // A null handler means the view is not attached, so the request is deferred to
                // onAttachedToWindow instead of being posted.
                if (getHandler() == null) {
                    _needsCrossfadeOnAttach.set(true);
                }
                else {
                    _threadUtils.postOnUiThread(_crossfadeRunnable, 0, true);
                }
            }
        }
    }

    private void crossfadeToForegroundView() {
        // Guards against the runnable being invoked directly from another thread, because
        // animation calls must run on the UI thread.
        if (!_threadUtils.isMainThread()) {
            throw new RuntimeException("Crossfading must be performed on the ui thread");
        }

        // If a cancel cleared the flag between posting and running, nothing is animated.
        if (_crossfadeToForegroundInitiated.get()) {
            if (_crossfadeDuration > 0) {
                // Fades alpha from 0 to 1 over the configured duration. fillAfter keeps the
                // foreground fully opaque after the animation ends.
                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                alphaAnimation.setDuration(_crossfadeDuration);
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Do nothing
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        // Do nothing
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Tag the background view as no longer needed in the view
                        if (_backgroundView != null) {
                            // Once the foreground is fully shown, the background is blocked so it
                            // is no longer displayed, and the flag is cleared.
                            _backgroundView.getLifecycleDelegate().addVisibilityBlocker(
                                    CrossfadeView.this);
                        }
                        _crossfadeToForegroundInitiated.set(false);
                    }
                });

                // Setting the start time to the current animation clock makes the fade begin on
                // the next draw rather than waiting for a start call.
                alphaAnimation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
                _foregroundView.getView().setAnimation(alphaAnimation);
            }
            else {
                // With a zero or negative duration, no animation runs and the request simply ends.
                _crossfadeToForegroundInitiated.set(false);
            }
        }
    }

    /**
     * A single shared runnable is reused for every posted crossfade.
     */
    private final Runnable _crossfadeRunnable = new Runnable() {
        @Override
        public void run() {
            crossfadeToForegroundView();
        }
    };

    /*
     * cancel must be performed on ui thread.
     */
    private void postCancelCrossfadeToForegroundView() {
        if (_threadUtils.isMainThread()) {
            cancelCrossfadeToForegroundView();
        }
        else {
            synchronized (_needsCrossfadeOnAttach) {
                if (getHandler() == null) {
                    // Clearing the deferred request means that a later attach will not start a
                    // fade that has been cancelled.
                    _needsCrossfadeOnAttach.set(false);
                }
                else {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            cancelCrossfadeToForegroundView();
                        }
                    });
                }
            }
        }
    }

    private void cancelCrossfadeToForegroundView() {
        if (!_threadUtils.isMainThread()) {
            throw new RuntimeException("Crossfading must be performed on the ui thread");
        }

        // getAndSet clears the flag atomically. The animation is cleared only if a fade was
        // pending or running.
        if (_crossfadeToForegroundInitiated.getAndSet(false) == true) {
            _foregroundView.getView().clearAnimation();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        synchronized (_needsCrossfadeOnAttach) {
            // onAttachedToWindow runs on the UI thread, so postCrossfadeToForegroundView takes its
            // main-thread branch here. Re-entering the same monitor is allowed because Java locks
            // are reentrant.
            if (_needsCrossfadeOnAttach.getAndSet(false) && (_crossfadeDuration >= 0)) {
                postCrossfadeToForegroundView();
            }
        }
    }

    @Override
    public void setScalingFactor(float contentScale, float detailViewScale, Rect visibleViewport,
            boolean force) {
        // Prevent duplicate scaling from having to re-lay out
        synchronized (this) {
            // An unchanged scale is skipped unless forced, and non-positive scales are ignored.
            // For example, a second call with 2.0 and force false does nothing.
            if (force || (detailViewScale != _viewportViewScale)) {
                if (detailViewScale > 0) {
                    _viewportViewScale = detailViewScale;
                    if (_backgroundView != null) {
                        ((IScalableContent) _backgroundView).setScalingFactor(contentScale,
                                detailViewScale, null, force);
                    }
                    ((IScalableContent) _foregroundView).setScalingFactor(contentScale,
                            detailViewScale, null, force);
                    if (_viewportView != null) {
                        // This view's bounds in parent coordinates let the helper express the
                        // visible viewport relative to the viewport child, writing the result into
                        // _viewportViewRect.
                        _viewPositionRect.set(getLeft(), getTop(), getRight(), getBottom());
                        UiUtils.setChildViewportRectRelativeToParentViewportRect(_viewPositionRect,
                                visibleViewport, _viewportViewRect);
                        ((IScalableContent) _viewportView).setScalingFactor(contentScale,
                                detailViewScale, _viewportViewRect, force);
                    }
                    // Children may have changed size after scaling, so layout is requested again.
                    requestLayout();
                }
            }
        }
    }

    @Override
    public void setViewportWhenScaled(Rect viewportRect, boolean force) {
        synchronized (this) {
            // Only the viewport child tracks the visible viewport; the background and foreground
            // ignore it.
            if (_viewportView != null) {
                _viewPositionRect.set(getLeft(), getTop(), getRight(), getBottom());
                UiUtils.setChildViewportRectRelativeToParentViewportRect(_viewPositionRect,
                        viewportRect, _viewportViewRect);
                ((IScalableContent) _viewportView).setViewportWhenScaled(_viewportViewRect, force);
            }
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean setLayerType(int layerType) {
        // Reports failure without changing any layer type.
        return false;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
        // Sums the estimates of the children present. A foreground of 100 plus a background of 40
        // with no viewport gives 140.
        int memory = _foregroundView.getMemoryEstimate(lifecycleState);
        if (_backgroundView != null) {
            memory += _backgroundView.getMemoryEstimate(lifecycleState);
        }
        if (_viewportView != null) {
            memory += _viewportView.getMemoryEstimate(lifecycleState);
        }
        return memory;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full spec size whatever the mode and offers it to each child as an AT_MOST
        // bound.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);

        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = getWidth();
        int height = getHeight();

        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            // GONE children are skipped; every other child is laid out over this view's full
            // bounds, so the children stack on top of each other.
            if (child.getVisibility() != GONE) {
                child.layout(0, 0, width, height);
            }
        }
    }
}
