/*
 * Catalog entry for a software package, answering per direction whether it names bridges and which
 * ones. The arrays are stored as given, so getFeatures returns the same array the package holds.
 */
package MITI.license.mm;

import MITI.license.info.OEMCode;

import java.util.Arrays;

/**
 * A software package: its features, the bridges that it names and its OEM code.
 */
public class LicensePackage {

    private final int id;
    private final String name;
    private final LicenseFeature[] features;
    private final String[] importBridges;
    private final String[] exportBridges;
    private final OEMCode oemCode;

    public LicensePackage(int id, String name, LicenseFeature[] features, String[] importBridges, String[] exportBridges, OEMCode oemCode) {
        this.id = id;
        this.name = name;
        this.features = features;
        this.importBridges = importBridges;
        this.exportBridges = exportBridges;
        this.oemCode = oemCode;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public LicenseFeature[] getFeatures() {
        return features;
    }

    /**
     * Tells whether this package names particular bridges for the given direction.
     */
    public boolean hasLicensedBridges(boolean export) {
        // An empty array, such as the shared NO_BRIDGES, gives false.
        return (export ? exportBridges : importBridges).length > 0;
    }

    /**
     * Tells whether this package names the given bridge for the given direction.
     */
    public boolean isLicensedBridge(String bridgeId, boolean export) {
        // Matching uses String.equals on the id, so it is exact and case-sensitive.
        return Arrays.asList(export ? exportBridges : importBridges).contains(bridgeId);
    }

    public OEMCode getOEMCode() {
        return oemCode;
    }
}
