/*
 * Reads the manifest version of the jar that holds a class and parses it.
 */
package MITI.util;

/**
 * The version of a jar, read from its manifest.
 */
public class VersionInfo {

	private final String version;

	private VersionInfo(String version) {
		this.version = version;
	}

	/**
	 * Read the Implementation-Version from the manifest of the jar that holds the given class
	 */
	public static VersionInfo loadMitiJar(Class<?> cls) {
		// getImplementationVersion is null when the manifest has no such entry, and
		// getVersionNumber then returns null.
		return new VersionInfo(cls.getPackage().getImplementationVersion());
	}

	/**
	 * @return The version number, or null if there is none
	 */
	public VersionNumber getVersionNumber() {
		return VersionNumber.parse(version);
	}
}
