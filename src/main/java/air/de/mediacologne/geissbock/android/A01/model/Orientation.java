package air.de.mediacologne.geissbock.android.A01.model;

/**
 * The orientation of the device or of a folio rendition.
 */
public enum Orientation
{
    PORTRAIT,
    LANDSCAPE
}
