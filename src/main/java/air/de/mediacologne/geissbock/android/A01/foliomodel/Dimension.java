package air.de.mediacologne.geissbock.android.A01.foliomodel;

import java.io.Serializable;

/**
 * A width and a height in pixels. A dimension with no area is null.
 */
public class Dimension implements Serializable
{
    private static final long serialVersionUID = 1L;

    public final int width;
    public final int height;

    public Dimension(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    /**
     * @return true if either side is zero or less, so the dimension covers nothing.
     */
    public boolean isNull()
    {
        return width <= 0 || height <= 0;
    }

    @Override
    public boolean equals(Object other)
    {
        if (other instanceof Dimension)
        {
            Dimension dimension = (Dimension) other;
            return width == dimension.width && height == dimension.height;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return 31 * width + height;
    }

    @Override
    public String toString()
    {
        return width + "x" + height;
    }
}
