package air.de.mediacologne.geissbock.android.A01.foliomodel;

/**
 * Base class for various action types.
 */
public abstract class BaseOverlayAction {
	
	/**
	 * Number of loops.
	 */
	public int loopCount = 1;
}
