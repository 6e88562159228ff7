/*
 * Holds a license's user limits and its licensed software packages. readFeatures fills them from a
 * parsed XML element, validateFeatures checks them, writeFeatures writes them back as indented XML
 * lines, and resetFeatures restores the defaults. All four of these LicenseFile overrides share
 * the same count fields and package list. A count of -1 means unlimited, and any other value is
 * kept as a limit. The feature, bridge and OEM queries are answered by looking through the
 * packages in file order.
 */
package MITI.license.mm;

import MITI.license.LicenseFile;
import MITI.license.LicensingException;
import MITI.license.info.FeatureCode;
import MITI.license.info.OEMCode;
import MITI.messages.Licensing.LICD;
import MITI.messages.MIRBridgeConstants.MBLST;
import MITI.util.XmlUtil;
import MITI.util.text.BridgeSpecificationLiteral;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class provides an abstraction for the data contained in a Metadata Manager license file.
 *
 */
public class MmLicenseFile extends LicenseFile {

    /**
     * A missing count element is read as this value, and writeFeatures leaves the element out for
     * it, so an unlimited count stays unlimited after writing and reading again.
     */
    public static final int UNLIMITED_USERS = -1;

    /**
     * These fields start at 0. readFeatures fills either the consumer/producer pair or
     * concurrentUsers, and the other form keeps whatever value it already had.
     */
    protected int concurrentConsumers = 0;
    protected int concurrentProducers = 0;
    protected int concurrentUsers = 0;
    protected int namedUsers = 0;
    /**
     * Packages are kept in the order they appear in the file, and a repeated package id is added
     * again.
     */
    protected ArrayList<LicensePackage> packages = new ArrayList<LicensePackage>();

    /**
     * Every written XML line ends with a carriage return and line feed.
     */
    private static final String EOL = "\r\n";

    // Tag for concurrent consumer users nodes
    private static final String CONCURRENT_CONSUMERS = "ConcurrentConsumers";

    // Tag for concurrent producer users nodes
    private static final String CONCURRENT_PRODUCERS = "ConcurrentProducers";

    // Tag for concurrent users nodes
    private static final String CONCURRENT_USERS = "ConcurrentUsers";

    // Tag for named users nodes
    private static final String NAMED_USERS = "NamedUsers";

    // Tag for the list of packages
    private static final String SOFTWARE_PACKAGES = "SoftwarePackages";

    // Tag for a single package
    private static final String PACKAGE = "Package";

    // Tag for package ID attribute
    private static final String ID = "Id";

    // Tag for package name attribute
    private static final String NAME = "Name";


    /**
     * @see MITI.license.LicenseFile#validateFeatures()
     */
    @Override
    protected void validateFeatures() throws LicensingException {
        // Check values
        if (concurrentConsumers < -1) {
            // Only values below -1 are rejected here, so -1 (unlimited), 0 and positive counts all
            // pass this stage.
            throw new LicensingException(LICD.ERR_INVALID_USERS.getMessage(CONCURRENT_CONSUMERS, String.valueOf(concurrentConsumers)));
        }
        if (concurrentProducers < -1) {
            throw new LicensingException(LICD.ERR_INVALID_USERS.getMessage(CONCURRENT_PRODUCERS, String.valueOf(concurrentProducers)));
        }
        if (concurrentUsers < -1) {
            throw new LicensingException(LICD.ERR_INVALID_USERS.getMessage(CONCURRENT_USERS, String.valueOf(concurrentUsers)));
        }
        if (namedUsers < -1) {
            throw new LicensingException(LICD.ERR_INVALID_USERS.getMessage(NAMED_USERS, String.valueOf(namedUsers)));
        }

        // Consumers without producers is invalid: producers 0 with consumers 5 fails here.
        // Producers -1 with consumers 5 passes, because only an exact 0 is tested.
        if (concurrentProducers == 0 && concurrentConsumers != 0) {
            throw new LicensingException(LICD.ERR_INVALID_USERS.getMessage(CONCURRENT_PRODUCERS, String.valueOf(concurrentProducers)));
        } else if (concurrentProducers == 0 && concurrentConsumers == 0 && concurrentUsers == 0 && namedUsers == 0) {
            // When all four counts are 0 the license grants no users at all; the error is reported
            // against the named users tag.
            throw new LicensingException(LICD.ERR_INVALID_USERS.getMessage(NAMED_USERS, String.valueOf(namedUsers)));
        } else if (macAdress.size() > 1 && !hasFeature(FeatureCode.HIGH_AVAILABILITY.getId())) {
            throw new LicensingException(LICD.ERR_HIGH_AVAILIBILITY.getMessage());
        }
    }

