package air.de.mediacologne.geissbock.android.A01.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionTest
{
	@Test
	public void missingPartsCountAsZero()
	{
		// The upgrade must not rerun the 31.3 step for a stored 31.3.0.
		assertEquals(0, Version.fromString("31.3.0").compareTo(new Version(31, 3)));
		assertEquals(new Version(31, 3), Version.fromString("31.3"));
		assertEquals(new Version(4, 0, 0), Version.fromString("4"));
		assertEquals(new Version(0, 0, 0), Version.fromString(null));
	}

	@Test
	public void ordersByMajorThenMinorThenRevision()
	{
		assertTrue(Version.fromString("31.2.9").compareTo(new Version(31, 3)) < 0);
		assertTrue(Version.fromString("31.10").compareTo(new Version(31, 9, 9)) > 0);
		assertTrue(new Version(32, 5, 6).compareTo(new Version(31, 4)) > 0);
		assertTrue(new Version(1, 6, 9).compareTo(new Version(1, 7)) < 0);
	}

	@Test
	public void textRoundTripsAndCompactFormDropsZeroRevision()
	{
		assertEquals("32.5.6", new Version(32, 5, 6).toString());
		assertEquals(new Version(32, 5, 6), Version.fromString(new Version(32, 5, 6).toString()));
		assertEquals("1.7", new Version(1, 7).toCompactString());
		assertEquals("32.5.6", new Version(32, 5, 6).toCompactString());
	}

	@Test(expected = IllegalArgumentException.class)
	public void rejectsText()
	{
		Version.fromString("1.x");
	}

	@Test(expected = IllegalArgumentException.class)
	public void rejectsMoreThanThreeParts()
	{
		Version.fromString("1.2.3.4");
	}
}
