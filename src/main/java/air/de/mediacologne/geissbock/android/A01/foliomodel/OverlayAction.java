package air.de.mediacologne.geissbock.android.A01.foliomodel;

/**
 * Base class for actions which are performed on a target overlay.
 */
public abstract class OverlayAction extends BaseOverlayAction {
	
	/**
	 * Specifies the id of the overlay on which the action is to be performed.
	 */
	public String target;
	
}
