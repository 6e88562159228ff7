/*
 * Fixed catalog of software packages, looked up by id. Package 1 carries the high availability
 * feature, package 2 names the CSV bridges in both directions and package 3 sets the OEM partner
 * code.
 */
package MITI.license.mm;

import MITI.license.info.FeatureCode;
import MITI.license.info.OEMCode;
import MITI.messages.MIRBridgeConstants.MBLST;

/**
 * The catalog of software packages.
 */
public class LicensePackages {

    /**
     * One shared empty array for every package that names no bridges in a direction.
     */
    private static final String[] NO_BRIDGES = new String[0];

    private static final LicensePackage[] PACKAGES = {
        new LicensePackage(1, "High Availability", new LicenseFeature[] { new LicenseFeature(FeatureCode.HIGH_AVAILABILITY) },
                NO_BRIDGES, NO_BRIDGES, OEMCode.NONE),
        new LicensePackage(2, "CSV Bridges", new LicenseFeature[0],
                new String[] { MBLST.CSV_FILE_IMPORT.getBridge_Id() }, new String[] { MBLST.CSV_FILE_EXPORT.getBridge_Id() }, OEMCode.NONE),
        new LicensePackage(3, "OEM Partner", new LicenseFeature[0], NO_BRIDGES, NO_BRIDGES, OEMCode.OEM_PARTNER),
    };

    /**
     * Get the package with the given id, or null for an unknown id
     */
    public static LicensePackage get(int id) {
        // Linear search; an unknown id such as 42 gives null, which callers must handle.
        for (LicensePackage pack : PACKAGES) {
            if (pack.getId() == id) {
                return pack;
            }
        }
        return null;
    }
}
