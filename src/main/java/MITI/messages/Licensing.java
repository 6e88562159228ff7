/*
 * Message texts for licensing errors, filled in with java.text.MessageFormat. Each constant fixes
 * how many arguments its text needs.
 */
package MITI.messages;

import java.text.MessageFormat;

/**
 * The licensing messages. Each text takes the arguments that its callers pass as {0}, {1}...
 */
public class Licensing {

	public enum LICD {
		ERR_EMPTY_LICENSE("The license is empty: it has no key."),
		ERR_INVALID_HOST("The license is not valid for this host: it is licensed for {0}."),
		ERR_INVALID_LICENSE("The license is invalid: its version or the running version cannot be read."),
		ERR_INVALID_VERSION("The license is for version {0}, but version {1} is running."),
		ERR_EXPIRED_LICENSE("The license expired on {0}."),
		FTL_LICENSE_FILE("The license file or the public key cannot be read."),
		ERR_INVALID_LICENSE_KEY("The license key {0} does not match the license."),
		ERR_IMPORT_BRIDGE_NOT_LICENSED("The import bridge {0} is not licensed."),
		ERR_EXPORT_BRIDGE_NOT_LICENSED("The export bridge {0} is not licensed."),
		ERR_INVALID_USERS("The user count {0} has an invalid value: {1}."),
		ERR_HIGH_AVAILIBILITY("The license lists several MAC addresses without the high availability feature.");

		private final String text;

		LICD(String text) {
			this.text = text;
		}

		/**
		 * Get the message text with the given arguments put in its place holders
		 */
		public String getMessage(String... args) {
			// The varargs array is cast so its items become separate arguments. For example,
			// ERR_INVALID_USERS with ("NamedUsers", "ten") gives "The user count NamedUsers has an
			// invalid value: ten.", and a place holder with no matching argument stays as "{0}".
			return MessageFormat.format(text, (Object[]) args);
		}
	}
}
