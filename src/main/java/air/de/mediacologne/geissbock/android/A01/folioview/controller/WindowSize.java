/*
 * Tracks which window locations are enabled, as one flag per WindowLocation indexed by ordinal,
 * plus an optional center location. A new instance has every flag off. Callers turn flags on with
 * setLocationsToInitialValues or copy them from another WindowSize, and can narrow them to one
 * side with the left/right copy methods. The consume and unconsume methods then restrict the flags
 * to a vertical or horizontal slice around the center and report the column range it covers. Those
 * slice methods require a center to be set first.
 */
package air.de.mediacologne.geissbock.android.A01.folioview.controller;

public class WindowSize
{
    public WindowSize() {
        setLocationsToDisabled();
    }

    public void setCenterLocation(final WindowLocation location) {
        _centerLocation = location;
    }

    public WindowLocation getCenterLocation() {
        return _centerLocation;
    }

    public void setLocationsToDisabled()
    {
        for ( WindowLocation location : WindowLocation.values() )
        {
            _locations[location.ordinal()] = false;
        }
    }

    public void setLocationsToInitialValues()
    {
        for ( WindowLocation location : WindowLocation.values() )
        {
            // Each flag takes the constant's own enabled value, which is true for all nine
            // constants as declared.
            _locations[location.ordinal()] = location.isEnabled();
        }
    }

    public boolean containsEnabledWindowLocation() {
        boolean rv = false;
        // Stops at the first enabled flag; an instance with every flag off returns false.
        for ( boolean location : _locations ) {
            if (location) {
                rv = true;
                break;
            }
        }
        return rv;
    }

    public boolean containsEnabledRightSideWindowLocation() {
        return _locations[WindowLocation.NEAR_RIGHT.ordinal()] || _locations[WindowLocation.FAR_RIGHT.ordinal()];
    }

    public boolean containsEnabledLeftSideWindowLocation() {
        return _locations[WindowLocation.NEAR_LEFT.ordinal()] || _locations[WindowLocation.FAR_LEFT.ordinal()];
    }

    public void copyEnabledWindowLocations(final WindowSize toCopy)
    {
        // Copies the flags only; the center location keeps its previous value.
        for ( WindowLocation location : WindowLocation.values() ) {
            _locations[location.ordinal()] = toCopy.get(location);
        }
    }

    public void copyEnabledRightWindowLocations(final WindowSize toCopy)
    {
        // Cleared first so the loop can pick the first enabled right-side location as the new
        // center. NEAR_RIGHT is checked before FAR_RIGHT because of declaration order. If neither
        // is enabled in toCopy, the center stays null.
        _centerLocation = null;
        for ( WindowLocation location : WindowLocation.values() ) {
            switch (location) {
                case NEAR_RIGHT:
                case FAR_RIGHT:
                    final boolean locationEnabled = toCopy.get(location);
                    if ( locationEnabled && _centerLocation == null ) {
                        _centerLocation = location;
                    }
                    _locations[location.ordinal()] = locationEnabled;
                    break;
                default:
                    _locations[location.ordinal()] = false;
                    break;
            }
        }
    }

    public void copyEnabledLeftWindowLocations(final WindowSize toCopy)
    {
        // Mirror of the right-side copy: NEAR_LEFT wins over FAR_LEFT as center, and every
        // non-left flag is cleared.
        _centerLocation =  null;
        for ( WindowLocation location : WindowLocation.values() ) {
            switch (location)
            {
                case NEAR_LEFT:
                case FAR_LEFT:
                    final boolean locationEnabled = toCopy.get(location);
                    if ( locationEnabled && _centerLocation == null ) {
                        _centerLocation = location;
                    }
                    _locations[location.ordinal()] = locationEnabled;
                    break;
                default:
                    _locations[location.ordinal()] = false;
                    break;
            }
        }
    }

    /**
     * With a side center, every flag except the center's is cleared and the center's own flag is
     * left as it was. With an IN_VIEW center, the flags become exactly IN_VIEW plus the four
     * up/down locations, switched on whatever their previous values. A null center makes the enum
     * switch throw NullPointerException, and an up/down center throws IllegalStateException.
     */
    public void consumeVerticalSlice() {
        switch ( _centerLocation ) {
            case NEAR_RIGHT:
            case FAR_RIGHT:
            case NEAR_LEFT:
            case FAR_LEFT:
                final int centerLocationOrdinal = _centerLocation.ordinal();
                for ( int i = 0; i < _locations.length; ++i ) {
                    if ( i != centerLocationOrdinal ) {
                        _locations[i] = false;
                    }
                }
                break;
            case IN_VIEW:
                for ( int i = 0; i < _locations.length; ++i ) {
                    final WindowLocation location = WindowLocation.values()[i];
                    switch ( location ) {
                        case IN_VIEW:
                        case NEAR_DOWN:
                        case NEAR_UP:
                        case FAR_DOWN:
                        case FAR_UP:
                            _locations[i] = true;
                            break;
                        default:
                            _locations[i] = false;
                            break;
                    }
                }
                break;
            default:
                throw new IllegalStateException("Unsupported location for vertical slice "+_centerLocation);
        }
    }

