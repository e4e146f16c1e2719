package air.de.mediacologne.geissbock.android.A01.utils;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Walks a list outward from a start index: start, then alternately one step further on each side
 * (start+1, start-1, start+2, ... for OUTWARD_HIGH_INDEX_FIRST) until both ends are passed. Once one
 * side runs out, the other side continues alone.
 */
public class DpsIterator<T> implements Iterator<T>
{
	public enum TraversalType
	{
		OUTWARD_HIGH_INDEX_FIRST,
		OUTWARD_LOW_INDEX_FIRST
	}

	private final List<T> _list;
	private final int _start;
	private final boolean _highFirst;
	/**
	 * Position in the outward sequence 0, +1, -1, +2, -2, ... (signs swapped for low first).
	 */
	private int _step = 0;
	private int _nextIndex;

	/**
	 * @param skipStartItem true leaves the start item out of the walk.
	 */
	public DpsIterator(List<T> list, int startIndex, TraversalType traversalType, boolean skipStartItem)
	{
		_list = list;
		_start = startIndex;
		_highFirst = traversalType == TraversalType.OUTWARD_HIGH_INDEX_FIRST;
		if (skipStartItem)
		{
			_step = 1;
		}
		_nextIndex = findNext();
	}

	private int findNext()
	{
		int size = _list.size();
		// Past both ends once the distance exceeds the list on either side.
		while ((_step + 1) / 2 <= Math.max(_start, size - 1 - _start))
		{
			int distance = (_step + 1) / 2;
			boolean high = (_step % 2 == 1) == _highFirst;
			int index = _step == 0 ? _start : (high ? _start + distance : _start - distance);
			_step++;
			if (index >= 0 && index < size)
			{
				return index;
			}
		}
		return -1;
	}

	@Override
	public boolean hasNext()
	{
		return _nextIndex >= 0;
	}

	/**
	 * The list index of the item that next() returns, -1 at the end.
	 */
	public int getIndexOfNextItem()
	{
		return _nextIndex;
	}

	@Override
	public T next()
	{
		if (_nextIndex < 0)
		{
			throw new NoSuchElementException();
		}
		T item = _list.get(_nextIndex);
		_nextIndex = findNext();
		return item;
	}
}
