package air.de.mediacologne.geissbock.android.A01.foliomodel;

/**
 * PlaySlideshowOverlayAction instructs a MultiStateOverlay element to play automatically through its states.
 */
public final class PlaySlideshowOverlayAction extends OverlayAction {
	
	/**
	 * Times are in milliseconds: 2000 waits two seconds between states, and transitions default to
	 * 0 ms.
	 */
	public int delayInMs = 2000;
	public boolean reverseDirection = false;
	public boolean toggle = false;
	public boolean stopAtEnd = false;
	public int stateTransitionDurationInMs = 0;
}
