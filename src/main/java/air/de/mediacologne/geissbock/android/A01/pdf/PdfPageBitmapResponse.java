/*
 * Result holder for one page render: status code, page number, rendered bitmap and crop box, with
 * -1 and null marking unset fields.
 */
package air.de.mediacologne.geissbock.android.A01.pdf;

import air.de.mediacologne.geissbock.android.A01.image.RefCountedPdfBitmap;

import android.graphics.Rect;

public class PdfPageBitmapResponse
{
	public int status = -1;
	public int pageNum = -1;
	public RefCountedPdfBitmap refPdfBitmap = null;
	public Rect cropBox = null;
}
