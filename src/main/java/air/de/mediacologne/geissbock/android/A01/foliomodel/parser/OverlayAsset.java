/*
 * Mutable record for one overlay asset, flagged by orientation; its type stays RASTER unless
 * assigned.
 */
package air.de.mediacologne.geissbock.android.A01.foliomodel.parser;

import air.de.mediacologne.geissbock.android.A01.foliomodel.Dimension;

class OverlayAsset
{
    public String id;
    public String source;
    public boolean isLandscape;
    public Dimension size;
    public String tag;
    public AssetType type = AssetType.RASTER;
}
