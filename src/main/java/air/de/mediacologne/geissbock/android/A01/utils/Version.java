package air.de.mediacologne.geissbock.android.A01.utils;

import java.io.Serializable;

/**
 * A version number "major.minor.revision"; a part that is left out counts as 0, so 31.3 equals 31.3.0.
 * Serializable because the folio and article format versions are stored as BLOB columns.
 */
public class Version implements Comparable<Version>, Serializable
{
	/**
	 * Changing this value makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;

	public final int major;
	public final int minor;
	public final int revision;

	public Version(int major, int minor)
	{
		this(major, minor, 0);
	}

	public Version(int major, int minor, int revision)
	{
		if (major < 0 || minor < 0 || revision < 0)
		{
			throw new IllegalArgumentException("Negative version part");
		}
		this.major = major;
		this.minor = minor;
		this.revision = revision;
	}

	/**
	 * Parses "a", "a.b" or "a.b.c" (surrounding blanks allowed). Null or empty input yields 0.0.0;
	 * more than three parts or a part that is not a number throw IllegalArgumentException.
	 */
	public static Version fromString(String version)
	{
		if (version == null || version.trim().isEmpty())
		{
			return new Version(0, 0, 0);
		}

		String[] parts = version.trim().split("\\.", -1);
		if (parts.length > 3)
		{
			throw new IllegalArgumentException("Not a version: " + version);
		}

		int[] numbers = new int[3];
		for (int i = 0; i < parts.length; i++)
		{
			numbers[i] = Integer.parseInt(parts[i]);
		}
		return new Version(numbers[0], numbers[1], numbers[2]);
	}

	@Override
	public int compareTo(Version other)
	{
		if (major != other.major)
		{
			return major < other.major ? -1 : 1;
		}
		if (minor != other.minor)
		{
			return minor < other.minor ? -1 : 1;
		}
		if (revision != other.revision)
		{
			return revision < other.revision ? -1 : 1;
		}
		return 0;
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof Version && compareTo((Version) other) == 0;
	}

	@Override
	public int hashCode()
	{
		return (major * 37 + minor) * 37 + revision;
	}

	/**
	 * "a.b.c", which fromString parses back into an equal instance.
	 */
	@Override
	public String toString()
	{
		return major + "." + minor + "." + revision;
	}

	/**
	 * For display: a trailing ".0" revision is dropped, so 1.7.0 reads "1.7" and 32.5.6 stays "32.5.6".
	 */
	public String toCompactString()
	{
		return revision == 0 ? major + "." + minor : toString();
	}
}
