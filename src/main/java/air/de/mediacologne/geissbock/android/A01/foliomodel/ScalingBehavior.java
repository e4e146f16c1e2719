/*
 * Image scaling modes, each tied to a lowercase text token that toString returns and fromString
 * parses back.
 */
package air.de.mediacologne.geissbock.android.A01.foliomodel;

public enum ScalingBehavior {
	ISOMORPHIC("isomorphic"),
	ANISOMORPHIC("anisomorphic"),
	NONE("none");
	
	private ScalingBehavior(String name) {
		this._name = name;
	}
	
	public String toString() {
		return _name;
	}
	
	/**
	 * Exact, case-sensitive match through contentEquals accepts any CharSequence; "None" or null
	 * throws IllegalArgumentException instead of falling back to NONE.
	 */
	public static ScalingBehavior fromString(CharSequence scalingBehaviorString) {
		if (scalingBehaviorString != null) {
			for (ScalingBehavior scalingBehavior : ScalingBehavior.values()) {
				if (scalingBehavior.toString().contentEquals(scalingBehaviorString)) {
					return scalingBehavior;
				}
			}
		}
		throw new IllegalArgumentException("Unknown scaling behavior");
	}
	
	private String _name;
}
