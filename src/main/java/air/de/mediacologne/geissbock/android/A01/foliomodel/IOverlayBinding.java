/*
 * Marker type for overlay bindings; MatchOverlayBinding and OnEventOverlayBinding implement it,
 * and BindableOverlay lists them.
 */
package air.de.mediacologne.geissbock.android.A01.foliomodel;

public interface IOverlayBinding {
	// No content
}