    /**
     * Writes the lowest and highest covered column into verticalBounds[0] and [1], so the array
     * needs at least two elements. With a side center only that center survives. The range is then
     * xStart..xStart, or -1..-1 when the center's flag is off.
     */
    public void unconsumeAroundVerticalSlice(final int[] verticalBounds,final int xStart,final int lowerBound,final int upperBound) {
        switch ( _centerLocation ) {
            case NEAR_RIGHT:
            case FAR_RIGHT:
            case NEAR_LEFT:
            case FAR_LEFT:
                final int centerLocationOrdinal = _centerLocation.ordinal();
                for ( int i = 0; i < _locations.length; ++i ) {
                    if ( i == centerLocationOrdinal ) {
                        if ( _locations[i] ) {
                            verticalBounds[0] = xStart;
                            verticalBounds[1] = xStart;
                        }
                        else {
                            verticalBounds[0] = -1;
                            verticalBounds[1] = -1;
                        }
                    }
                    else {
                        _locations[i] = false;
                    }
                }
                break;
            case IN_VIEW:
                // The range always starts at xStart, so xStart stays inside it even when IN_VIEW
                // itself is disabled.
                verticalBounds[0] = xStart;
                verticalBounds[1] = xStart;
                for ( int i = 0; i < _locations.length; ++i ) {
                    if ( !_locations[i] ) continue;
                    final WindowLocation location = WindowLocation.values()[i];
                    switch ( location ) {
                        case IN_VIEW:
                        case NEAR_DOWN:
                        case NEAR_UP:
                        case FAR_DOWN:
                        case FAR_UP:
                            // The column is xStart plus the signed distance, kept only within
                            // lowerBound..upperBound inclusive. Example: xStart 5, bounds 4..6,
                            // all five enabled: IN_VIEW 5, NEAR_DOWN 6 and NEAR_UP 4 stay, while
                            // FAR_DOWN 7 and FAR_UP 3 are switched off, leaving verticalBounds [4,
                            // 6].
                            final int columnIndex = xStart + location.getDistanceFromInView();
                            _locations[i] = _locations[i] && columnIndex >= lowerBound && columnIndex <= upperBound;
                            if ( _locations[i] ) {
                                // Both ends start equal at xStart, so a column can move at most
                                // one end and else-if suffices.
                                if ( columnIndex < verticalBounds[0] ) {
                                    verticalBounds[0] = columnIndex;
                                }
                                else if ( columnIndex > verticalBounds[1] ) {
                                    verticalBounds[1] = columnIndex;
                                }
                            }
                            break;
                        default:
                            _locations[i] = false;
                            break;
                    }
                }
                break;
            default:
                throw new IllegalStateException("Unsupported location for vertical slice "+_centerLocation);
        }
    }

    /**
     * Like the vertical version, but keeps the horizontal row of IN_VIEW and the four left/right
     * locations. Distances are measured relative to the center, so xStart is the center's column.
     * Enabled up/down flags are cleared, and a center outside the row throws
     * IllegalStateException.
     */
    public void unconsumeAroundHorizontalSlice(final int[] verticalBounds,final int xStart,final int lowerBound,final int upperBound) {
        switch ( _centerLocation ) {
            case NEAR_RIGHT:
            case FAR_RIGHT:
            case NEAR_LEFT:
            case FAR_LEFT:
            case IN_VIEW:
                verticalBounds[0] = xStart;
                verticalBounds[1] = xStart;
                for ( int i = 0; i < _locations.length; ++i ) {
                    if ( !_locations[i] ) continue;
                    final WindowLocation location = WindowLocation.values()[i];
                    switch ( location ) {
                        case NEAR_RIGHT:
                        case FAR_RIGHT:
                        case NEAR_LEFT:
                        case FAR_LEFT:
                        case IN_VIEW:
                            // Example: center NEAR_RIGHT (distance 1), xStart 3, bounds 1..10
                            // gives IN_VIEW 2, NEAR_RIGHT 3, FAR_RIGHT 4 and NEAR_LEFT 1. FAR_LEFT
                            // lands at 0 and is dropped, leaving verticalBounds [1, 4].
                            final int columnIndex = xStart + location.getDistanceFromInView() - _centerLocation.getDistanceFromInView();
                            _locations[i] = _locations[i] && columnIndex >= lowerBound && columnIndex <= upperBound;
                            if ( _locations[i] ) {
                                if ( columnIndex < verticalBounds[0] ) {
                                    verticalBounds[0] = columnIndex;
                                }
                                else if ( columnIndex > verticalBounds[1] ) {
                                    verticalBounds[1] = columnIndex;
                                }
                            }
                            break;
                        default:
                            _locations[i] = false;
                            break;
                    }
                }
                break;
            default:
                throw new IllegalStateException("Unsupported location for horizontal slice "+_centerLocation);
        }

    }

    /**
     * Set difference: clears every flag that is on in toRemove and leaves the other flags and the
     * center unchanged.
     */
    public void disableFrom(final WindowSize toRemove) {
        for ( WindowLocation location : WindowLocation.values() ) {
            if ( toRemove.get(location) ) {
                _locations[location.ordinal()] = false;
            }
        }
    }

    public boolean get(final WindowLocation location) {
        return _locations[location.ordinal()];
    }

    /**
     * One flag per enum constant in ordinal order; the loops over values() depend on values()[i]
     * having ordinal i.
     */
    private final boolean[] _locations = new boolean[WindowLocation.values().length];
    /**
     * Null until set directly or by a left/right copy; every slice method switches on it.
     */
    private WindowLocation _centerLocation;
}
