/*
 * Mutable bundle describing one page render. It names the file and page, the zoom, the page's
 * declared size, and srcRect, the region of the zoomed page to draw.
 */
package air.de.mediacologne.geissbock.android.A01.pdf;

import air.de.mediacologne.geissbock.android.A01.foliomodel.Dimension;
import air.de.mediacologne.geissbock.android.A01.foliomodel.HorizontalJustification;
import air.de.mediacologne.geissbock.android.A01.foliomodel.ScalingBehavior;
import air.de.mediacologne.geissbock.android.A01.foliomodel.VerticalJustification;

import android.graphics.Rect;

public class PdfPageBitmapRequest
{
	public String filePath = null;
	/**
	 * -1 means no page has been set.
	 */
	public int pageNum = -1;
	public double zoomLevel = 1.0f;
	public double anchorZoomLevel = 1.0f;
	/**
	 * In pixels of the page scaled by zoomLevel. MuPdfDocument sizes its bitmap from this
	 * rectangle's width and height.
	 */
	public Rect srcRect = null;
	public Dimension declaredSize = null;
	public Dimension windowSize = null;
	public Rect viewportRect = null;
	public boolean isOverlay = false;
	public ScalingBehavior scalingBehavior = null;
	public HorizontalJustification horizontalJustification = HorizontalJustification.LEFT;
	public VerticalJustification verticalJustification = VerticalJustification.TOP;
}
