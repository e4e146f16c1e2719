/*
 * Drives an overlay view's web content through the viewing lifecycle, adding auto-start handling
 * on top of the overlay base class. With auto-start enabled and a delay of 0, content loads as
 * soon as the overlay is near or in view. Otherwise being in view only marks it fully ready, and
 * loading waits for onAutoStart, which loads only when auto-start is enabled. Leaving the window
 * unloads content and resets auto-start. Moving back from in view to near dismisses the soft
 * keyboard and clears focus. Loads and unloads are posted to the view's queue, replacing any
 * pending one, so only the latest request runs.
 */
package air.de.mediacologne.geissbock.android.A01.content.delegates;

import air.de.mediacologne.geissbock.android.A01.content.overlays.OverlayLifecycleDelegate;
import air.de.mediacologne.geissbock.android.A01.content.overlays.web.WebOverlayView;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.folioview.controller.WindowLocation;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.utils.ActivityLifecycleService;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.concurrent.Executor;

public class WebOverlayLifecycleDelegate extends OverlayLifecycleDelegate
{
    //---------------------------------------------------------------------------------------------------
    //  Private attributes
    //---------------------------------------------------------------------------------------------------
    private final boolean _shouldAutoStart;
    private final int _autoStartDelay;
    private final WebOverlayView _webOverlayView;
    private final Object _loadContentLock = new Object();
    /**
     * Single instances, so that removeCallbacks can cancel an earlier post of the same runnable.
     */
    private Runnable _loadRunnable = new Runnable()
    {    
        @Override
        public void run()
        {
            _webOverlayView.loadContent();
        }
    };
    private Runnable _unloadRunnable = new Runnable()
    {    
        @Override
        public void run()
        {
            _webOverlayView.unloadContent();
        }
    };

    /*********************************
     * WebOverlayLifecycleDelegate   *
     *********************************/
    WebOverlayLifecycleDelegate(WebOverlayView webOverlayView,
                                boolean shouldAutoStart,
                                int autoStartDelay,
                                Executor backgroundExecutor,
                                ActivityLifecycleService activityLifecycleService,
                                SignalFactory signalFactory)
    {
        super(webOverlayView, shouldAutoStart, autoStartDelay, backgroundExecutor, activityLifecycleService, signalFactory);

        _webOverlayView = webOverlayView;
        
        _autoStartDelay = autoStartDelay;
        _shouldAutoStart = shouldAutoStart;
    }

    //---------------------------------------------------------------------------------------------------
    //  OverlayLifecycleDelegate overwrites
    //---------------------------------------------------------------------------------------------------
    @Override
    public void onAutoStart()
    {
        super.onAutoStart();

        DpsLog.d(DpsLogCategory.WEBVIEW, "onAutoStart()");

        // The start is tracked before the load is posted. With auto-start off, onAutoStart only
        // runs the base behaviour.
        if (_shouldAutoStart)
        {
            _webOverlayView.getTracker().trackStart(true);
            loadContent();
        }
    }

    // Auto start is allowed when in view, focused and not blocked by anything but the overlay itself.
    @Override
    protected boolean canAutoStart()
    {
        // Auto-start is allowed for IN_VIEW, focused, with blockers {the overlay view}. It is
        // refused when the blockers are {the overlay view, another object} or when the state is
        // NEAR.
        return (_state == IContentLifecycle.LifecycleState.IN_VIEW &&
                _isFocused &&
                (_visibilityBlockers.isEmpty() ||
                 (_visibilityBlockers.size() == 1 &&
                  _visibilityBlockers.contains(_webOverlayView))));
    }

    //---------------------------------------------------------------------------------------------------
    //  IContentLifecycle overwrites
    //---------------------------------------------------------------------------------------------------
    @Override
    public void onInView()
    {
        super.onInView();

        DpsLog.d(DpsLogCategory.WEBVIEW, "onInView()");

        // When auto-start is off or the delay is nonzero, there is no immediate load; this only
        // reports FULL readiness. That dispatches ready-to-display only if the state was not
        // already FULL.
        if (_shouldAutoStart && _autoStartDelay == 0)
            loadContent();
        else
            setReadyState(IContentLifecycle.ReadyState.FULL);
    }

    @Override
    public void onNear(int loadPriority, WindowLocation location)
    {
        // The previous state must be captured here, before super overwrites _state.
        IContentLifecycle.LifecycleState oldState = _state;

        super.onNear(loadPriority, location);
        
        DpsLog.d(DpsLogCategory.WEBVIEW, "onNear()");

        // Only IN_VIEW ranks above NEAR, so this branch runs when the overlay scrolls from in view
        // to near. It hides any open keyboard and drops input focus inside the overlay.
        if (oldState.ordinal() > IContentLifecycle.LifecycleState.NEAR.ordinal())
        {
            InputMethodManager imm = (InputMethodManager) _webOverlayView.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(_webOverlayView.getWindowToken(), 0);
            _webOverlayView.clearFocus();
        }

        if (_shouldAutoStart && _autoStartDelay == 0)
            loadContent();
    }

    @Override
    public void onOutside()
    {
        IContentLifecycle.LifecycleState oldState = _state;

        super.onOutside();

        DpsLog.d(DpsLogCategory.WEBVIEW, "onOutside()");

        // Coming from FAR, NEAR or IN_VIEW posts an unload. A repeated onOutside, or one after
        // EXIT_FAR, does not, but auto-start is reset in every case.
        if (oldState.ordinal() > IContentLifecycle.LifecycleState.OUTSIDE.ordinal())
            unloadContent();

        resetAutoStart();
    }

    @Override
    public void onExitFar()
    {
        super.onExitFar();

        DpsLog.d(DpsLogCategory.WEBVIEW, "onExitFar()");

        // Unloads without checking the previous state, unlike onOutside.
        unloadContent();

        resetAutoStart();
    }

    @Override
    public void onUnfocus()
    {
        super.onUnfocus();

        DpsLog.d(DpsLogCategory.WEBVIEW, "onUnfocus()");

        // Only an overlay that loads eagerly (auto-start with a delay of 0) and is still within
        // range keeps its content and forces a reload. Every other case posts an unload.
        if (_state.ordinal() > IContentLifecycle.LifecycleState.OUTSIDE.ordinal() &&
            _shouldAutoStart &&
            _autoStartDelay == 0)
        {
            _webOverlayView.forceNextReload();
        }
        else
        {
            unloadContent();
        }
    }

    //---------------------------------------------------------------------------------------------------
    //  Private methods
    //---------------------------------------------------------------------------------------------------
    private void loadContent()
    {
        postExclusively(_loadRunnable);
    }

    private void unloadContent()
    {
        postExclusively(_unloadRunnable);
    }

    // Drops any pending load/unload so that only the given runnable is left queued.
    private void postExclusively(Runnable runnable)
    {
        // Holding the lock makes the removal and the post one step, so concurrent calls cannot
        // interleave between them.
        synchronized (_loadContentLock)
        {
            removeSupercededCallbacks();
            
            _webOverlayView.post(runnable);
        }
    }

    private void removeSupercededCallbacks()
    {
        _webOverlayView.removeCallbacks(_unloadRunnable);
        _webOverlayView.removeCallbacks(_loadRunnable);
    }
}
