/*
 * Loads an HTML asset view's content when it comes near or into view, and unloads it when it goes
 * outside or exits the far range. Load and unload never run directly: each is posted to the view's
 * message queue after any still-pending load or unload is removed. A fast sequence such as near,
 * outside, near therefore leaves only the last request to run. Losing focus while still within
 * range only marks the view for a full reload instead of unloading it. Each callback runs the base
 * implementation first, so state, location and priority are current before the decision.
 */
package air.de.mediacologne.geissbock.android.A01.content.delegates;

import air.de.mediacologne.geissbock.android.A01.content.HtmlAssetView;
import air.de.mediacologne.geissbock.android.A01.content.LoadPriority;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.folioview.controller.WindowLocation;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;

public class HtmlAssetLifecycleDelegate extends ContentLifecycleDelegate
{    
    //------------------------------------------------------------------------------------------------------------
    //  Private attributes
    //------------------------------------------------------------------------------------------------------------
    private final HtmlAssetView _htmlAssetView;
    private final Object _loadContentLock = new Object();
    /**
     * Kept as single instances so that removeCallbacks can find and cancel an earlier post of the
     * same runnable.
     */
    private Runnable _loadRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            _htmlAssetView.loadContent();
        }
    };
    private Runnable _unloadRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            _htmlAssetView.unloadContent();
        }
    };

    /********************************
     *  HtmlAssetLifecycleDelegate  *
     ********************************/
    HtmlAssetLifecycleDelegate(HtmlAssetView htmlAssetView,
                               LoadPriority.ContentType contentType,
                               SignalFactory signalFactory)
    {
        super(htmlAssetView, contentType, signalFactory);

        _htmlAssetView = htmlAssetView;
    }

    //------------------------------------------------------------------------------------------------------------
    //  IContentLifecycle implementation
    //------------------------------------------------------------------------------------------------------------
    public void onInView()
    {
        super.onInView();

        DpsLog.d(DpsLogCategory.WEBVIEW, "onInView()");

        loadContent();
    }

    public void onNear(int loadPriority,
                       WindowLocation location)
    {
        super.onNear(loadPriority, location);

        DpsLog.d(DpsLogCategory.WEBVIEW, "onNear()");

        loadContent();
    }

    public void onOutside()
    {
        super.onOutside();

        DpsLog.d(DpsLogCategory.WEBVIEW, "onOutside()");

        unloadContent();
    }

    public void onExitFar()
    {
        super.onExitFar();

        DpsLog.d(DpsLogCategory.WEBVIEW, "onExitFar()");

        unloadContent();
    }
    
    public void onUnfocus()
    {
        super.onUnfocus();

        DpsLog.d(DpsLogCategory.WEBVIEW, "onUnfocus()");

        // The ordinals above OUTSIDE are FAR, NEAR and IN_VIEW. Losing focus while NEAR keeps the
        // content and forces a reload, whereas losing focus in OUTSIDE or EXIT_FAR posts an
        // unload.
        if (_state.ordinal() > LifecycleState.OUTSIDE.ordinal())
        {
            _htmlAssetView.forceNextReload();
        }
        else
        {
            unloadContent();
        }
    }

    //------------------------------------------------------------------------------------------------------------
    //  Private methods
    //------------------------------------------------------------------------------------------------------------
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
        // Holding the lock makes remove-then-post one step, so concurrent calls cannot interleave
        // between the removal and the post.
        synchronized (_loadContentLock)
        {
            removeSupercededCallbacks();

            _htmlAssetView.post(runnable);
        }
    }

    private void removeSupercededCallbacks()
    {
        _htmlAssetView.removeCallbacks(_unloadRunnable);
        _htmlAssetView.removeCallbacks(_loadRunnable);
    }
}
