package air.de.mediacologne.geissbock.android.A01.folioview.gesture;

/**
 * Lets visibility for interaction differ from on-screen visibility.
 */
public interface VisibilityOverrider {

    /**
     * Whether the thing is currently visible from an acting perspective
     * @return true if acting visible
     */
	public boolean actingVisible();
}
