/*
 * Mutable record for one rendition of an asset: its source URI, type and size, and flags for
 * included overlays and pagination.
 */
package air.de.mediacologne.geissbock.android.A01.foliomodel.parser;

import air.de.mediacologne.geissbock.android.A01.foliomodel.Dimension;

import android.net.Uri;

/**
 * An asset image.
 */
class AssetRendition
{
	/*
	 * Properties
	 */
	
	/**
	 * The source URI.
	 */
	public Uri source;
	
	public AssetType type;
	public Dimension size;
	public boolean includesOverlays = false;
	public boolean paginated = false;
	
}
