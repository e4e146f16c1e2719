package air.de.mediacologne.geissbock.android.A01.foliomodel;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * A ScrollableFrameOverlay is a rectangular area whose content may be larger than the area itself,
 * in which case scrolling is required in order to see all child overlays.
 */
public class ScrollableFrameOverlay extends BindableOverlay {
	
	public boolean showScrollIndicators = true;
	public boolean allowVerticalScroll = false;
	public boolean allowHorizontalScroll = false;
	
	/** The scrollable region of this overlay in portrait orientation. */
	public Rect portraitScrollableBounds = null;

	/** The scrollable region of this overlay in landscape orientation. */
	public Rect landscapeScrollableBounds = null;
	
	/** Overlays displayed in portrait orientation */
	public final List<Overlay> portraitChildren = new ArrayList<Overlay>();

	/** Overlays displayed in landscape orientation */
	public final List<Overlay> landscapeChildren = new ArrayList<Overlay>();

	/**
	 * These three-dimensional grids start null and are not filled by this class. Nothing here
	 * keeps them in step with the child lists.
	 */
	public Overlay[][][] portraitOverlayChunkGrid;
	
	public Overlay[][][] landscapeOverlayChunkGrid;
	
	public ScrollableFrameOverlay(String id) {
		super(id);
	}
}
