/*
 * Overlay model for a panorama view with pan limits, rotation, field-of-view bounds and six assets
 * per orientation.
 */
package air.de.mediacologne.geissbock.android.A01.foliomodel;

public class PanoramaOverlay extends Overlay {
	
	public float leftLimit = 0;
	public float rightLimit = 0;
	public float rotX = 0;
	public float rotY = 0;
	public float upLimit = 0;
	public float downLimit = 0;
	public float initialFieldOfView = 55.0f;
	public float minFieldOfView = 0.0f;
	public float maxFieldOfView = 100.0f;
	public boolean useRectilinearFieldOfView = false;
	
	/**
	 * Each array starts with six null slots.
	 */
	public Asset[] portraitAssets = new Asset[6];
	public Asset[] landscapeAssets = new Asset[6];


	public PanoramaOverlay(String id) {
		super(id);
	}

}
