/*
 * Tracks where one piece of content sits relative to the visible window, and derives its load
 * priority, readiness and visibility from that position. The lifecycle callbacks onOutside, onFar,
 * onNear, onInView and onExitFar each overwrite the shared state and location fields. Of these,
 * onFar, onNear and onInView also rebuild the LoadPriority from the content type, the new state
 * and a sub-priority. Readiness changes fan out through a ready-to-display signal. A set of
 * blocker objects decides when the content's view is hidden or shown again, and each new
 * visibility is broadcast on a second signal. Subclasses read the protected fields to decide when
 * to load or unload.
 */
package air.de.mediacologne.geissbock.android.A01.content.delegates;

import air.de.mediacologne.geissbock.android.A01.content.IContent;
import air.de.mediacologne.geissbock.android.A01.content.LoadPriority;
import air.de.mediacologne.geissbock.android.A01.folioview.controller.WindowLocation;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.signal.SignalFactory;

import java.util.HashSet;
import java.util.Set;

public class ContentLifecycleDelegate implements IContentLifecycle 
{
    //------------------------------------------------------------------------------------------------------------
    //  Protected attributes
    //------------------------------------------------------------------------------------------------------------
    protected final IContent _content;
    protected final LoadPriority.ContentType _contentType;
    /**
     * Starts as OUTSIDE and is replaced by each lifecycle callback. Subclasses compare its ordinal
     * against other states, so the enum order EXIT_FAR < OUTSIDE < FAR < NEAR < IN_VIEW matters.
     */
    protected IContentLifecycle.LifecycleState _state = IContentLifecycle.LifecycleState.OUTSIDE;
    /**
     * Null until the first onFar, onNear or onInView, and set back to null by onExitFar. onOutside
     * leaves the previous value in place.
     */
    protected LoadPriority _loadPriority;
    protected WindowLocation _location = null;
    /**
     * Holds every object that currently wants the view hidden; the view is made visible again only
     * when this set becomes empty.
     */
    protected final Set<Object> _visibilityBlockers;
    protected boolean _isFocused = false;
    protected IContentLifecycle.ReadyState _readyState = IContentLifecycle.ReadyState.NONE;

    //------------------------------------------------------------------------------------------------------------
    //  Private attributes
    //------------------------------------------------------------------------------------------------------------
    private final SignalFactory.SignalImpl<IContent> _readyToDisplaySignal;
    /**
     * Mirrors the handlers registered on the signal. Duplicate adds are therefore ignored, and
     * removal only touches the signal for handlers it knows. onExitFar clears both together.
     */
    private final Set<Signal.Handler<IContent>> _readyToDisplayHandlers;
    private final SignalFactory.SignalImpl<Integer> _changingVisibilitySignal;

    /********************************
     *  ContentLifecycleDelegate    *
     ********************************/
    public ContentLifecycleDelegate(IContent content,
                                    LoadPriority.ContentType type,
                                    SignalFactory signalFactory)
    {
        _visibilityBlockers = new HashSet<Object>();

        _content                    = content;
        _contentType                = type;
        _readyToDisplaySignal       = signalFactory.createSignal();
        _readyToDisplayHandlers     = new HashSet<Signal.Handler<IContent>>();
        _changingVisibilitySignal   = signalFactory.createSignal();
    }

    //------------------------------------------------------------------------------------------------------------
    //  IContentLifecycle implementation
    //------------------------------------------------------------------------------------------------------------
    public void onOutside()
    {
        _state = LifecycleState.OUTSIDE;
        _location = null;
    }

    public void onFar(int loadPriority,
                      WindowLocation location)
    {
        _state = LifecycleState.FAR;
        _location = location;

        updateLoadPriority(loadPriority);
    }

    public void onNear(int loadPriority,
                       WindowLocation location)
    {
        _state = LifecycleState.NEAR;
        _location = location;

        updateLoadPriority(loadPriority);
    }

    public void onInView()
    {
        _state = LifecycleState.IN_VIEW;
        _location = WindowLocation.IN_VIEW;

        // Content in view always gets sub-priority 0, so the state IN_VIEW yields
        // LoadPriority(type, IN_VIEW, 0).
        updateLoadPriority(0);
    }

