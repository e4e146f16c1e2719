/*
 * Binding that ties an event type (click, double click, entering the view) to an action on a
 * target, implementing both the binding and the action-container marker.
 */
package air.de.mediacologne.geissbock.android.A01.foliomodel;

public class OnEventOverlayBinding implements IOverlayActionContainer, IOverlayBinding {
	
	public static enum Type {
		CLICK("click"),
		DOUBLECLICK("doubleclick"),
		ENTERVIEW("enterview");
		
		private Type(String name) {
			this._name = name;
		}
		
		public String toString() {
			return _name;
		}
		
		/**
		 * Parses ignoring case, so "Click" gives CLICK; null or unknown text throws
		 * IllegalArgumentException.
		 */
		public static Type fromString(String eventTypeString) {
			if (eventTypeString != null) {
				for (Type eventType : Type.values()) {
					if (eventTypeString.equalsIgnoreCase(eventType.toString())) {
						return eventType;
					}
				}
			}
			throw new IllegalArgumentException("Unknown event type value");
		}
		
		private String _name;
	}

	public String target;
	public Type type;
	/**
	 * Typed as the base class, so it can hold a single action or an OverlayActionGroup of several.
	 */
	public BaseOverlayAction action;
	
	public OnEventOverlayBinding(Type type) {
		this.type = type;
	}
}
