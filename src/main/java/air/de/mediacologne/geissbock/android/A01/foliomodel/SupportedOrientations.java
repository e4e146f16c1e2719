package air.de.mediacologne.geissbock.android.A01.foliomodel;

public enum SupportedOrientations {
	NONE("never"),
	BOTH("always"), 
	LANDSCAPE_ONLY("landscape"),
	PORTRAIT_ONLY("portrait");
		
	private SupportedOrientations(String name) {
		this._name = name;
	}
	
	public String toString() {
		return _name;
	}
	
	/**
	 * Matches the string names, ignoring case, not the constant names. "always" parses to BOTH,
	 * but "BOTH" throws IllegalArgumentException.
	 */
	public static SupportedOrientations fromString(String orientationString) {
		if (orientationString != null) {
			for (SupportedOrientations orientation : SupportedOrientations.values()) {
				if (orientationString.equalsIgnoreCase(orientation.toString())) {
					return orientation;
				}
			}
		}
		throw new IllegalArgumentException("Unknown orientation");
	}

	/**
	 * Determines the lowest common supported orientation setting.
	 * @param orientation1
	 * @param orientation2
	 * @return  a lower or equal supported orientation to <code>orientation1</code> and <code>orientation2</code>.
	 */
	public static SupportedOrientations lowestCommonSupportedOrientation(SupportedOrientations orientation1, SupportedOrientations orientation2) {
		// Acts as an intersection, with null treated as NONE. BOTH with LANDSCAPE_ONLY gives
		// LANDSCAPE_ONLY; LANDSCAPE_ONLY with PORTRAIT_ONLY gives NONE. Swapping the arguments
		// never changes the result.
		SupportedOrientations lowestSupportedOrientation;

		// "NONE" takes precedence
		if (orientation1 == null || orientation1 == NONE || orientation2 == null || orientation2 == NONE) {
			lowestSupportedOrientation = NONE;
		}
		// "BOTH" yields the other orientation
		else if (orientation1 == BOTH) {
			lowestSupportedOrientation = orientation2;
		}
		else if (orientation2 == BOTH) {
			lowestSupportedOrientation = orientation1;
		}
		// everything else - differing orientations yield NONE
		else if (orientation1 == orientation2) {
			lowestSupportedOrientation = orientation1;
		}
		else {
			lowestSupportedOrientation = NONE;
		}
		
		return lowestSupportedOrientation;
	}
	
	private String _name;
}
