/*
 * Asset for HTML content; adds nothing to the base URI and size.
 */
package air.de.mediacologne.geissbock.android.A01.foliomodel;

import android.net.Uri;

public class HtmlAsset extends Asset {
	
	public HtmlAsset(Uri uri, Dimension size) {
		super(uri, size);
	}
}
