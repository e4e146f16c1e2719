package air.de.mediacologne.geissbock.android.A01.foliomodel;

/**
 * NextStateOverlayAction performs state switching to the next or previous state including behavior of reaching the end.
 */
public final class NextStateOverlayAction extends OverlayAction {
	
	public boolean isForwardDirection;
	public boolean stopAtEnd = false;
	
	/**
	 * Direction has no default and must be given here; stopAtEnd starts false and is set
	 * afterwards.
	 */
	public NextStateOverlayAction(boolean isForwardDirection) {
		this.isForwardDirection = isForwardDirection;
	}
}
