/*
 * Base for asset renderers: no-op defaults for the IAssetRenderer viewport, scaling and layout
 * hooks, plus an asynchronous render path. renderAsync wraps the subclass's render in a task,
 * hands it to the prioritized scheduler at the current priority, and keeps it as the single
 * pending task so repeat calls share one future. The task clears itself on completion, failure or
 * cancellation. setLoadPriority must be called before renderAsync; changing the priority later
 * passes the pending task to the scheduler again.
 */
package air.de.mediacologne.geissbock.android.A01.content;

import air.de.mediacologne.geissbock.android.A01.foliomodel.Dimension;
import air.de.mediacologne.geissbock.android.A01.foliomodel.HorizontalJustification;
import air.de.mediacologne.geissbock.android.A01.foliomodel.ScalingBehavior;
import air.de.mediacologne.geissbock.android.A01.foliomodel.VerticalJustification;
import air.de.mediacologne.geissbock.android.A01.image.RefCountedBitmap;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.PrioritizedTaskScheduler;

import android.graphics.Rect;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

abstract public class AbstractRenderer implements IAssetRenderer {

    private final PrioritizedTaskScheduler<LoadPriority> _taskScheduler;
    private LoadPriority _loadPriority = null;
    /**
     * At most one pending render; null when idle, so the next renderAsync creates a new task.
     */
    private ListenableFutureTask<RefCountedBitmap> _renderTask = null;

    public AbstractRenderer(final PrioritizedTaskScheduler<LoadPriority> taskScheduler) {
        _taskScheduler = taskScheduler;
    }

    /**
     * Subclasses override this and the hooks below; by default a renderer is not scalable and
     * ignores layout input.
     */
    @SuppressWarnings("unused")
    public boolean isViewportScalable() {
        return false;
    }

    @SuppressWarnings("unused")
    public void setScalingFactor(final float scaleX, final float scaleY) {
    }

    @SuppressWarnings("unused")
    public void setViewport(final Rect viewport) {
    }

    @SuppressWarnings("unused")
    public Rect getViewport() {
        return null;
    }

    @SuppressWarnings("unused")
    public void setContentDeclaredSize(final Dimension declaredSize) {
    }

    @SuppressWarnings("unused")
    public void setScalingBehavior(final ScalingBehavior scalingBehavior) {
    }

    @SuppressWarnings("unused")
    public void unload() {
    }

    @SuppressWarnings("unused")
    public void setWindowSize(final Dimension windowSize) {
    }

    @SuppressWarnings("unused")
    public void setHorizontalJustification(final HorizontalJustification justification) {
    }

    @SuppressWarnings("unused")
    public void setVerticalJustification(final VerticalJustification justification) {
    }

    /**
     * Runs on a scheduler thread when called through renderAsync; OutOfMemoryError is declared
     * because bitmap allocation can fail.
     */
    public abstract RefCountedBitmap render() throws InterruptedException,
            ExecutionException,
            OutOfMemoryError;

    public synchronized ListenableFuture<RefCountedBitmap> renderAsync(final FutureCallback<RefCountedBitmap> cb) {
        // Precondition: a priority is needed to schedule the task.
        if (_loadPriority == null) {
            throw new IllegalStateException("A LoadPriority was never set for this Renderer!");
        }
        ListenableFutureTask<RefCountedBitmap> asyncTask;

        // A caller joining a pending task gets the shared future; cb is attached only when a new
        // task is created.
        if (_renderTask != null) {
            asyncTask = _renderTask;
        }
        else {
            asyncTask = ListenableFutureTask.create(new Callable<RefCountedBitmap>() {
                @Override
                public RefCountedBitmap call() throws Exception {
                    RefCountedBitmap retVal = AbstractRenderer.this.render();
                    return retVal;
                }
            });
            // Registered before cb with a direct executor, so the slot is cleared on the
            // completing thread. Cancellation also reaches onFailure and clears it.
            Futures.addCallback(asyncTask, new FutureCallback<RefCountedBitmap>() {
                @Override
                public void onFailure(final Throwable thrown) {
                    clearRenderTask();
                }

                @Override
                public void onSuccess(final RefCountedBitmap result) {
                    clearRenderTask();
                }
            }, MoreExecutors.directExecutor());
            if (cb != null) {
                Futures.addCallback(asyncTask, cb, MoreExecutors.directExecutor());
            }
            // Scheduling and storing happen under the same lock, so a concurrent caller cannot
            // create a second task.
            _taskScheduler.schedule(asyncTask, _loadPriority);
            _renderTask = asyncTask;
        }
        return asyncTask;
    }

    public synchronized void setLoadPriority(final LoadPriority priority) {
        // Setting the same priority again does nothing; setting null makes later renderAsync calls
        // throw.
        if (priority != _loadPriority) {
            if (_renderTask != null) {
                _taskScheduler.schedule(_renderTask, priority);
            }
            _loadPriority = priority;
        }
    }

    public synchronized void cancel() {
        if (_renderTask != null) {
            // Passing true interrupts render if it is already running.
            _renderTask.cancel(true);
        }
        // Cleared directly as well, so a new renderAsync does not wait for the cancel callback.
        _renderTask = null;
    }

    private synchronized void clearRenderTask() {
        _renderTask = null;
    }

}
