package air.de.mediacologne.geissbock.android.A01.foliomodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A MultiStateOverlay is a container overlay which defines several states. Each state holds the child
 * overlays that should be displayed while it is active.
 */
public class MultiStateOverlay extends BindableOverlay {
	
	/**
	 * A single state of a MultiStateOverlay.
	 */
	public static class State {
		
		/**
		 * Each State keeps a back-reference to its parent, so it should be created with the
		 * overlay whose states map will hold it.
		 */
		public final MultiStateOverlay parent;
		
		public final String id;
		
		/** Overlays displayed in portrait orientation */
		public final List<Overlay> portraitChildren;
		
		/** Overlays displayed in landscape orientation */
		public final List<Overlay> landscapeChildren;
		
		public State(String id, MultiStateOverlay parent) {
			this.id = id;
			this.parent = parent;
			this.portraitChildren = new ArrayList<Overlay>();
			this.landscapeChildren = new ArrayList<Overlay>();
		}
		
		/** Returns the ID */
		@Override
		public String toString() {
			return this.id;
		}
	}
	
	public enum SwipeBehavior {
		NONE,
		VERTICAL,
		VERTICAL_REVERSE,
		HORIZONTAL,
		HORIZONTAL_REVERSE
	}
	
	
	public SwipeBehavior swipeBehavior = SwipeBehavior.NONE;
	public boolean hiddenUntilTriggered = false;
	public boolean circularViewEnabled = false;
	public int stateTransitionDuration = 500;
	
	/**
	 * The state that is set up as active/displayed state initially.
	 */
	public State defaultState;
	
	/**
	 * Keyed by state id and kept in insertion order. Putting an existing id again replaces that
	 * State but keeps its original position.
	 */
	public final Map<String, State> states = new LinkedHashMap<String, State>();
	
	public MultiStateOverlay(String id) {
		super(id);
	}
}
