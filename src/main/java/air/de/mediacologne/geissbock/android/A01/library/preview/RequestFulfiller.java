/*
 * Loads one preview bitmap for any number of request futures. It tries the memory cache first,
 * then the disk cache, then the remote provider. The first future added starts the work. Later
 * additions or removals that change the most urgent priority schedule a new load task at that
 * priority and cancel the old one. Each task's listener runs under this object's lock and moves
 * the state on from disk to remote, or finishes. Finishing gives the bitmap, or null, to every
 * future, dispatches the done signal, and clears the futures and the task, after which no future
 * can be added.
 */
package air.de.mediacologne.geissbock.android.A01.library.preview;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.image.RefCountedBitmap;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.PrioritizedTaskScheduler;

import android.os.Process;

import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

class RequestFulfiller
{
    // @formatter:off
    private enum State
    {
        INITIALIZED,
        LOADING_FROM_DISK,
        LOADING_REMOTE_RESOURCE,
        DONE,
    }

    /**
     * Payload of the done signal; previewBitmap is null when nothing was loaded or every future
     * was removed, and handleCompletion releases its own reference right after dispatch, so a
     * handler that keeps the bitmap must retain it.
     */
    public static class Result
    {
        public final RequestFulfiller fulfiller;
        public final RefCountedBitmap previewBitmap;

        Result(RequestFulfiller fulfiller, RefCountedBitmap previewBitmap)
        {
            this.fulfiller = fulfiller;
            this.previewBitmap = previewBitmap;
        }
    }

    // @formatter:on

    private final PreviewDescriptor _descriptor;
    private final PreviewCache _memoryCache;
    private final PreviewCache _diskCache;
    private final PreviewProvider _remoteProvider;
    private final PrioritizedTaskScheduler<PreviewLoadPriority> _diskLoadScheduler;
    private final PrioritizedTaskScheduler<PreviewLoadPriority> _remoteLoadScheduler;
    private final SignalFactory.SignalImpl<Result> _doneSignal;
    private State _state = State.INITIALIZED;

    /**
     * Insertion-ordered set whose most urgent priority decides scheduling; a future already
     * present is rejected by addRequestFuture, and emptying the set ends the work.
     */
    private final Set<FolioPreviewProvider.RequestFuture> _requestFutures = new LinkedHashSet<FolioPreviewProvider.RequestFuture>();

    /**
     * Most recently scheduled load task; only its cancellation is acted on by the listener, and
     * replacing it or cleaning up cancels it with interruption.
     */
    private FutureTask<RefCountedBitmap> _currentTask = null;

    public RequestFulfiller(PreviewDescriptor descriptor, PreviewCache memoryCache, PreviewCache diskCache, PreviewProvider remoteProvider, PrioritizedTaskScheduler<PreviewLoadPriority> diskLoadScheduler,
            PrioritizedTaskScheduler<PreviewLoadPriority> remoteLoadScheduler, SignalFactory signalFactory)
    {
        _descriptor = descriptor;
        _memoryCache = memoryCache;
        _diskCache = diskCache;
        _remoteProvider = remoteProvider;
        _diskLoadScheduler = diskLoadScheduler;
        _remoteLoadScheduler = remoteLoadScheduler;
        _doneSignal = signalFactory.createSignal();
    }

    /**
     * Returns false once DONE or when the future is already registered. The best priority is read
     * before the add, so a newcomer that compares lower reschedules the task: with existing
     * futures at X and a new one where compareTo(X) < 0, updateCurrentLoadTask runs at the new
     * priority.
     */
    public synchronized boolean addRequestFuture(FolioPreviewProvider.RequestFuture requestFuture)
    {
        PreviewLoadPriority currentPriority = getHighestRequestPriority();
        /*
         * If we are already done, we don't allow adding the request future. Otherwise, add future and see,
         * if we will have to adjust the current task's priority.
         */
        final boolean result;
        if (_state == State.DONE || !_requestFutures.add(requestFuture))
        {
            result = false;
        }
        else
        {
            result = true;
            // Only the very first future starts work, since the set is cleared only on DONE; on a
            // memory-cache hit beginWork finishes synchronously, so the future has its result
            // before this method returns.
            if (_requestFutures.size() == 1)
            {
                /*
                 * We just added our first future. Kick off work!
                 */
                beginWork();
            }
            else if (currentPriority != null && requestFuture.getPriority().compareTo(currentPriority) < 0)
            {
                /*
                 * We have a new highest priority. Update the current task.
                 */
                updateCurrentLoadTask();
            }
        }

        return result;
    }

