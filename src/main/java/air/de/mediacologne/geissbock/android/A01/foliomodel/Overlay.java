package air.de.mediacologne.geissbock.android.A01.foliomodel;

import android.graphics.Rect;

public abstract class Overlay {
	
	public String id;
	
	public String contentDescriptionForAutomation;
	
	/**
	 * Explicit overlay bounds in portrait mode
	 */
	public Rect portraitBounds;

	/**
	 * Explicit overlay bounds in landscape mode
	 */
	public Rect landscapeBounds;
	

	/**
	 * Only the id is set; the automation description and both bounds stay null until assigned.
	 */
	protected Overlay(String id) {
		this.id = id;
	}
}
