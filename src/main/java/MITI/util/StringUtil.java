/*
 * String joining helper.
 */
package MITI.util;

import java.util.Collection;

/**
 * String helpers.
 */
public class StringUtil {

	/**
	 * Join the items of the collection with ", "
	 */
	public static String join(Collection<?> items) {
		StringBuilder buffer = new StringBuilder();
		for (Object item : items) {
			// A separator goes before every item but the first, so an empty collection gives "".
			if (buffer.length() > 0) {
				buffer.append(", ");
			}
			buffer.append(item);
		}
		return buffer.toString();
	}
}
