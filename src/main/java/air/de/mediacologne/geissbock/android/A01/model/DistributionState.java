/*
 * Three distribution states, each paired with a lower-case name that toString returns. fromString
 * matches a name case-insensitively and throws IllegalArgumentException for null or unknown input.
 */
package air.de.mediacologne.geissbock.android.A01.model;

public enum DistributionState {
	DISABLED("disabled"),
	TEST("test"),
	PRODUCTION("production");

	private String _name;

	DistributionState(String name) {
		_name = name;
	}

	@Override
	public String toString() {
		return _name;
	}

	public static DistributionState fromString(String name) {
		if (name != null) {
			for (DistributionState state : DistributionState.values()) {
				if (name.equalsIgnoreCase(state.toString())) {
					return state;
				}
			}
		}
		throw new IllegalArgumentException("Unknown state");
	}
}
