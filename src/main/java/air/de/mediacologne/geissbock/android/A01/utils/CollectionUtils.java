package air.de.mediacologne.geissbock.android.A01.utils;

import android.util.SparseArray;

import java.util.HashSet;
import java.util.Set;

public class CollectionUtils
{
	/**
	 * The values of the array in a new, modifiable set.
	 */
	public static <T> Set<T> sparseArrayToSet(SparseArray<T> array)
	{
		Set<T> set = new HashSet<T>();
		for (int i = 0; i < array.size(); i++)
		{
			set.add(array.valueAt(i));
		}
		return set;
	}
}