    /**
     * @see MITI.license.LicenseFile#resetFeatures()
     */
    @Override
    protected void resetFeatures() throws LicensingException {
        // These are the same defaults as the field initializers.
        concurrentConsumers = 0;
        concurrentProducers = 0;
        concurrentUsers = 0;
        namedUsers = 0;
        packages.clear();
    }

    /**
     * @see MITI.license.LicenseFile#writeFeatures(java.lang.StringBuffer)
     */
    @Override
    protected void writeFeatures(StringBuffer xml) {
        // A nonzero producer count selects the consumer/producer form, otherwise the single
        // concurrent-users form is used. Unlimited counts are skipped, so producers -1 with
        // consumers 3 writes only ConcurrentConsumers; reading that back selects the pair form
        // again and gives producers -1.
        if (concurrentProducers != 0) {
            if (concurrentConsumers != UNLIMITED_USERS) {
                xml.append("    <" + CONCURRENT_CONSUMERS + ">" + String.valueOf(concurrentConsumers) + "</" + CONCURRENT_CONSUMERS + ">").append(EOL);
            }
            if (concurrentProducers != UNLIMITED_USERS) {
                xml.append("    <" + CONCURRENT_PRODUCERS + ">" + String.valueOf(concurrentProducers) + "</" + CONCURRENT_PRODUCERS + ">").append(EOL);
            }
        } else if (concurrentUsers != UNLIMITED_USERS) {
            xml.append("    <" + CONCURRENT_USERS + ">" + String.valueOf(concurrentUsers) + "</" + CONCURRENT_USERS + ">").append(EOL);
        }
        if (namedUsers != UNLIMITED_USERS) {
            xml.append("    <" + NAMED_USERS + ">" + String.valueOf(namedUsers) + "</" + NAMED_USERS + ">").append(EOL);
        }
        if (packages.size() > 0) {
            xml.append("    <" + SOFTWARE_PACKAGES + ">").append(EOL);
            for (LicensePackage pack : packages) {
                // Each package is written as an empty element carrying its id and name in
                // single-quoted attributes.
                xml.append("        <" + PACKAGE + " " + ID + "='" + pack.getId() + "' " + NAME + "='" + pack.getName() + "' />").append(EOL);
            }
            xml.append("    </" + SOFTWARE_PACKAGES + ">").append(EOL);
        }
    }

