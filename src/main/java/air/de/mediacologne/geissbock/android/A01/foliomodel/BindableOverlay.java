package air.de.mediacologne.geissbock.android.A01.foliomodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for overlay types which can be bound to some event handler. 
 */
public abstract class BindableOverlay extends Overlay {
	
	/**
	 * The reference is final, so bindings are added to this list rather than replacing it.
	 */
	public final List<IOverlayBinding> bindings = new ArrayList<IOverlayBinding>();
	
	public BindableOverlay(String id) {
		super(id);
	}
}
