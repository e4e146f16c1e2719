/*
 * Swipe-event description for an overlay: two nested enums with their own text tokens pick the
 * swipe direction and the response, scroll or state change, and a flag reverses the direction.
 */
package air.de.mediacologne.geissbock.android.A01.foliomodel;

/**
 * This element represents an event to which the overlay can react.
 */
public class OverlayEvent {
	
	public static enum Type {
		VERTICAL_SWIPE("verticalSwipe"),
		HORIZONTAL_SWIPE("horizontalSwipe");
		
		private Type(String name) {
			this._name = name;
		}
		
		public String toString() {
			return _name;
		}
		
		/**
		 * Exact, case-sensitive match, so "verticalSwipe" maps to VERTICAL_SWIPE while
		 * "verticalswipe" or null throws IllegalArgumentException.
		 */
		public static Type fromString(String eventTypeString) {
			if (eventTypeString != null) {
				for (Type eventType : Type.values()) {
					if (eventTypeString.equals(eventType.toString())) {
						return eventType;
					}
				}
			}
			throw new IllegalArgumentException("Unknown container event type");
		}
		
		private String _name;
	}
	
	
	public static enum Handler {
		SCROLL("scroll"),
		CHANGE_STATE("changeState");

		private Handler(String name) {
			this._name = name;
		}
		
		public String toString() {
			return _name;
		}
		
		/**
		 * Same exact matching as Type.fromString: "changeState" gives CHANGE_STATE, while
		 * "changestate" throws.
		 */
		public static Handler fromString(String handlerString) {
			if (handlerString != null) {
				for (Handler handler : Handler.values()) {
					if (handlerString.equals(handler.toString())) {
						return handler;
					}
				}
			}
			throw new IllegalArgumentException("Unknown container event handler");
		}
		
		private String _name;
	}
	

	public Type type;
	
	public Handler handler;
	
	public boolean reverseDirection = false;
	
	
}
