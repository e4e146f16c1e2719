package air.de.mediacologne.geissbock.android.A01.content;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.content.delegates.IContentLifecycle;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.folioview.controller.WindowLocation;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;
import air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Identifies content that can be loaded without running out of memory.
 */
@Singleton
public class MemoryManager
{
    /**
     * Provides access to device information
     */
    @Inject DeviceUtils _deviceUtils;

    /**
     * Provides access to thread methods
     */
    @Inject ThreadUtils _threadUtils;

    /**
     * Dispatched when the reserved memory should be re-evaluated.
     */
    private final SignalFactory.SignalImpl<Void> _invalidateReservedMemorySignal;

    /**
     * Maximum memory the device can reserve in bytes
     */
    private final int _maxDeviceMemory;

    /**
     * Maximum reserved memory for this memory pass
     */
    private final int _maxReservedMemory;

    /**
     * Flag indicating whether we are processing a memory pass
     */
    private boolean _memoryUpdateActive = false;

    /**
     * Flag indicating whether the non IN_VIEW load windows were reduced because of a memory error.
     */
    private boolean _loadWindowsDecreased = false;

    /**
     * Amount of memory reserved for this memory pass
     */
    private int _reservedMemory = 0;

    /**
     * When this value is false, we should only process IN_VIEW content because the rest of the content cannot fit.
     * It is reset to true when a memory pass starts.
     */
    private boolean _inViewContentCanFit = true;

    /**
     * Content for which an out of memory error has already been handled.
     */
    private final Set<Object> _outOfMemoryContent = new HashSet<Object>();

    /**
     * Returns the invalidate signal object
     * @return the invalidate signal object
     */
    public Signal<Void> getInvalidateReservedMemorySignal() { return _invalidateReservedMemorySignal; }

    /**
     * Runnable to invoke the invalidate signal object
     */
    private final Runnable _invalidateReservedMemoryRunnable = new Runnable()
    {
        // Dispatched with null because the signal carries Void.
        public void run()
        {
            _invalidateReservedMemorySignal.dispatch(null);
        }
    };

    /**
     * Constructor
     * @param signalFactory Handles signal creation
     */
    @Inject public MemoryManager(SignalFactory signalFactory)
    {
        // This constructor needs the application to exist, since it is not null-checked here. The
        // signal is created after injection.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _invalidateReservedMemorySignal = signalFactory.createSignal();

        // getMaxMemory is scaled by 1024 * 1024 into bytes. For example 256 gives 268,435,456
        // bytes, and the 40% cap below gives roughly 107,374,182.
        _maxDeviceMemory = _deviceUtils.getMaxMemory() * 1024 * 1024;
        _maxReservedMemory = (int)(_maxDeviceMemory * .40f);    // Only allow 40% of the heap to be reserved.
    }

    /**
     * Starts an estimate pass.
     */
    public synchronized void startMemoryPass()
    {
        // Passes cannot overlap. A second start before endMemoryPass throws.
        if (_memoryUpdateActive)
            throw new IllegalStateException("Cannot start a memory pass until the previous pass completes");

        DpsLog.d(DpsLogCategory.MEMORY, "### Beginning memory update pass ###");
        // Each pass starts from zero and lets every lifecycle state be added again.
        _reservedMemory = 0;
        _inViewContentCanFit = true;
        _memoryUpdateActive = true;
    }

    /**
     * Adds a content to the memory estimate.
     * @param content the IContent to estimate
     * @param windowLocation the window location
     * @param lifecycleState the desired lifecycle state
     * @return true if the content can be loaded because it can fit within the boundaries of the maximum reserved memory, false if it cannot be loaded
     */
    public boolean addContent(IContent content, WindowLocation windowLocation, IContentLifecycle.LifecycleState lifecycleState)
    {
        boolean contentCanFit = false;

        // Once IN_VIEW content could not fit, only IN_VIEW content may be added until the next memory pass.
        if (!_inViewContentCanFit && lifecycleState != IContentLifecycle.LifecycleState.IN_VIEW)
            throw new IllegalStateException("We should not be adding additional content when the IN_VIEW content could not fit");

        int estimateMemory = content.getMemoryEstimate(lifecycleState);

        // The estimate is counted even when the content does not fit, so later content sees the
        // over-budget total. Example: cap 100, reserved 90, an estimate of 20 gives 110 and
        // returns false.
        _reservedMemory += estimateMemory;
        DpsLog.v(DpsLogCategory.MEMORY, "Estimate %d/%d - %s:%s %s - Added %d", _reservedMemory, _maxReservedMemory, windowLocation, lifecycleState, content.getClass().getSimpleName(), estimateMemory);

        if (_reservedMemory > _maxReservedMemory)
        {
            // Only an IN_VIEW overflow blocks the rest of the pass. After it, adding any other
            // state throws.
            if (lifecycleState == IContentLifecycle.LifecycleState.IN_VIEW)
                _inViewContentCanFit = false;
        }
        else
            contentCanFit = true;

        return contentCanFit;
    }

