package air.de.mediacologne.geissbock.android.A01.foliomodel;

/** 
 * SetPropertyOverlayAction sets a propertyName to a new propertyValue on the specified overlay.
 */
public final class SetPropertyOverlayAction extends OverlayAction {
	
	/**
	 * Name and value are unparsed strings, and both start null.
	 */
	public String propertyName;
	public String propertyValue;
	
}