    public void onExitFar()
    {
        _state = LifecycleState.EXIT_FAR;
        _location = null;
        // Leaving the far range drops the priority along with every ready-to-display handler, so
        // listeners must register again if the content comes back.
        _loadPriority = null;

        _readyToDisplaySignal.removeAll();
        _readyToDisplayHandlers.clear();
    }

    public void onFocus()
    {
        _isFocused = true;
    }

    public void onUnfocus()
    {
        _isFocused = false;
    }

    public synchronized IContentLifecycle.LifecycleState getLifecycleState()
    {
        return _state;
    }

    public synchronized WindowLocation getWindowLocation()
    {
        return _location;
    }

    public synchronized boolean isFocused()
    {
        return _isFocused;
    }

    public void setReadyState(IContentLifecycle.ReadyState readyState)
    {
        synchronized (this)
        {
            // Dispatches only on a real change: NONE to PARTIAL dispatches, while PARTIAL to
            // PARTIAL does not. The dispatch runs while this object's lock is held.
            if (_readyState != readyState)
            {
                _readyState = readyState;

                _readyToDisplaySignal.dispatch(_content);
            }
        }
    }

    public synchronized LoadPriority getLoadPriority()
    {
        return _loadPriority;
    }

    public void addReadyToDisplayHandler(Signal.Handler<IContent> readyToDisplayHandler)
    {
        if (_readyToDisplayHandlers.add(readyToDisplayHandler))
            _readyToDisplaySignal.add(readyToDisplayHandler);
    }

    public void removeReadyToDisplayHandler(Signal.Handler<IContent> readyToDisplayHandler)
    {
        if (_readyToDisplayHandlers.remove(readyToDisplayHandler))
            _readyToDisplaySignal.remove(readyToDisplayHandler);
    }

    public IContentLifecycle.ReadyState getReadyState()
    {
        synchronized (this)
        {
            return _readyState;
        }
    }

    public boolean addVisibilityBlocker(Object visibilityBlocker)
    {
        boolean success = false;

        if (_visibilityBlockers.add(visibilityBlocker))
        {
            // Only the first blocker hides the view. With one blocker already present, adding a
            // second returns false and changes nothing on screen.
            if (_visibilityBlockers.size() == 1)
            {
                setContentVisibility(visibilityBlocker, android.view.View.INVISIBLE);
                success = true;
            }
        }

        return success;
    }

    public boolean removeVisibilityBlocker(Object visibilityBlocker)
    {
        boolean success = false;

        if (_visibilityBlockers.remove(visibilityBlocker))
        {
            // The view reappears only when the last blocker leaves. Removing one of two blockers
            // returns false and keeps the view hidden, and removing an unknown object also returns
            // false.
            if (_visibilityBlockers.isEmpty())
            {
                setContentVisibility(visibilityBlocker, android.view.View.VISIBLE);
                success = true;
            }

        }

        return success;
    }

    protected void setContentVisibility(Object visibilityBlocker, int visibility)
    {
        // The same int that was applied to the view, View.INVISIBLE or View.VISIBLE, is then sent
        // to listeners of the changing-visibility signal.
        _content.getView().setVisibility(visibility);

        _changingVisibilitySignal.dispatch(visibility);
    }

    public Signal<Integer> getChangingVisibilitySignal()
    {
        return _changingVisibilitySignal;
    }

    // Only creates a new LoadPriority when one of its values has changed.
    protected void updateLoadPriority(int loadOrder)
    {
        // For example, with a current priority of (type, NEAR, 3), onNear(3, ...) keeps the same
        // object. onNear(2, ...) or a move to IN_VIEW creates a new one.
        if (_loadPriority == null ||
                _loadPriority.getContentType() != _contentType ||
                _loadPriority.getLifecycleState() != _state ||
                _loadPriority.getSubPriority() != loadOrder)
        {
            _loadPriority = new LoadPriority(_contentType, _state, loadOrder);
        }
    }
}
