/*
 * Overlay types, each paired with a text key, with fromString turning a key back into its
 * constant.
 */
package air.de.mediacologne.geissbock.android.A01.foliomodel.parser;

/**
 * The type of overlays.
 */
public enum OverlayType
{
	AD				("ad"),
	APPLICATION		("application"),
	AUDIO			("audio"),
	BUTTON			("button"),
	CONTAINER		("container"),
	HYPERLINK		("hyperlink"),
	IMAGE			("image"),
	IMAGE_PAN		("imagepan"),
	IMAGE_SEQUENCE	("360"),
	PANORAMA		("panorama"),
	SCROLLABLE_FRAME("scrollable frame"),
	SLIDESHOW		("slideshow"),
	VIDEO			("video"),
	WEBVIEW			("webview");


	private String _name;


	OverlayType(String str)
	{
		_name = str;
	}


	@Override
	public String toString()
	{
		return _name;
	}
	
	
	/**
	 * @throws IllegalArgumentException if there is no value which matches the given string.
	 */
	public static OverlayType fromString(String str)
	{
		// Matching is exact and case-sensitive, including the space in "scrollable frame" and the
		// key "360" for IMAGE_SEQUENCE. Null skips the loop and reaches the exception.
		if (str != null)
		{
			for (OverlayType s : OverlayType.values())
			{
				if (str.equals(s.toString()))
				{
					return s;
				}
			}
		}
		
		throw new IllegalArgumentException("Unknown overlay type");
	}

}
