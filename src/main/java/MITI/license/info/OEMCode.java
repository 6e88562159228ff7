/*
 * Numeric ids of the OEM partner codes.
 */
package MITI.license.info;

/**
 * The OEM partner codes of the licensed packages.
 */
public enum OEMCode {
	NONE(0),
	OEM_PARTNER(1);

	private final int id;

	OEMCode(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
