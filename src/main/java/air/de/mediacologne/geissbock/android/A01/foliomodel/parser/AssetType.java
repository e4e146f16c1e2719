package air.de.mediacologne.geissbock.android.A01.foliomodel.parser;

/**
 * The Asset types in ContentStack JSON
 * 
 * @see ContentStack
 */
enum AssetType
{
	RASTER("raster"),
	PDF("pdf"),
	/**
	 * The HTML key is "web", not "html".
	 */
	HTML("web");


	/*
	 * Class fields
	 */
	
	private String _name;


	/*
	 * Constructor
	 */
	
	AssetType(String key)
	{
		_name = key;
	}
	
	
	/*
	 * Overrides
	 */

	@Override
	public String toString()
	{
		return _name;
	}
	
	
	/*
	 * Static methods
	 */
	
	static AssetType fromString(String str)
	{
		for (AssetType s : AssetType.values())
		{
			// Case-insensitive, so "WEB" yields HTML. A null argument fails with
			// NullPointerException before any comparison.
			if (str.equalsIgnoreCase(s.toString()) == true)
			{
				return s;
			}
		}

		throw new IllegalArgumentException("Unknown asset type");
	}
	
}
