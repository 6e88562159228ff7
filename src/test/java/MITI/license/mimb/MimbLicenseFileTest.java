/*
 * Checks how a mimb license reads tools and bridge lists, writes them back, and checks bridges per
 * direction, including the ANY wildcard.
 */
package MITI.license.mimb;

import static org.junit.Assert.*;

import MITI.license.LicensingException;
import MITI.license.info.FeatureCode;
import MITI.messages.Licensing.LICD;

import org.junit.Test;

public class MimbLicenseFileTest {

	/**
	 * Wraps the fragment in a License element; with no key, read does not verify a signature.
	 */
	private static MimbLicenseFile read(String features) throws LicensingException {
		MimbLicenseFile license = new MimbLicenseFile();
		license.read("<License>" + features + "</License>");
		return license;
	}

	@Test
	public void listsAreWrittenBackSortedAndUnknownToolsAreInvalid() throws Exception {
		// Holds an unknown tool id, a non-numeric one and a repeated bridge.
		MimbLicenseFile license = read("<ExtraTools><Tool Id='1' /><Tool Id='99' /><Tool Id='x' /></ExtraTools>"
				+ "<ImportBridges><Bridge Id='B' /><Bridge Id='A' /><Bridge Id='B' /></ImportBridges>"
				+ "<ExportBridges><Bridge Id='C' /></ExportBridges>");
		// Both 99 and 'x' become INVALID, which counts as a held feature.
		assertTrue(license.hasFeature(FeatureCode.INVALID));
		assertTrue(license.hasFeature(FeatureCode.HIGH_AVAILABILITY));
		// The text written back uses CRLF, four-space indents and single-quoted attributes; tools
		// are ordered by id with names added, and bridges are sorted with the duplicate B dropped.
		assertEquals(String.join("\r\n",
				"<?xml version='1.0' encoding='UTF-8' standalone='no' ?>",
				"<License>",
				"    <ExtraTools>",
				"        <Tool Id='0' Name='INVALID' />",
				"        <Tool Id='1' Name='HIGH_AVAILABILITY' />",
				"    </ExtraTools>",
				"    <ImportBridges>",
				"        <Bridge Id='A' />",
				"        <Bridge Id='B' />",
				"    </ImportBridges>",
				"    <ExportBridges>",
				"        <Bridge Id='C' />",
				"    </ExportBridges>",
				"</License>"), license.getText());
	}

	@Test
	public void checkBridge() throws Exception {
		MimbLicenseFile license = read("<ImportBridges><Bridge Id='A' /></ImportBridges>"
				+ "<ExportBridges><Bridge Id='C' /></ExportBridges>");
		// Licensed bridges pass without throwing.
		license.checkBridge("A", false);
		license.checkBridge("C", true);
		// A bridge licensed only for import is refused for export, and the message names the
		// export direction.
		LicensingException e = assertThrows(LicensingException.class, () -> license.checkBridge("A", true));
		assertEquals(LICD.ERR_EXPORT_BRIDGE_NOT_LICENSED.getMessage("A"), e.getMessage());
		e = assertThrows(LicensingException.class, () -> license.checkBridge("Z", false));
		assertEquals(LICD.ERR_IMPORT_BRIDGE_NOT_LICENSED.getMessage("Z"), e.getMessage());

		// ANY in the export list allows every export bridge but gives no import bridges.
		MimbLicenseFile any = read("<ExportBridges><Bridge Id='ANY' /></ExportBridges>");
		any.checkBridge("Z", true);
		e = assertThrows(LicensingException.class, () -> any.checkBridge("Z", false));
		assertEquals(LICD.ERR_IMPORT_BRIDGE_NOT_LICENSED.getMessage("Z"), e.getMessage());
	}
}
