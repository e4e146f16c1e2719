/*
 * Schedules a one-time automatic start for an overlay once it is in view, focused and has no
 * visibility blockers, and keeps the overlay registered with an optional binding service while it
 * is in view, near or far. The in-view, focus and blocker-removal callbacks try to schedule a
 * start, while the near, far, exit-far and activity-pause callbacks cancel it. A pending start is
 * a DelayedStarter held in _starter; it waits out the delay, checks state and focus again, and
 * then calls onAutoStart. A non-null _starter blocks any new schedule until unfocus resets it or a
 * cancel succeeds.
 */
package air.de.mediacologne.geissbock.android.A01.content.overlays;

import air.de.mediacologne.geissbock.android.A01.content.LoadPriority;
import air.de.mediacologne.geissbock.android.A01.content.delegates.ContentLifecycleDelegate;
import air.de.mediacologne.geissbock.android.A01.content.delegates.IContentLifecycle;
import air.de.mediacologne.geissbock.android.A01.content.overlays.binding.OverlayBindingActionService;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.Overlay;
import air.de.mediacologne.geissbock.android.A01.folioview.FolioActivity;
import air.de.mediacologne.geissbock.android.A01.folioview.controller.WindowLocation;
import air.de.mediacologne.geissbock.android.A01.model.Article;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.utils.ActivityLifecycleService;

import android.app.Activity;

import java.util.concurrent.Executor;

