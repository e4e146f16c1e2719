/*
 * Lets an overlay expose the tracker that sends its analytics events.
 */
package air.de.mediacologne.geissbock.android.A01.analytics.overlays;

public interface ITrackableOverlay {
	OverlayTracker getTracker();
}
