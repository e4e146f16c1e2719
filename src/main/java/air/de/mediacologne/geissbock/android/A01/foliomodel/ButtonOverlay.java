package air.de.mediacologne.geissbock.android.A01.foliomodel;

/**
 * Image object for simple button overlays where values for up state, down state, enabled and disabled state can be defined. 
 * Use {@link IOverlayBinding} for click actions.  
 */
public class ButtonOverlay extends BindableOverlay {
	
	// ---- State transition duration
	public int stateTransitionDuration = 500;
	
	// ---- Images
	public Asset landscapeNormalAsset;
	/**
	 * Every state asset starts null and is set individually; only landscape has a selected-state
	 * asset.
	 */
	public Asset landscapeDownAsset;
	public Asset landscapeSelectedAsset;
	public Asset landscapeDisabledAsset;
	public Asset portraitNormalAsset;
	public Asset portraitDownAsset;
	public Asset portraitDisabledAsset;
	
	public ButtonOverlay(String id) {
		super(id);
	}
}
