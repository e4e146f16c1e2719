/*
 * Crossfades two state views of a multi-state overlay by fading one view's alpha from 0 to 1 and
 * the other's from 1 to 0, played together in an AnimatorSet made by an injected factory. Either
 * view may be null, but not both. start unblocks the incoming view and runs the set; when the set
 * ends, terminate(true) blocks the outgoing view and passes the incoming view to the completion
 * handler, while cancel uses terminate(false) to stop early. A synchronizer object passed in by
 * the caller guards start and terminate.
 */
package air.de.mediacologne.geissbock.android.A01.content.overlays;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;

import java.security.InvalidParameterException;
import java.util.ArrayList;

import javax.inject.Inject;

public class SlideshowAnimator
implements Animator.AnimatorListener {
    private final StateView _fadeInView;
    private final StateView _fadeOutView;
    private final MultiStateOverlayView _msoView;
    private final Object _synchronizer;
    private final AnimatorSet _animatorSet;
    private final boolean _needsSoftwareRendering;
    private Signal.Handler<StateView> _handler;
    private boolean _isCanceled;
    private boolean _isTerminated;
    @Inject
    AnimatorSetFactory _animatorSetFactory;

    public SlideshowAnimator(MultiStateOverlayView msoView, StateView fadeInView, StateView fadeOutView, int duration, SignalFactory signalFactory, Object synchronizer) {
        this._isCanceled = false;
        this._isTerminated = false;
        // Injection must come before _animatorSetFactory is used to build the set a few lines
        // below.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        // With one view null, the animation only fades in or only fades out.
        if (fadeInView == null && fadeOutView == null) {
            throw new InvalidParameterException("Cannot create a crossfade animation without at least one view object.");
        }
        this._msoView = msoView;
        this._fadeInView = fadeInView;
        this._fadeOutView = fadeOutView;
        this._synchronizer = synchronizer;
        this._animatorSet = this._animatorSetFactory.createAnimatorSet();
        ArrayList<Animator> animatorList = new ArrayList<Animator>();
        if (fadeInView != null) {
            ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(this._fadeInView, "alpha", new float[]{0.0f, 1.0f});
            fadeInAnimator.setDuration((long)duration);
            animatorList.add(fadeInAnimator);
        }
        if (fadeOutView != null) {
            ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(this._fadeOutView, "alpha", new float[]{1.0f, 0.0f});
            fadeOutAnimator.setDuration((long)duration);
            animatorList.add(fadeOutAnimator);
        }
        this._animatorSet.addListener(this);
        this._animatorSet.playTogether(animatorList);
        // software layers are used during the fade on API level 15 only
        this._needsSoftwareRendering = Build.VERSION.SDK_INT == 15;
    }

    /**
     * Holds a single handler; a later call replaces the previous one.
     */
    public void setAnimationsCompleteHandler(Signal.Handler<StateView> handler) {
        this._handler = handler;
    }

    public void start() {
        Object object = this._synchronizer;
        synchronized (object) {
            // Once terminated, by completion or cancel, start does nothing, so a cancelled
            // animator cannot be restarted.
            if (!this._isTerminated) {
                if (this._fadeInView != null) {
                    if (this._needsSoftwareRendering) {
                        this._fadeInView.setLayerType(1);
                    }
                    // The msoView is the blocker object, so the incoming view becomes visible to
                    // its lifecycle before its fade begins.
                    this._fadeInView.getLifecycleDelegate().removeVisibilityBlocker(this._msoView);
                }
                if (this._fadeOutView != null && this._needsSoftwareRendering) {
                    this._fadeOutView.setLayerType(1);
                }
                this._animatorSet.start();
            }
            return;
        }
    }

    public void cancel() {
        this.terminate(false);
    }

    /**
     * True only after cancel; a normal completion leaves it false.
     */
    public boolean isCanceled() {
        return this._isCanceled;
    }

    private void terminate(boolean completed) {
        Object object = this._synchronizer;
        synchronized (object) {
            // Only _isCanceled guards this block, so a cancel after completion still runs, resets
            // the layer types and adds the blocker again.
            if (!this._isCanceled) {
                this._isTerminated = true;
                if (!completed) {
                    this._isCanceled = true;
                    if (this._animatorSet.isRunning()) {
                        // end makes the set call onAnimationEnd, which re-enters terminate(true)
                        // on this thread; the lock is reentrant and _isCanceled is already true,
                        // so that nested call does nothing and the handler is not called.
                        this._animatorSet.end();
                    }
                    if (this._fadeInView != null && this._needsSoftwareRendering) {
                        this._fadeInView.setLayerType(2);
                    }
                    if (this._fadeOutView != null && this._needsSoftwareRendering) {
                        this._fadeOutView.setLayerType(2);
                    }
                }
                // In both outcomes the outgoing view is blocked by the msoView again.
                if (this._fadeOutView != null) {
                    this._fadeOutView.getLifecycleDelegate().addVisibilityBlocker(this._msoView);
                }
                // The handler is only called on completion, with the incoming view, which is null
                // for a fade-out-only animation.
                if (completed && this._handler != null) {
                    this._handler.onDispatch(this._fadeInView);
                }
            }
            return;
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Each end of the set counts as completion here; early stops are told apart because cancel
        // sets _isCanceled first.
        this.terminate(true);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }
}
