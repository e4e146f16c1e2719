package air.de.mediacologne.geissbock.android.A01.foliomodel;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a single tile of a tiled image.
 */
public class Tile
{
	/**
	 * The logical tile index.
	 */
	public final int index;
	
	/**
	 * The full-screen content asset for this tile.
	 */
	public final Asset content;
	
	/**
	 * The tile bounds on the full-size image canvas.
	 */
	public final Rect bounds;
	
	/**
	 * The browse mode thumbnail for this tile.
	 */
	public final Asset browseThumbnail;
	
	/**
	 * The scrubber thumbnail for this tile.
	 */
	public final Asset scrubberThumbnail;
	
	/**
	 * Tile-specific overlays
	 */
	public final List<Overlay> overlays = new ArrayList<Overlay>();


	/**
	 * Constructor.
	 */
	public Tile(int index, Asset content, Rect bounds, Asset browseThumbnail, Asset scrubberThumbnail)
	{
		// Values are stored as given, with no null checks, and the Rect is kept by reference. The
		// overlays list starts empty and callers fill it after construction.
		this.index = index;
		this.content = content;
		this.bounds = bounds;
		this.browseThumbnail = browseThumbnail;
		this.scrubberThumbnail = scrubberThumbnail;
	}
	

}
