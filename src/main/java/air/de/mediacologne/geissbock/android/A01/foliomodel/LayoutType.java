/*
 * Layout directions, each tied to a lowercase text token.
 */
package air.de.mediacologne.geissbock.android.A01.foliomodel;

public enum LayoutType {
	VERTICAL("vertical"),
	HORIZONTAL("horizontal");
	
	private LayoutType(String name) {
		this._name = name;
	}
	
	public String toString() {
		return _name;
	}
	
	/**
	 * Matches ignoring case, so "Vertical" also maps to VERTICAL; null or unknown text throws
	 * IllegalArgumentException.
	 */
	public static LayoutType fromString(String layoutString) {
		if (layoutString != null) {
			for (LayoutType layout : LayoutType.values()) {
				if (layoutString.equalsIgnoreCase(layout.toString())) {
					return layout;
				}
			}
		}
		throw new IllegalArgumentException("Unknown layout");
	}

	private String _name;
}