public class OverlayLifecycleDelegate
extends ContentLifecycleDelegate {
    private boolean _autoStart;
    private int _autoStartDelay;
    /**
     * Non-null while a start is pending or after one has already fired; autoStart schedules
     * nothing while this is set.
     */
    private DelayedStarter _starter;
    private final ActivityLifecycleService _activityLifecycleService;
    private final Signal.Handler<Activity> _activityPausedHandler;
    private OverlayBindingActionService _bindingService;
    private Executor _executor;

    public OverlayLifecycleDelegate(IOverlayView overlayView, OverlayBindingActionService bindingService, boolean autostart, int autostartDelay, Executor autostartExecutor, ActivityLifecycleService activityLifecycleService, SignalFactory signalFactory) {
        super(overlayView, LoadPriority.ContentType.OVERLAY, signalFactory);
        this._bindingService = bindingService;
        this._autoStart = autostart;
        this._autoStartDelay = autostartDelay;
        this._executor = autostartExecutor;
        // Without a lifecycle service no pause handler is added, so a pause does not cancel a
        // pending start.
        if (activityLifecycleService != null) {
            this._activityLifecycleService = activityLifecycleService;
            this._activityPausedHandler = new Signal.Handler<Activity>(){

                @Override
                public void onDispatch(Activity data) {
                    // Only pauses of a FolioActivity cancel; other activities pausing leave the
                    // pending start alone.
                    if (data instanceof FolioActivity) {
                        OverlayLifecycleDelegate.this.cancelAutoStart();
                    }
                }
            };
            this._activityLifecycleService.getActivityPausedSignal().add(this._activityPausedHandler);
        } else {
            this._activityLifecycleService = null;
            this._activityPausedHandler = null;
        }
    }

    public OverlayLifecycleDelegate(IOverlayView overlayView, boolean autostart, int autostartDelay, Executor autostartExecutor, ActivityLifecycleService activityLifecycleService, SignalFactory signalFactory) {
        this(overlayView, (OverlayBindingActionService)null, autostart, autostartDelay, autostartExecutor, activityLifecycleService, signalFactory);
    }

    public OverlayLifecycleDelegate(IOverlayView overlayView, OverlayBindingActionService bindingService, SignalFactory signalFactory) {
        // Auto start is off here, with zero delay and no executor, so only binding registration
        // and the base lifecycle apply.
        this(overlayView, bindingService, false, 0, null, null, signalFactory);
    }

    @Override
    public void onInView() {
        this.registerWithBindingService();
        super.onInView();
        // Runs after the base call so canAutoStart sees the state that call leaves.
        this.autoStart();
    }

    /**
     * Called by DelayedStarter when a scheduled start fires, on the executor's thread if one was
     * given; empty here so subclasses can override it.
     */
    public void onAutoStart() {
    }

    /**
     * Outside IN_VIEW this only logs; otherwise it just drops a pending auto start and starts
     * nothing itself.
     */
    public void manuallyStart() {
        if (this._state != IContentLifecycle.LifecycleState.IN_VIEW) {
            DpsLog.e(DpsLogCategory.OVERLAYS, "OverlayLifecycleDelegate.manuallyStart(%s) _state(%s) != LifecycleState.IN_VIEW", new Object[]{this._content.getClass().getSimpleName(), this._state});
            return;
        }
        this.cancelAutoStart();
    }

    @Override
    public void onNear(int viewIndex, WindowLocation windowLocation) {
        this.registerWithBindingService();
        super.onNear(viewIndex, windowLocation);
        this.cancelAutoStart();
    }

    @Override
    public void onFar(int viewIndex, WindowLocation windowLocation) {
        this.registerWithBindingService();
        super.onFar(viewIndex, windowLocation);
        this.cancelAutoStart();
    }

    @Override
    public void onExitFar() {
        super.onExitFar();
        // The pause handler is removed here, so after exit-far a later activity pause no longer
        // reaches this delegate.
        this.cancelAutoStart();
        this.unregisterWithBindingService();
        if (this._activityLifecycleService != null) {
            this._activityLifecycleService.getActivityPausedSignal().remove(this._activityPausedHandler);
        }
    }

    @Override
    public void onFocus() {
        super.onFocus();
        this.autoStart();
    }

    @Override
    public void onUnfocus() {
        super.onUnfocus();
        // Unlike cancelAutoStart this clears _starter even when the start has already fired, so
        // the next focus can auto start again.
        this.resetAutoStart();
    }

    @Override
    public boolean removeVisibilityBlocker(Object blocker) {
        boolean removed = super.removeVisibilityBlocker(blocker);
        // Removing the last blocker can make canAutoStart true, so a start is tried after any
        // removal.
        this.autoStart();
        return removed;
    }

    protected boolean canAutoStart() {
        return this._state == IContentLifecycle.LifecycleState.IN_VIEW && this._isFocused && this._visibilityBlockers.isEmpty();
    }

    private void autoStart() {
        if (this._autoStart && this._starter == null && this.canAutoStart()) {
            // With no delay the starter runs on the executor, or inline on the calling thread when
            // there is no executor; a positive delay always uses the executor, because run blocks
            // its thread while waiting.
            if (this._autoStartDelay <= 0) {
                this._starter = new DelayedStarter(0);
                if (this._executor != null) {
                    this._executor.execute(this._starter);
                } else {
                    this._starter.run();
                }
            } else {
                this._starter = new DelayedStarter(this._autoStartDelay);
                this._executor.execute(this._starter);
            }
        }
    }

    protected void resetAutoStart() {
        if (this._starter != null) {
            this._starter.cancel();
            this._starter = null;
        }
    }

    private void cancelAutoStart() {
        if (this._starter == null) return;
        // If the starter already fired, _starter is kept, so autoStart stays blocked until
        // resetAutoStart clears it.
        if (!this._starter.cancel()) return;
        this._starter = null;
    }

    private void registerWithBindingService() {
        if (this._bindingService == null) return;
        // _content is cast back to IOverlayView to get the article and overlay data that key the
        // registration.
        Article article = ((IOverlayView)this._content).getArticle();
        Overlay data = ((IOverlayView)this._content).getData();
        this._bindingService.registerOverlay(article, data, this._content.getView());
    }

    private void unregisterWithBindingService() {
        if (this._bindingService == null) return;
        Article article = ((IOverlayView)this._content).getArticle();
        Overlay data = ((IOverlayView)this._content).getData();
        this._bindingService.unregisterOverlay(article, data);
    }

    private class DelayedStarter
    implements Runnable {
        private int _delay;
        private boolean _canceled;
        private boolean _hasStarted;

        public DelayedStarter(int delay) {
            this._canceled = false;
            this._hasStarted = false;
            this._delay = delay;
        }

        @Override
        public synchronized void run() {
            // wait releases the monitor so cancel can lock it and notifyAll to wake early; for
            // example, with a delay of 500 and a cancel at 200 ms, run wakes at about 200 ms and
            // returns on the _canceled check.
            if (this._delay > 0) {
                try {
                    this.wait(this._delay);
                }
                catch (InterruptedException e) {
                    // an interrupted wait still goes on to the checks below
                }
            }
            if (this._canceled) return;
            // State and focus are checked again because they may have changed during the delay;
            // visibility blockers are not checked here.
            if (OverlayLifecycleDelegate.this._state != IContentLifecycle.LifecycleState.IN_VIEW) return;
            if (!OverlayLifecycleDelegate.this._isFocused) {
                return;
            }
            this._hasStarted = true;
            OverlayLifecycleDelegate.this.onAutoStart();
        }

        public synchronized boolean cancel() {
            this._canceled = true;
            this.notifyAll();
            // Both methods lock the starter, so a cancel made while onAutoStart runs waits for it
            // to finish and then returns false.
            return !this._hasStarted;
        }
    }

}
