package air.de.mediacologne.geissbock.android.A01.foliomodel;

/**
 * StartOverlayAction requests the specified overlay to start and resume playback.
 */
public final class StartOverlayAction extends OverlayAction {
	
	/**
	 * Same flag name as on NextStateOverlayAction and PlaySlideshowOverlayAction, each defaulting
	 * to false.
	 */
	public boolean stopAtEnd = false;
	
}
