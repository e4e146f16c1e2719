package air.de.mediacologne.geissbock.android.A01.foliomodel;

/**
 * ChangeStateOverlayAction request the specified MultiStateOverlay to switch to the provided state.
 */
public final class ChangeStateOverlayAction extends OverlayAction {
	
	/**
	 * Holds the id of the state to switch to; it starts null.
	 */
	public String state;
	
}
