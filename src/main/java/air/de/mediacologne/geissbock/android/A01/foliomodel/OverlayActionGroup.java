package air.de.mediacologne.geissbock.android.A01.foliomodel;

import java.util.List;

/**
 * An action group holds actions which are executed one after another or in parallel.
 */
public class OverlayActionGroup extends BaseOverlayAction implements IOverlayActionContainer {
	
	/**
	 * Action group behavior types.
	 */
	public static enum Type {
		SEQUENCE("sequence"),
		PARALLEL("parallel");

		private Type(String name) {
			this._name = name;
		}
		
		public String toString() {
			return _name;
		}
		
		/**
		 * Unlike the event-binding parser, this match is case-sensitive. Null or unknown text
		 * throws IllegalArgumentException.
		 */
		public static Type fromString(String groupTypeString) {
			if (groupTypeString != null) {
				for (Type actionGroupType : Type.values()) {
					if (groupTypeString.equals(actionGroupType.toString())) {
						return actionGroupType;
					}
				}
			}
			throw new IllegalArgumentException("Unknown group type");
		}
		
		private String _name;
	}

	/** Actions of this group */
	public List<BaseOverlayAction> actions;
	
	/** Action group behavior */
	public Type type;


	/**
	 * actions starts null, so a list must be assigned before it is iterated.
	 */
	public OverlayActionGroup(Type type) {
		this.type = type;
	}
}
