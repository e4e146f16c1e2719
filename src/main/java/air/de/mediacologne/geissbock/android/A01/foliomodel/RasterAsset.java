/*
 * Asset for raster image content; adds nothing to the base URI and size.
 */
package air.de.mediacologne.geissbock.android.A01.foliomodel;

import android.net.Uri;

public class RasterAsset extends Asset {
	
	public RasterAsset(Uri uri, Dimension size) {
		super(uri, size);
	}
}