    /**
     * Removes a content from the memory estimate.
     * @param content the IContent to estimate
     * @param windowLocation the window location
     * @param lifecycleState the desired lifecycle state
     */
    public void removeContent(IContent content, WindowLocation windowLocation, IContentLifecycle.LifecycleState lifecycleState)
    {
        // Subtracts the estimate for the given state, so it only cancels an add made with the same
        // content and state.
        int estimateMemory = content.getMemoryEstimate(lifecycleState);

        _reservedMemory -= estimateMemory;
        DpsLog.v(DpsLogCategory.MEMORY, "Estimate %d/%d - %s:%s %s - Removed %d", _reservedMemory, _maxReservedMemory, windowLocation, lifecycleState, content.getClass().getSimpleName(), estimateMemory);
    }

    /**
     * Ends the current estimate pass.
     */
    public synchronized void endMemoryPass()
    {
        if (!_memoryUpdateActive)
            throw new IllegalStateException("Cannot end memory pass. Memory pass was not started.");

        DpsLog.d(DpsLogCategory.MEMORY, "### Completed memory update pass ### Estimate %d/%d", _reservedMemory, _maxReservedMemory);
        _memoryUpdateActive = false;
    }

    /**
     * Gets whether the memory pass is active or not
     * @return true if the memory pass is active or false if not
     */
    public synchronized boolean isMemoryPassActive()
    {
        return _memoryUpdateActive;
    }

    /**
     * Invoked when an out of memory exception happens.<br/>
     * <br/>
     * Each caller is only handled once until the lifecycle windows are invalidated. On the first error, all load
     * windows other than IN_VIEW are reduced to OUTSIDE. On later errors, IN_VIEW content is retried after a delay
     * and other content is ignored.
     * @param caller The object the caught the out of memory error
     * @param lifecycleState the LifecycleState of the object containing the exception
     */
    public synchronized void onOutOfMemory(Object caller, IContentLifecycle.LifecycleState lifecycleState)
    {
        // Callers are deduplicated through the set's equals and hashCode until
        // onLifecycleWindowsInvalidated clears it.
        if (_outOfMemoryContent.contains(caller))
        {
            DpsLog.d(DpsLogCategory.MEMORY, "OutOfMemory encountered on %s %s. Ignoring because we already receive an out of memory for this content.", lifecycleState, caller);
        }
        else
        {
            _outOfMemoryContent.add(caller);

            // If this is the first error, reduce the LifecycleState of all the lifecycle windows to free up as much
            // memory as possible in one shot.
            if (!_loadWindowsDecreased)
            {
                // Set before posting, so errors arriving before the re-evaluation take the retry
                // or ignore branches.
                _loadWindowsDecreased = true;

                DpsLog.w(DpsLogCategory.MEMORY, "OutOfMemory error encountered on %s %s. Decreasing the loading windows.", lifecycleState, caller);

                // IN_VIEW keeps its state. Every other window drops to OUTSIDE.
                for (WindowLocation windowLocation : WindowLocation.values())
                {
                    if (windowLocation != WindowLocation.IN_VIEW)
                        windowLocation.setLifecycleState(IContentLifecycle.LifecycleState.OUTSIDE);
                }

                // The LifecycleState properties changed, so the reserved memory has to be re-evaluated.
                _threadUtils.postOnUiThread(_invalidateReservedMemoryRunnable, 0L, true);
            }
            else if (lifecycleState == IContentLifecycle.LifecycleState.IN_VIEW)
            {
                // Later errors only retry IN_VIEW content, by re-evaluating reserved memory after
                // 3000 ms.
                DpsLog.w(DpsLogCategory.MEMORY, "OutOfMemory error encountered on %s %s. Retrying load in %d milliseconds.", lifecycleState, caller.getClass().getSimpleName(), 3000L);

                // Retry loading the IN_VIEW content after a delay.
                _threadUtils.postOnUiThread(_invalidateReservedMemoryRunnable, 3000L, true);
            }
            else
                DpsLog.d(DpsLogCategory.MEMORY, "OutOfMemory encountered on %s %s. Ignoring because not IN_VIEW", lifecycleState, caller);
        }
    }

    /**
     * Called when the current LifecycleWindows have been invalidated
     */
    public synchronized void onLifecycleWindowsInvalidated()
    {
        // Reset all LifecycleState estimates on all mutable windows
        for (WindowLocation windowLocation : WindowLocation.values())
            windowLocation.reset();

        // Reset flag and items used to prevent duplicate offending items
        _loadWindowsDecreased = false;
        // Clearing the set lets a caller report out of memory again.
        _outOfMemoryContent.clear();

        // The LifecycleState properties changed, so the reserved memory has to be re-evaluated.
        _threadUtils.postOnUiThread(_invalidateReservedMemoryRunnable, 0L, true);
    }
}
