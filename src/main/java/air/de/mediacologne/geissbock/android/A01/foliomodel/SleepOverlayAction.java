package air.de.mediacologne.geissbock.android.A01.foliomodel;

/**
 * SleepOverlayAction waits for the specified time.
 */
public final class SleepOverlayAction extends OverlayAction {
	
	/**
	 * Duration in milliseconds; it stays 0 unless assigned.
	 */
	public int timeInMs = 0;
	
}
