/*
 * Interface for saving and later retrieving an arbitrary data object for each overlay.
 */
package air.de.mediacologne.geissbock.android.A01.content.overlays;

import air.de.mediacologne.geissbock.android.A01.foliomodel.Overlay;

public interface IOverlayDataStore {

	public Object retrieveDataForOverlay(Overlay o);
	public void storeDataForOverlay(Overlay o, Object data);
}
