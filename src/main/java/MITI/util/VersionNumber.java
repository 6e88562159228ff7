/*
 * Parses dotted numeric versions into int parts and compares them part by part, either over all
 * parts or only the common prefix.
 */
package MITI.util;

/**
 * A dotted numeric version number, such as 11.2.0
 */
public class VersionNumber {

	private final String text;
	private final int[] parts;

	private VersionNumber(String text, int[] parts) {
		this.text = text;
		this.parts = parts;
	}

	/**
	 * Parse a dotted numeric version
	 * @return The version number, or null if the text is null or a part is not a number
	 */
	public static VersionNumber parse(String text) {
		if (text == null) {
			return null;
		}
		// The limit -1 keeps empty trailing parts, so "11." yields an empty part that fails
		// parseInt and gives null.
		String[] items = text.split("\\.", -1);
		int[] parts = new int[items.length];
		try {
			for (int i = 0; i < items.length; i++) {
				parts[i] = Integer.parseInt(items[i]);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return new VersionNumber(text, parts);
	}

	/**
	 * Compare this version with another one, part by part
	 * @param all If true every part counts and a missing part counts as 0,
	 *            else the comparison stops at the shorter of the two versions
	 * @return less than 0, 0 or more than 0 if this version is older, the same or newer
	 */
	public int compare(VersionNumber other, boolean all) {
		// Example: 11.2.3 against 11.2 with all false compares two parts and gives 0; with all
		// true it compares three, 3 against 0, and gives a positive result.
		int length = all ? Math.max(parts.length, other.parts.length) : Math.min(parts.length, other.parts.length);
		for (int i = 0; i < length; i++) {
			int result = Integer.compare(part(i), other.part(i));
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}

	private int part(int i) {
		// Parts past the end count as 0, so 11.2 and 11.2.0 compare as equal.
		return i < parts.length ? parts[i] : 0;
	}

	public String toString() {
		return text;
	}
}
