/*
 * Asset pointing at one page of a PDF, selected by a page index that defaults to 0.
 */
package air.de.mediacologne.geissbock.android.A01.foliomodel;

import android.net.Uri;

public class PdfAsset extends Asset {
	
	public int pageIndex = 0;

	public PdfAsset(Uri uri, int pageIndex, Dimension size) {
		super(uri, size);
		this.pageIndex = pageIndex;
	}
}
