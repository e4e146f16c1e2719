package air.de.mediacologne.geissbock.android.A01.model;

import java.io.Serializable;

/**
 * A position in a scrolled list (the articles of a folio or the pages of an article): the pixel offset,
 * the range of visible items and the item in focus. Compared by value, as stored positions are.
 */
public class ScrollPosition implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final ScrollPosition BEGINNING = new ScrollPosition(0, 0, 0, 0);

    private final int _offset;
    private final int _firstIndex;
    private final int _lastIndex;
    private final int _focusIndex;

    public ScrollPosition(int offset, int firstIndex, int lastIndex, int focusIndex)
    {
        _offset = offset;
        _firstIndex = firstIndex;
        _lastIndex = lastIndex;
        _focusIndex = focusIndex;
    }

    public int getFirstIndex()
    {
        return _firstIndex;
    }

    public int getLastIndex()
    {
        return _lastIndex;
    }

    public int getFocusIndex()
    {
        return _focusIndex;
    }

    @Override
    public boolean equals(Object other)
    {
        if (other instanceof ScrollPosition)
        {
            ScrollPosition position = (ScrollPosition) other;
            return _offset == position._offset && _firstIndex == position._firstIndex
                    && _lastIndex == position._lastIndex && _focusIndex == position._focusIndex;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return ((_offset * 31 + _firstIndex) * 31 + _lastIndex) * 31 + _focusIndex;
    }

    @Override
    public String toString()
    {
        return "ScrollPosition(" + _offset + ", " + _firstIndex + "-" + _lastIndex + ", focus " + _focusIndex + ")";
    }
}
