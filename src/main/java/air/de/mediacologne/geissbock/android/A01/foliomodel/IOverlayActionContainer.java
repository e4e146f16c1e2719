package air.de.mediacologne.geissbock.android.A01.foliomodel;

/**
 * Marker interface for types which contain an action.
 */
public interface IOverlayActionContainer {
	// No content
}
