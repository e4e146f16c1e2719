/*
 * Enumerates the nine slots around the visible content: the current one, plus near and far
 * neighbours to the right, down, left and up. Each constant carries a starting lifecycle state and
 * a signed distance, +1/+2 for right and down and -1/-2 for left and up. It also has a
 * sub-priority ordering directions as right, down, left, up, and an enabled flag. Each enum
 * constant is a single shared instance, so setLifecycleState changes the state for every user
 * until reset restores the initial one.
 */
package air.de.mediacologne.geissbock.android.A01.folioview.controller;

import air.de.mediacologne.geissbock.android.A01.content.delegates.IContentLifecycle;

public enum WindowLocation
{
    IN_VIEW(IContentLifecycle.LifecycleState.IN_VIEW,0,0,true),
    NEAR_RIGHT(IContentLifecycle.LifecycleState.NEAR,1,0,true),
    NEAR_DOWN(IContentLifecycle.LifecycleState.NEAR,1,1,true),
    NEAR_LEFT(IContentLifecycle.LifecycleState.NEAR,-1,2,true),
    NEAR_UP(IContentLifecycle.LifecycleState.NEAR,-1,3,true),
    FAR_RIGHT(IContentLifecycle.LifecycleState.FAR,2,0,true),
    FAR_DOWN(IContentLifecycle.LifecycleState.FAR,2,1,true),
    FAR_LEFT(IContentLifecycle.LifecycleState.FAR,-2,2,true),
    FAR_UP(IContentLifecycle.LifecycleState.FAR,-2,3,true);

    WindowLocation(final IContentLifecycle.LifecycleState initialState, final int distanceFromCenter, final int subPriorityWithinWindow, final boolean enabled) {
        _initialState = initialState;
        _state = initialState;
        _distanceFromCenter = distanceFromCenter;
        _subPriorityWithinWindow = subPriorityWithinWindow;
        _enabled = enabled;
    }

    public IContentLifecycle.LifecycleState getLifecycleState() {
        return _state;
    }

    public void setLifecycleState(final IContentLifecycle.LifecycleState state) {
        _state = state;
    }

    public int getDistanceFromInView() {
        return _distanceFromCenter;
    }

    public int getSubPriorityWithinWindow() {
        return _subPriorityWithinWindow;
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public void reset() {
        _state = _initialState;
    }


    private final IContentLifecycle.LifecycleState _initialState;
    private final int _distanceFromCenter;
    private final int _subPriorityWithinWindow;
    private final boolean _enabled;
    private IContentLifecycle.LifecycleState _state;
}
