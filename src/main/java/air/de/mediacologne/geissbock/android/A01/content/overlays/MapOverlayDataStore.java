package air.de.mediacologne.geissbock.android.A01.content.overlays;

import air.de.mediacologne.geissbock.android.A01.foliomodel.Overlay;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each overlay's data in memory for as long as the store lives, e.g. for the children of a
 * scrollable frame, which has no store of the folio view's.
 */
public class MapOverlayDataStore implements IOverlayDataStore {

	private final Map<Overlay, Object> _data = new HashMap<Overlay, Object>();

	@Override
	public Object retrieveDataForOverlay(Overlay o) {
		return _data.get(o);
	}

	@Override
	public void storeDataForOverlay(Overlay o, Object data) {
		_data.put(o, data);
	}
}
