/*
 * Checks that an mm license draws bridges, features and OEM code from its packages, reads and
 * writes back user counts, and enforces the count and high availability rules in validateFeatures.
 */
package MITI.license.mm;

import static org.junit.Assert.*;

import MITI.license.LicensingException;
import MITI.license.info.FeatureCode;
import MITI.license.info.OEMCode;
import MITI.messages.Licensing.LICD;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class MmLicenseFileTest {

    private static MmLicenseFile read(String features) throws LicensingException {
        MmLicenseFile license = new MmLicenseFile();
        license.read("<License>" + features + "</License>");
        return license;
    }

    /**
     * Builds a SoftwarePackages element with one Package per id, in the given order.
     */
    private static String packages(int... ids) {
        StringBuilder xml = new StringBuilder("<SoftwarePackages>");
        for (int id : ids) {
            xml.append("<Package Id='").append(id).append("' />");
        }
        return xml.append("</SoftwarePackages>").toString();
    }

    @Test
    public void packagesGiveBridgesFeatureAndOemCode() throws Exception {
        // Package 1 names no bridges, and the license then gets every catalog bridge of each
        // direction.
        MmLicenseFile all = read(packages(1));
        assertEquals(new HashSet<String>(Arrays.asList("CsvFileImport", "JdbcDatabaseImport")), all.getBridges(false));
        assertEquals(new HashSet<String>(Arrays.asList("CsvFileExport", "XmlFileExport")), all.getBridges(true));
        assertTrue(all.hasFeature(FeatureCode.HIGH_AVAILABILITY.getId()));
        assertEquals(OEMCode.NONE.getId(), all.getOEMCode());

        // Package 2 names only CSV bridges, so the sets shrink to those; the unknown id 42 is
        // ignored without error.
        MmLicenseFile named = read(packages(1, 2, 3, 42));
        assertEquals(new HashSet<String>(Arrays.asList("CsvFileImport")), named.getBridges(false));
        assertEquals(new HashSet<String>(Arrays.asList("CsvFileExport")), named.getBridges(true));
        assertEquals(OEMCode.OEM_PARTNER.getId(), named.getOEMCode());
        // Only package 1 carries the high availability feature.
        assertFalse(read(packages(2, 3)).hasFeature(FeatureCode.HIGH_AVAILABILITY.getId()));
    }

    @Test
    public void countsAreReadAndWrittenBack() throws Exception {
        MmLicenseFile license = read("<ConcurrentConsumers>5</ConcurrentConsumers><ConcurrentProducers>2</ConcurrentProducers>"
                + packages(3, 1));
        assertEquals(5, license.getConcurrentConsumers());
        assertEquals(2, license.getConcurrentProducers());
        // A count left out of the license reads as UNLIMITED_USERS.
        assertEquals(MmLicenseFile.UNLIMITED_USERS, license.getNamedUsers());
        // Packages keep their read order, 3 before 1, and get their catalog names on write.
        assertEquals(String.join("\r\n",
                "<?xml version='1.0' encoding='UTF-8' standalone='no' ?>",
                "<License>",
                "    <ConcurrentConsumers>5</ConcurrentConsumers>",
                "    <ConcurrentProducers>2</ConcurrentProducers>",
                "    <SoftwarePackages>",
                "        <Package Id='3' Name='OEM Partner' />",
                "        <Package Id='1' Name='High Availability' />",
                "    </SoftwarePackages>",
                "</License>"), license.getText());
        // An empty license gives unlimited concurrent users.
        assertEquals(MmLicenseFile.UNLIMITED_USERS, read("").getConcurrentUsers());

        // A count that is not a number is refused by read itself; the message names the element
        // and its raw text.
        LicensingException e = assertThrows(LicensingException.class, () -> read("<NamedUsers>ten</NamedUsers>"));
        assertEquals(LICD.ERR_INVALID_USERS.getMessage("NamedUsers", "ten"), e.getMessage());
    }

    @Test
    public void validateFeaturesRules() throws Exception {
        // A negative count is accepted by read but refused by validateFeatures.
        assertRefused(LICD.ERR_INVALID_USERS.getMessage("NamedUsers", "-5"), "<NamedUsers>-5</NamedUsers>");
        // Zero producers are refused when consumers are licensed.
        assertRefused(LICD.ERR_INVALID_USERS.getMessage("ConcurrentProducers", "0"),
                "<ConcurrentConsumers>5</ConcurrentConsumers><ConcurrentProducers>0</ConcurrentProducers>");
        // With both counts zero, the message names NamedUsers.
        assertRefused(LICD.ERR_INVALID_USERS.getMessage("NamedUsers", "0"),
                "<ConcurrentUsers>0</ConcurrentUsers><NamedUsers>0</NamedUsers>");
        // Two MAC addresses are allowed only with the high availability feature: package 2 lacks
        // it and is refused, package 1 has it and passes.
        String twoHosts = "<MacAdress>02-FC-00-00-00-01</MacAdress><MacAdress>02-FC-00-00-00-02</MacAdress><NamedUsers>5</NamedUsers>";
        assertRefused(LICD.ERR_HIGH_AVAILIBILITY.getMessage(), twoHosts + packages(2));
        read(twoHosts + packages(1)).validateFeatures();
    }

    /**
     * Reads the fragment, expects validateFeatures to throw, and compares the exact message.
     */
    private static void assertRefused(String message, String features) throws LicensingException {
        MmLicenseFile license = read(features);
        LicensingException e = assertThrows(LicensingException.class, license::validateFeatures);
        assertEquals(message, e.getMessage());
    }
}
