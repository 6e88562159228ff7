/*
 * Command-line tool that reads a license text, or this machine's defaults when no path is given,
 * prints it, validates it, then reports details for the chosen kind. For "mimb" each named bridge
 * is checked in both directions; for "mm" the bridge sets, user counts, OEM code and the high
 * availability feature are printed. Every check goes through outcome, so a LicensingException
 * becomes its message and the checks after it still run.
 */
import MITI.license.LicenseFile;
import MITI.license.LicensingException;
import MITI.license.info.FeatureCode;
import MITI.license.mimb.MimbLicenseFile;
import MITI.license.mm.MmLicenseFile;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reads a license file (or this machine's defaults), prints it and validates it.
 * Usage: ShowLicense mimb|mm [license-file] [bridge...]
 */
public class ShowLicense {

	public static void main(String[] args) throws Exception {
		// args[0] is required; any value other than "mimb" selects the mm kind.
		boolean mimb = args[0].equals("mimb");
		LicenseFile license = mimb ? new MimbLicenseFile() : new MmLicenseFile();
		try {
			// With no path, null is passed, and read then fills the license with this machine's
			// host name and first MAC address and no key.
			license.read(args.length > 1 ? Files.readString(Paths.get(args[1])) : null);
		} catch (LicensingException e) {
			System.out.println("read: " + e.getMessage());
			// A failed read leaves nothing to print or validate, so the tool stops here.
			return;
		}
		System.out.println(license.getText());
		System.out.println("validate: " + outcome(license::validate));
		if (mimb) {
			// Bridge ids start at args[2], so a license path must be given whenever bridges are
			// named.
			for (int i = 2; i < args.length; i++) {
				String bridge = args[i];
				// Each bridge is checked twice: with false for the import direction and true for
				// the export direction.
				System.out.println("import " + bridge + ": " + outcome(() -> ((MimbLicenseFile) license).checkBridge(bridge, false)));
				System.out.println("export " + bridge + ": " + outcome(() -> ((MimbLicenseFile) license).checkBridge(bridge, true)));
			}
		} else {
			MmLicenseFile mm = (MmLicenseFile) license;
			System.out.println("import bridges: " + mm.getBridges(false));
			System.out.println("export bridges: " + mm.getBridges(true));
			System.out.println("concurrent consumers: " + mm.getConcurrentConsumers());
			System.out.println("concurrent producers: " + mm.getConcurrentProducers());
			System.out.println("concurrent users: " + mm.getConcurrentUsers());
			System.out.println("named users: " + mm.getNamedUsers());
			System.out.println("OEM code: " + mm.getOEMCode());
			System.out.println("high availability: " + mm.hasFeature(FeatureCode.HIGH_AVAILABILITY.getId()));
		}
	}

	/**
	 * Lets method references that throw LicensingException, such as license::validate, be passed
	 * to outcome.
	 */
	interface Check {
		void run() throws LicensingException;
	}

	/**
	 * Returns "OK" when the check returns normally, else the exception's message.
	 */
	private static String outcome(Check check) {
		try {
			check.run();
			return "OK";
		} catch (LicensingException e) {
			return e.getMessage();
		}
	}
}