    /**
     * Tells whether any of the licensed packages contains the given feature.
     */
    public boolean hasFeature(int featureId) {

        // This scans every feature of every package and returns true at the first id that matches.
        for (LicensePackage pack : packages) {
            LicenseFeature[] features = pack.getFeatures();
            for (LicenseFeature feature : features) {
                if (featureId == feature.getId()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * List Bridges supported by the Packages in the license file
     *
     * @param export
     *            <code>true</code> if listing Export Bridges or <code>false</code> if listing Import Bridges
     * @return a set of the bridge identifiers, without duplicates
     */
    public Collection<String> getBridges(boolean export) {
        // The set drops a bridge id that appears in more than one specification.
        HashSet<String> result = new HashSet<String>();
        boolean hasNamedLicense = false;
        for (LicensePackage pack : packages) {
            // If at least one package reports licensed bridges for this direction, only bridges
            // that some package licenses are returned. Otherwise every bridge of that direction is
            // returned.
            hasNamedLicense |= pack.hasLicensedBridges(export);
        }
        Collection<BridgeSpecificationLiteral> allBridges = MBLST.listAllSpecifications();
        for (BridgeSpecificationLiteral spec : allBridges) {
            // The direction is compared exactly against "Export" or "Import".
            if (spec.getBridge_Direction().equals(export ? "Export" : "Import")) {
                boolean found = false;
                if (hasNamedLicense) {
                    for (LicensePackage pack : packages) {
                        // The results are ORed across packages, so a bridge licensed by any single
                        // package is included.
                        found |= pack.isLicensedBridge(spec.getBridge_Id(), export);
                    }
                } else {
                    // No package restricts the bridges, so every bridge is licensed
                    found = true;
                }
                if (found) {
                    result.add(spec.getBridge_Id());
                }
            }
        }
        return result;
    }

    public int getConcurrentConsumers() {
        return concurrentConsumers;
    }

    public int getConcurrentProducers() {
        return concurrentProducers;
    }

    public int getConcurrentUsers() {
        return concurrentUsers;
    }

    public int getNamedUsers() {
        return namedUsers;
    }

    public int getOEMCode() {
        // This returns the id of the first package in list order whose OEM code is not NONE, or
        // the id of NONE when no package has one.
        OEMCode result = OEMCode.NONE;
        for (LicensePackage pack : packages) {
            if (pack.getOEMCode() != OEMCode.NONE) {
                result = pack.getOEMCode();
                break;
            }
        }
        return result.getId();
    }

    /**
     * @see MITI.license.LicenseFile#readFeatures(org.w3c.dom.Element)
     */
    @Override
    protected void readFeatures(Element root) throws LicensingException {
        // Get concurrent users
        if ((getNodeByName(root, CONCURRENT_CONSUMERS) != null) || (getNodeByName(root, CONCURRENT_PRODUCERS) != null)) {
            // The pair form is used when either tag occurs exactly once, since getNodeByName gives
            // null for zero or several matches. In that case concurrentUsers is not read.
            concurrentConsumers = getUserCount(root, CONCURRENT_CONSUMERS);
            concurrentProducers = getUserCount(root, CONCURRENT_PRODUCERS);
        }
        else {
            concurrentUsers = getUserCount(root, CONCURRENT_USERS);
        }
        // Get named users
        namedUsers = getUserCount(root, NAMED_USERS);

        // Get LicensePackages
        Element packs = getNodeByName(root, SOFTWARE_PACKAGES);
        if (packs != null) {
            // getElementsByTagName finds Package elements at any depth below SoftwarePackages, not
            // only its direct children.
            NodeList children = packs.getElementsByTagName(PACKAGE);
            for (int i = 0; i < children.getLength(); i++) {
                // The id stays 0 when the attribute is missing or not a valid integer, and 0 is
                // then looked up like any other id.
                int id = 0;
                // Get the package ID
                String strId = getAttributeContent((Element) children.item(i), ID);
                if (strId != null) {
                    try {
                        id = Integer.parseInt(strId);
                    } catch (NumberFormatException e) {
                    }
                }
                LicensePackage pack = LicensePackages.get(id);
                // An id that LicensePackages does not know gives null, and that package is skipped
                // without an error.
                if (pack != null) {
                    packages.add(pack);
                }
            }
        }
    }

    private Element getNodeByName(Element parent, String name) {
        NodeList list = parent.getElementsByTagName(name);
        // The search matches descendants at any depth. An element is returned only when there is
        // exactly one match.
        if (list.getLength() == 1) {
            return (Element) list.item(0);
        } else {
            return null;
        }
    }

    private int getUserCount(Element parent, String name) throws LicensingException {
        // Only the first matching element is read, even if the tag appears more than once.
        Element elem = XmlUtil.getFirstElement(parent, name);
        String str = XmlUtil.getElementValue(elem);
        if (str != null) {
            try {
                // For example, "12" gives 12 and "-1" gives unlimited, while "ten" throws an error
                // that names the tag and the bad text.
                return Integer.parseInt(str);
            } catch (NumberFormatException e) {
                throw new LicensingException(LICD.ERR_INVALID_USERS.getMessage(name, str));
            }
        } else {
            // A missing count means no limit
            return UNLIMITED_USERS;
        }
    }

    private String getAttributeContent(Element elem, String attrName) {
        String res = null;

        // getAttributeNode returns null for an absent attribute, which lets the caller tell a
        // missing id apart from an empty one.
        Attr attrNode = elem.getAttributeNode(attrName);
        if (attrNode != null) {
            res = attrNode.getValue();
        }

        return res;
    }
}
