/*
 * Three vertical justification values, each paired with a lowercase text key that toString returns
 * and fromString matches.
 */
package air.de.mediacologne.geissbock.android.A01.foliomodel;

/**
 * The vertical justification for text contained in an overlay.
 */
public enum VerticalJustification
{
    TOP("top"),
    BOTTOM("bottom"),
    CENTER("center");
    
    
    private String _name;
    
    
    private VerticalJustification(String name)
    {
        _name = name;
    }
    
    
    /* (non-Javadoc)
     * @see java.lang.Enum#toString()
     */
    @Override
    public String toString()
    {
        return _name;
    }
    
    
    /**
     * Compares case-sensitively via contentEquals, so any CharSequence works but "Top" does not
     * match. Null and unknown text both throw IllegalArgumentException rather than returning null.
     */
    public static VerticalJustification fromString(CharSequence text)
    {
        if (text != null)
        {
            for (VerticalJustification type : VerticalJustification.values())
            {
                if (type.toString().contentEquals(text))
                {
                    return type;
                }
            }
        }
        throw new IllegalArgumentException("Unknown justification value");
    }
    
}
