/*
 * Checks that read parses the license fields, refuses bad text and keys, and falls back to this
 * machine for null input, and that version comparison follows its part rules.
 */
package MITI.license;

import static org.junit.Assert.*;

import MITI.license.mimb.MimbLicenseFile;
import MITI.messages.Licensing.LICD;
import MITI.util.VersionNumber;
import MITI.util.os.MachineInfo;

import java.util.Arrays;

import org.junit.Test;

public class LicenseFileTest {

	/**
	 * No Key element, so read accepts it and the license counts as unset.
	 */
	private static final String UNKEYED = "<License><HostId>any</HostId><Version>1.0</Version>"
			+ "<ExpirationDate>2000-01-01</ExpirationDate></License>";

	@Test
	public void unkeyedFileIsReadAndRefusedByValidate() throws Exception {
		MimbLicenseFile license = new MimbLicenseFile();
		license.read(UNKEYED);
		assertEquals("any", license.getHostId());
		assertEquals("1.0", license.getVersion());
		assertEquals("2000-01-01", license.getExpirationDate());
		assertFalse(license.isSet());
		// The message is the empty-license one even though the date is long past, so the empty
		// check comes before the expiry and host checks.
		LicensingException e = assertThrows(LicensingException.class, license::validate);
		assertEquals(LICD.ERR_EMPTY_LICENSE.getMessage(), e.getMessage());
	}

	@Test
	public void keyThatDoesNotVerifyIsRefusedByRead() {
		// a well-formed DSA signature (r=1, s=1) that no key made
		String keyed = UNKEYED.replace("</License>", "<Key>MAYCAQECAQE=</Key></License>");
		// read verifies the key at once, and the error carries the key text as given.
		LicensingException e = assertThrows(LicensingException.class, () -> new MimbLicenseFile().read(keyed));
		assertEquals(LICD.ERR_INVALID_LICENSE_KEY.getMessage("MAYCAQECAQE="), e.getMessage());
	}

	@Test
	public void textThatIsNotXmlIsRefused() {
		// Text that is not XML fails in read itself with the file error.
		LicensingException e = assertThrows(LicensingException.class, () -> new MimbLicenseFile().read("no license"));
		assertEquals(LICD.FTL_LICENSE_FILE.getMessage(), e.getMessage());
	}

	@Test
	public void defaultsAreThisMachine() throws Exception {
		MimbLicenseFile license = new MimbLicenseFile();
		license.read(null);
		assertEquals(MachineInfo.getHostId(), license.getHostId());
		// With null input the macAdress field holds a one-item list with this machine's first
		// non-virtual MAC address, or null if it has none.
		assertEquals(Arrays.asList(MachineInfo.getMacAddress()), license.macAdress);
		assertFalse(license.isSet());
		LicensingException e = assertThrows(LicensingException.class, license::validate);
		assertEquals(LICD.ERR_EMPTY_LICENSE.getMessage(), e.getMessage());
	}

	@Test
	public void versionRules() {
		VersionNumber running = VersionNumber.parse("11.2.3");
		// Only the common prefix 11.2 is compared, so the result is 0.
		assertEquals(0, running.compare(VersionNumber.parse("11.2"), false));
		// All parts count: 3 against the missing part 0 makes the running version newer.
		assertTrue(running.compare(VersionNumber.parse("11.2"), true) > 0);
		assertEquals(0, VersionNumber.parse("11.2").compare(VersionNumber.parse("11.2.0"), true));
		assertTrue(running.compare(VersionNumber.parse("11.3"), false) < 0);
		assertTrue(running.compare(VersionNumber.parse("11.1.9"), false) > 0);
		assertEquals("11.2.3", running.toString());
		// A part that is not a number makes parse return null rather than throwing.
		assertNull(VersionNumber.parse("11.x"));
		assertNull(VersionNumber.parse(null));
	}
}
