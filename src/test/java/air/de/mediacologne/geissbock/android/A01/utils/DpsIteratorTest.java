package air.de.mediacologne.geissbock.android.A01.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DpsIteratorTest
{
	@Test
	public void walksOutwardHighSideFirstAndFinishesTheLongerSide()
	{
		DpsIterator<String> iterator = new DpsIterator<String>(Arrays.asList("a", "b", "c", "d", "e", "f"), 1,
				DpsIterator.TraversalType.OUTWARD_HIGH_INDEX_FIRST, false);
		List<Integer> indices = new ArrayList<Integer>();
		StringBuilder items = new StringBuilder();
		while (iterator.hasNext())
		{
			indices.add(iterator.getIndexOfNextItem());
			items.append(iterator.next());
		}
		assertEquals(Arrays.asList(1, 2, 0, 3, 4, 5), indices);
		assertEquals("bcadef", items.toString());
	}
}
