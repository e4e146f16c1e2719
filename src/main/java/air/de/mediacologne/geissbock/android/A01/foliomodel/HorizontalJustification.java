/*
 * Horizontal alignment values, each tied to a lowercase text token that toString returns and
 * fromString parses back.
 */
package air.de.mediacologne.geissbock.android.A01.foliomodel;

public enum HorizontalJustification {
	LEFT("left"),
	RIGHT("right"),
	CENTER("center");
	
	private HorizontalJustification(String name) {
		this._name = name;
	}
	public String toString() {
		return _name;
	}
	/**
	 * Matches case-sensitively via contentEquals, so any CharSequence works; "Left" or null ends
	 * in IllegalArgumentException rather than a default.
	 */
	public static HorizontalJustification fromString(CharSequence justificationString) {
		if (justificationString != null) {
			for (HorizontalJustification justification : HorizontalJustification.values()) {
				if (justification.toString().contentEquals(justificationString)) {
					return justification;
				}
			}
		}
		throw new IllegalArgumentException("Unknown justification value");
	}
	
	private String _name;
}
