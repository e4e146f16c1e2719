/*
 * Shows and hides the reader's heads-up chrome: the action bar plus the system status and
 * navigation bars. showHud reveals them and arms a timer posted on the content view; after 3000 ms
 * HudTimerTask calls hideHud, which hides the bars and cancels the timer. The activity is held
 * only weakly, so methods check it and do nothing once it has been collected. initWithFolio
 * requests the action-bar window feature, which Android accepts only before the activity's content
 * is set, so it has to run early.
 */
package air.de.mediacologne.geissbock.android.A01.folioview.controller;

import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.library.model.Marketplace;
import air.de.mediacologne.geissbock.android.A01.model.Folio;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

public class HudViewController {

    /**
     * Runnable posted by startHudTimer; it holds a strong reference to the controller until it
     * runs or is removed from the view.
     */
    static final class HudTimerTask implements Runnable {

        private final HudViewController _controller;

        HudTimerTask(HudViewController controller) {
            super();
            _controller = controller;
        }


        @Override
        public void run() {
            _controller.hideHud();
        }
    }

    private final WeakReference<Activity> _activity;
    private final SettingsService _settingsService;
    /**
     * The pending hide task, or null when none is posted; start and stop change it under this
     * object's lock.
     */
    private Runnable _hudTimerTask = null;

    HudViewController(Activity activity, SettingsService settingsService) {
        super();

        if(activity == null)
            throw new NullPointerException("Expected a non-null activity!");

        this._activity = new WeakReference<Activity>(activity);
        this._settingsService = settingsService;
    }

    public void initWithFolio(Folio folio) {
        Activity activity = _activity.get();
        if(activity != null) {
            activity.requestWindowFeature(Window.FEATURE_ACTION_BAR);
            ActionBar actionBar = activity.getActionBar();
            // Up navigation is enabled for every marketplace except SAMSUNG.
            if(_settingsService.getMarketplace() != Marketplace.SAMSUNG)
                actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(folio.getMagazineTitle());
            actionBar.setSubtitle(folio.getFolioNumber());
        }
    }

    public synchronized void startHudTimer() {
        // Cancelling first keeps at most one hide task queued and restarts the 3000 ms countdown
        // from now.
        stopHudTimer();
        _hudTimerTask = new HudTimerTask(this);
        getContentView().postDelayed(_hudTimerTask, 3000);
    }

    public synchronized void stopHudTimer() {
        if(_hudTimerTask != null) {
            // removeCallbacks matches the exact Runnable instance that was posted, which is why
            // the task is kept in a field.
            getContentView().removeCallbacks(_hudTimerTask);
            _hudTimerTask = null;
        }
    }

    @SuppressLint("InlinedApi")
    public void hideHud() {
        Activity activity = _activity.get();
        if(activity != null)
            activity.getActionBar().hide();

        View view = getContentView();
        if(view != null) {
            // KitKat and later get immersive mode that also hides the navigation bar; versions
            // above ICE_CREAM_SANDWICH_MR1 hide only the status bar; older versions only lose the
            // action bar.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                view.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LOW_PROFILE |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_IMMERSIVE
                );
                if(activity.hasWindowFocus())
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                view.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                );
                if(activity.hasWindowFocus())
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            // Hiding ends any pending auto-hide, so a timed hide and a manual hide leave the same
            // state.
            stopHudTimer();
        }
    }

    @SuppressLint("InlinedApi")
    public void showHud() {
        Activity activity = _activity.get();
        if(activity != null) {
            activity.getActionBar().show();
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        View view = getContentView();
        if(view != null) {
            // The LAYOUT flags stay set so content keeps its layout behind the bars and does not
            // shift when they return.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            else if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            // Each show restarts the auto-hide countdown, so the chrome disappears again 3000 ms
            // after the last show.
            startHudTimer();
        }
    }

    /**
     * Action bar visibility alone decides the answer; it is false once the activity has been
     * collected.
     */
    public boolean hudIsVisible() {
        boolean result = false;
        Activity activity = _activity.get();
        if(activity != null)
            result = activity.getActionBar().isShowing();
        return result;
    }

    /**
     * android.R.id.content is the activity's root content container; null once the activity has
     * been collected.
     */
    private View getContentView() {
        View result = null;
        Activity activity = _activity.get();
        if(activity != null)
            result = activity.findViewById(android.R.id.content);
        return result;
    }
}
