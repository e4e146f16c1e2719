/*
 * Immutable pair of non-negative integer sizes where the wide value is never smaller than the
 * narrow one, with value equality and a "WxN" text form. fromString parses that text back, accepts
 * either order by swapping so the larger number becomes wide, and maps null or empty input to 0x0.
 */
package air.de.mediacologne.geissbock.android.A01.foliomodel;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * Holds target dimensions and implements all necessary comparison methods
 */
public class TargetDimension implements Serializable
{
    
    private static final long serialVersionUID = 1L;
    /**
     * Compiled on the first fromString call and reused by later calls.
     */
    private static Pattern _dimensionParsePattern = null;
    
    public final int wideDimension;
    public final int narrowDimension;
    
    public TargetDimension(int wideDimension, int narrowDimension)
    {
        // Rejects negatives and a narrow value larger than the wide one; equal values such as 5x5
        // or 0x0 pass.
        if (wideDimension < 0 || narrowDimension < 0 || wideDimension < narrowDimension)
        {
            throw new IllegalArgumentException("Invalid target dimensions");
        }
        
        this.wideDimension = wideDimension;
        this.narrowDimension = narrowDimension;
    }
    
    
    @Override
    public boolean equals(Object other)
    {
        if (other instanceof TargetDimension)
        {
            TargetDimension dimension = (TargetDimension) other;
            return dimension == this || (wideDimension == dimension.wideDimension && narrowDimension == dimension.narrowDimension);
        }
        else
        {
            return false;
        }
    }
    
    
    @Override
    public int hashCode()
    {
        final int prime = 37;
        // Example: 1024x768 hashes to 1024*37 + 768 = 38656. Equal dimensions always give equal
        // hashes, as equals requires.
        return wideDimension * prime + narrowDimension;
    }
    
    
    @Override
    @SuppressLint("DefaultLocale")
    public String toString()
    {
        // Produces text such as "1024x768", the same form fromString splits on 'x'.
        return String.format("%dx%d", wideDimension, narrowDimension);
    }
    
    
    public static TargetDimension fromString(String dimensions)
    {
        if (_dimensionParsePattern == null)
        {
            _dimensionParsePattern = Pattern.compile("x");
        }
        
        TargetDimension targetDimension;
        
        if (dimensions == null || dimensions.isEmpty() == true)
        {
            targetDimension = new TargetDimension(0, 0);
        }
        else
        {
            // "768x1024" splits into {"768", "1024"}. "1024" or "1x2x3" give a piece count other
            // than two and are rejected. split drops trailing empty pieces, so "1024x" also fails
            // here.
            String[] dimensionArray = _dimensionParsePattern.split(dimensions);
            if (dimensionArray.length != 2)
            {
                throw new IllegalArgumentException("Parameter needs to include exactly two numbers separated by an 'x'");
            }
            
            // parseInt throws NumberFormatException, an IllegalArgumentException subclass, for
            // empty or non-numeric pieces or pieces with spaces. An example is "x768", whose first
            // piece is empty.
            int wide = Integer.parseInt(dimensionArray[0]);
            int narrow = Integer.parseInt(dimensionArray[1]);
            
            // If we got our parameters the wrong way around, swap them
            if (wide < narrow)
            {
                int temp = wide;
                wide = narrow;
                narrow = temp;
            }
            
            // After the swap, "768x1024" becomes 1024x768. Negative numbers such as "-5x3" still
            // reach the constructor's check and throw there.
            targetDimension = new TargetDimension(wide, narrow);
        }
        
        return targetDimension;
    }
    
}
