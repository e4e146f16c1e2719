package air.de.mediacologne.geissbock.android.A01.foliomodel;

import android.net.Uri;

/**
 * Represents an overlay which links to an URI.
 */
public class HyperlinkOverlay extends Overlay {
	
	/**
	 * Specifies the linked resource.
	 */
	public Uri uri;
	
	/**
	 * Describes the link target.
	 */
	public String uriDescription;
	
	/**
	 * If <code>true</code>, confirmation is requested before navigating.
	 */
	public boolean requestNavigationConfirmation = false;
	
	/**
	 * If <code>true</code>, the target is opened within the application.
	 */
	public boolean openInApplication = false;
	
	/**
	 * The image that is shown in the up state of this overlay.
	 */
	public Uri upStateAssetUri;
	
	/**
	 * The image that is shown in the down state of this overlay.
	 */
	public Uri downStateAssetUri;
	
	/**
	 * Only the id is set here. uri and both state image URIs stay null, and both flags stay false,
	 * until assigned.
	 */
	public HyperlinkOverlay(String id) {
		super(id);
	}
}
