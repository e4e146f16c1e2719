/*
 * Overlay model for a pannable image, with an asset and starting viewport rectangle per
 * orientation and an anchor point defaulting to (0.5, 0.5).
 */
package air.de.mediacologne.geissbock.android.A01.foliomodel;

import android.graphics.PointF;
import android.graphics.Rect;

public class ImagePanOverlay extends Overlay {
	
	public Asset landscapeAsset;
	public Asset portraitAsset;
	public PointF anchorPoint = new PointF(0.5f, 0.5f);
	public Rect landscapeInitialViewport;
	public Rect portraitInitialViewport;
	
	public ImagePanOverlay(String id) {
		super(id);
	}
}