    /**
     * This method is called when a previously registered request future is either no longer needed or has already
     * completed.
     */
    public void removeRequestFuture(final FolioPreviewProvider.RequestFuture future)
    {
        // Nothing happens once DONE. Removing the last future completes with null, which also
        // cancels the running task through cleanUp; removing the future that was more urgent than
        // all remaining ones reschedules at the new best priority.
        synchronized (this)
        {
            if (_state != State.DONE)
            {
                DpsLog.i(DpsLogCategory.PREVIEW_IMAGES, "[Request Context] [%s] Removing future.", _descriptor, future.getPriority().toString());
                if (_requestFutures.remove(future))
                {
                    PreviewLoadPriority nextPriority = getHighestRequestPriority();
                    if (nextPriority == null)
                    {
                        if (_requestFutures.size() != 0)
                        {
                            throw new IllegalStateException("Couldn't find next priority, yet there are outstanding requests!");
                        }
                        handleCompletion(null);
                    }
                    else if (future.getPriority().compareTo(nextPriority) < 0)
                    {
                        updateCurrentLoadTask();
                    }
                }
            }
        }
    }

    public PreviewDescriptor getDescriptor()
    {
        return _descriptor;
    }

    public Signal<Result> getDoneSignal()
    {
        return _doneSignal;
    }

    /**
     * Smaller compareTo means more urgent: with priorities A and B where A.compareTo(B) < 0, A is
     * returned. An empty set gives null.
     */
    private synchronized PreviewLoadPriority getHighestRequestPriority()
    {
        PreviewLoadPriority highestPriority = null;
        for (FolioPreviewProvider.RequestFuture future : _requestFutures)
        {
            PreviewLoadPriority priority = future.getPriority();
            if (highestPriority == null || priority.compareTo(highestPriority) < 0)
            {
                highestPriority = priority;
            }
        }

        return highestPriority;
    }

