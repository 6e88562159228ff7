/*
 * Wraps a FeatureCode so a package can list its features by numeric id.
 */
package MITI.license.mm;

import MITI.license.info.FeatureCode;

/**
 * A feature of a software package.
 */
public class LicenseFeature {

    private final FeatureCode code;

    public LicenseFeature(FeatureCode code) {
        this.code = code;
    }

    /**
     * @return the id of the feature's FeatureCode
     */
    public int getId() {
        return code.getId();
    }
}
