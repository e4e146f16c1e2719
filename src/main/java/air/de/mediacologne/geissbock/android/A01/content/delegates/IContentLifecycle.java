package air.de.mediacologne.geissbock.android.A01.content.delegates;

import air.de.mediacologne.geissbock.android.A01.content.IContent;
import air.de.mediacologne.geissbock.android.A01.folioview.controller.WindowLocation;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;

/**
 * Callbacks a content item receives as it moves relative to the visible window, plus focus,
 * readiness and visibility blocking.
 */
public interface IContentLifecycle 
{
    enum ReadyState
    {
        NONE,
        PARTIAL,
        FULL
    }

    /**
     * <p>Defines the possible states.</p>
     */
    enum LifecycleState 
    {
        /**
         * Declaration order matters: implementations compare ordinal(), and "above OUTSIDE" means
         * FAR, NEAR or IN_VIEW. Reordering changes those checks.
         */
        EXIT_FAR,
        OUTSIDE,
        FAR,
        NEAR,
        IN_VIEW
    };
    
    void onOutside();

    /**
     * subPriority orders loading among items in the same state. ContentLifecycleDelegate stores it
     * as the LoadPriority sub-priority.
     */
    void onFar(int subPriority,
               WindowLocation location);

    void onNear(int subPriority,
                WindowLocation location);

    void onInView();

    void onExitFar();

    void onFocus();

    void onUnfocus();

    LifecycleState getLifecycleState();

    boolean isFocused();

    void setReadyState(ReadyState readyState);

    ReadyState getReadyState();

    /**
     * ContentLifecycleDelegate registers a handler only once, even if it is added twice.
     */
    void addReadyToDisplayHandler(Signal.Handler<IContent> handler);

    void removeReadyToDisplayHandler(Signal.Handler<IContent> handler);

    /** <p>Add an object to the internal visibility blocking list.</p>
     * <p>If the object is added and is the only blocker in the list, then
     * the content's visibility will be set to INVISIBLE using the blocking
     * object as param and the method will return <code>true</code>, else it'll
     * return <code>false</code> instead.</p>
     *
     * @param blocker   an object to blocks its visibility
     * @return          <code>true</code> if the object was added and is now the
     *                  only blocker, <code>false</code> otherwise.
     */
    boolean addVisibilityBlocker(Object blocker);

    /**
     * <p>Remove an object from the internal visibility blocking list.</p>
     * <p>If the list contained an instance of that object and is empty after
     * its removal, then the content's visibility will be set to VISIBLE using
     * the passed object as param and the method will return <code>true</code>,
     * else it'll return <code>false</code> instead.</p>
     *
     * @param object    an object to remove
     * @return          <code>true</code> if the list previously contained the
     *                  specified object and is now empty, <code>false</code> otherwise.
     */
    boolean removeVisibilityBlocker(Object object);

    /**
     * Dispatches View.VISIBLE or View.INVISIBLE each time blocking turns on or off.
     */
    Signal<Integer> getChangingVisibilitySignal();
}
