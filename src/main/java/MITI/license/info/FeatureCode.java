/*
 * Feature ids that licenses carry, with a lookup that never returns null.
 */
package MITI.license.info;

/**
 * The codes of the licensed features (extra tools). The name is written into license files.
 */
public enum FeatureCode {
	INVALID(0),
	HIGH_AVAILABILITY(1);

	private final int id;

	FeatureCode(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * Get the feature code with the given id, or INVALID for an unknown id
	 */
	public static FeatureCode get(int id) {
		// Linear search over all constants; an unknown id such as 99 yields INVALID.
		for (FeatureCode code : values()) {
			if (code.id == id) {
				return code;
			}
		}
		return INVALID;
	}
}