    /**
     * Queries the memory cache for the requested preview bitmap. If not available, kicks off loading from the
     * disk {@link PreviewCache} via {@link #updateCurrentLoadTask()}.
     * 
     * @see #updateCurrentLoadTask()
     */
    private synchronized void beginWork()
    {
        if (_currentTask == null)
        {
            // Check whether bitmap available in memory cache.
            RefCountedBitmap previewBitmap = null;
            try
            {
                previewBitmap = _memoryCache.getPreview(_descriptor);
            }
            catch (InterruptedException e)
            {
                // The interruption is only logged; previewBitmap stays null, so the request goes
                // on to the disk load.
                DpsLog.wtf(DpsLogCategory.PREVIEW_IMAGES, e, "Retrieval from the memory cache isn't expected to be interruptable!");
            }

            if (previewBitmap != null)
            {
                DpsLog.i(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Loaded from memory cache.", Process.myTid(), _descriptor);
                previewBitmap.retain();
                handleCompletion(previewBitmap);
            }
            else
            {
                _state = State.LOADING_FROM_DISK;
                updateCurrentLoadTask();
            }
        }
    }

    /**
     * Kicks off an asynchronous task to load the requested preview bitmap, replacing and cancelling the current task
     * if there is one. The initial kick off is performed via {@link #beginWork()}.
     * 
     * @see #beginWork()
     */
    private synchronized void updateCurrentLoadTask()
    {
        PreviewProvider provider = null;
        PrioritizedTaskScheduler<PreviewLoadPriority> scheduler = null;

        if (_state == State.LOADING_FROM_DISK)
        {
            DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Updating task to load from disk.", Process.myTid(), _descriptor);
            provider = _diskCache;
            scheduler = _diskLoadScheduler;
        }
        else if (_state == State.LOADING_REMOTE_RESOURCE)
        {
            DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Updating task to remote load.", Process.myTid(), _descriptor);
            provider = _remoteProvider;
            scheduler = _remoteLoadScheduler;
        }
        else
        {
            throw new IllegalStateException("Unexpected call to updateCurrentLoadTask.");
        }

        final PreviewProvider finalProvider = provider;
        final AtomicReference<RefCountedBitmap> resultHolder = new AtomicReference<RefCountedBitmap>(null);

        final ListenableFutureTask<RefCountedBitmap> task = ListenableFutureTask.create(new Callable<RefCountedBitmap>()
        {
            @Override
            public RefCountedBitmap call() throws Exception
            {
                resultHolder.set(finalProvider.getPreview(_descriptor));
                return resultHolder.get();
            }
        });

        // With the direct executor the listener runs on whichever thread completes or cancels the
        // task, and it takes this object's lock so it is serialized with the public methods.
        task.addListener(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (RequestFulfiller.this)
                {
                    if (task.isCancelled())
                    {
                        DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Task [%s] about to be cancelled.", Process.myTid(), _descriptor, System.identityHashCode(this));
                        // Tasks already replaced are ignored here. If the current task is
                        // cancelled by something other than this class, it is scheduled again
                        // while futures remain, or the request completes with null.
                        if (_currentTask == task)
                        {
                            if (_requestFutures.size() > 0)
                            {
                                DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Task preempted but futures still exist.", Process.myTid(), _descriptor);
                                updateCurrentLoadTask();
                            }
                            else
                            {
                                DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Task preempted and no more futures.", Process.myTid(), _descriptor);
                                handleCompletion(null);
                            }
                        }
                    }
                    else
                    {
                        RefCountedBitmap previewBitmap = null;
                        try
                        {
                            // Failures from task.get arrive wrapped in ExecutionException, so the
                            // cause is checked below; any failure other than a retried one leaves
                            // previewBitmap null.
                            previewBitmap = task.get();
                        }
                        catch (Exception e)
                        {
                            // Retry only applies to a remote load that still has waiting futures;
                            // an interrupted or failed disk load instead falls through to the
                            // remote stage below.
                            if (e.getCause() instanceof InterruptedException && !task.isCancelled() && _state == State.LOADING_REMOTE_RESOURCE && _requestFutures.size() > 0)
                            {
                                /*
                                 * A remote load that was interrupted but not cancelled is retried.
                                 */
                                DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Task interrupted but not cancelled: Retry load task.", Process.myTid(), _descriptor);
                                updateCurrentLoadTask();
                                return;
                            }
                        }

                        // A disk miss or disk failure moves on to the remote provider; a null from
                        // the remote stage completes every future with null.
                        if (previewBitmap == null && _state == State.LOADING_FROM_DISK)
                        {
                            /*
                             * The bitmap being null and having come from disk triggers the remote load
                             */
                            _state = State.LOADING_REMOTE_RESOURCE;
                            updateCurrentLoadTask();
                        }
                        else
                        {
                            DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Load task finished with bitmap [%s] in state [%s]", Process.myTid(), _descriptor,
                                    System.identityHashCode(previewBitmap), _state);
                            handleCompletion(previewBitmap);
                        }
                    }
                }
            }
        }, MoreExecutors.directExecutor());

        // Scheduled at the most urgent priority among the futures registered now.
        PreviewLoadPriority currentPriority = getHighestRequestPriority();
        DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Starting task [%s]", Process.myTid(), _descriptor, System.identityHashCode(task));
        scheduler.schedule(task, currentPriority);

        FutureTask<RefCountedBitmap> previousTask = _currentTask;
        _currentTask = task;
        DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Current task now [%s]", Process.myTid(), _descriptor, System.identityHashCode(task));

        if (previousTask != null)
        {
            DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Cancelling task [%s]", Process.myTid(), _descriptor, System.identityHashCode(previousTask));
            previousTask.cancel(true);
        }
    }

    /**
     * Sets DONE first so that calls made from inside this method see it. Every future gets the
     * same bitmap, then the signal fires, then the reference passed in is released and cleanUp
     * runs.
     */
    private synchronized void handleCompletion(RefCountedBitmap previewBitmap)
    {
        _state = State.DONE;
        for (FolioPreviewProvider.RequestFuture future : _requestFutures)
        {
            DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Setting bitmap [%s] on future [%s].", Process.myTid(), _descriptor, System.identityHashCode(previewBitmap), System
                    .identityHashCode(future));
            future.setFinalResult(previewBitmap);
        }

        _doneSignal.dispatch(new Result(this, previewBitmap));

        if (previewBitmap != null)
        {
            previewBitmap.release();
        }

        cleanUp();
    }

    /**
     * _currentTask is set to null before cancelling. The cancelled task's listener runs at once on
     * this thread under the same reentrant lock, finds it is no longer current, and neither
     * reschedules nor completes a second time.
     */
    private synchronized void cleanUp()
    {
        _requestFutures.clear();
        if (_currentTask != null)
        {
            DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Cleaning up current task [%s]", Process.myTid(), _descriptor, System.identityHashCode(_currentTask));
            FutureTask<RefCountedBitmap> task = _currentTask;
            _currentTask = null;
            task.cancel(true);
        }
    }
}
