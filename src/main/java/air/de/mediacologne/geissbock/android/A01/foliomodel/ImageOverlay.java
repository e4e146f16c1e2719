/*
 * Overlay model for a still image with per-orientation assets, scaling and alignment, plus
 * optional PDF thumbnails.
 */
package air.de.mediacologne.geissbock.android.A01.foliomodel;

public class ImageOverlay extends Overlay {
	
	public Asset landscapeAsset;
	public Asset portraitAsset;
	public int backgroundColor = 0;
	public ScalingBehavior scalingBehavior = ScalingBehavior.NONE;
	public VerticalJustification verticalJustification = VerticalJustification.CENTER;
	public HorizontalJustification horizontalJustification = HorizontalJustification.CENTER;
	
	public Asset landscapePdfThumbnail;
	public Asset portraitPdfThumbnail;
	/**
	 * 0xFFFFFFFF is opaque white as an ARGB color, whereas backgroundColor's default of 0 is fully
	 * transparent.
	 */
	public int pdfBackgroundColor = 0xFFFFFFFF;
	
	public ImageOverlay(String id) {
		super(id);
	}
}
