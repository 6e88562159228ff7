package MITI.license;

import MITI.messages.Licensing.LICD;
import MITI.util.StringUtil;
import MITI.util.VersionInfo;
import MITI.util.VersionNumber;
import MITI.util.XmlUtil;
import MITI.util.os.MachineInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

/**
 * This is the base class for license files.  It consists 
 * of hostId, version, MAC address, expiration date, key, (shared) 
 * features which can be overriden in derived classes for 
 * additional features. 
 * 
 * Products that need additional properties are free to add them 
 * to their derived LicenseFile class. Those properties are only 
 * known within the derived class and are not used here. 
 */
public abstract class LicenseFile {

	/**
	 * Every field is written by getText(), and verify() checks the key against that regenerated
	 * text. Changing any field after reading therefore makes the key no longer match.
	 */
	protected String hostId         = null;

	/**
	 * When this list is non-empty, validate() checks MAC addresses and ignores hostId completely.
	 */
	protected Collection<String> macAdress = new ArrayList<String>();

	protected String expirationDate = null;

	protected String  version       = null;

	protected String key            = null;

	/**
	 * Part of the signed text. verify() rebuilds the text with this line ending, so changing it
	 * makes every issued key fail.
	 */
	private static final String EOL = "\r\n";

	/* XML tags */
	private final static String LICENSE = "License";
	private final static String HOST_ID = "HostId";
	private final static String MAC_ADRESS = "MacAdress";
	private final static String VERSION = "Version";
	private final static String EXPIRATION_DATE = "ExpirationDate";
	private final static String KEY = "Key";

    /**
	 * See if this licence file has been initialised by reading in 
	 * a license file.
	 */
	public final boolean isSet() {
		// Only the key counts here. A file read without a Key element, or the defaults from
		// read(null), is reported as not set.
		return (key!=null);
	}

	/**
	 * Validate through the key that this license file was not changed and 
	 * that this license file applies to this specific host. 
	 * Note in this case if version, hostId etc. fields are missing, 
	 * they are assumed to be not checked (valid)
	 * @throws LicensingException If the information in the license file 
	 *  is invalid (corrupt file, different key, expired)
	 */
	public final void validate()
	throws LicensingException {
		// the base class checks te ExpirationDate, Identity and version.
		// The derived classes also do further checks on their specific features

		// check that the license is there
		if ((key==null)||(key.length()==0)) {
			// The checks stop at the first failure. An empty key is rejected before any signature
			// work is done.
			throw new LicensingException(LICD.ERR_EMPTY_LICENSE.getMessage());	
		}

		// verify the signature of the license
		verify();

		// check that this machine has a valid hostId/host name

		// first check if we have MAC addresses listed
		if(!macAdress.isEmpty()) {
			// The host passes if at least one of this machine's MAC addresses appears in the
			// license.
			Collection macAddresses = MachineInfo.getMacAddresses(false);
			macAddresses.retainAll(macAdress);
			if (macAddresses.isEmpty()) {
				throw new LicensingException(LICD.ERR_INVALID_HOST.getMessage(StringUtil.join(macAdress)));
			}
		} else {
			// no MAC addresses given, check for hostid
			if (hostId!=null) {
				// "any" accepts every host. A null hostId skips the host check entirely.
				if(!hostId.equals(LicensingUtil.ANY) && 
				   !hostId.equals(MachineInfo.getHostId())) 
				{
					throw new LicensingException(LICD.ERR_INVALID_HOST.getMessage(hostId));
				}
			}
		}
		
		// check if the license is for this version of the software (in case of upgrades for example)
		if (version!=null) {
			VersionNumber versionNumber = VersionInfo.loadMitiJar(LicenseFile.class).getVersionNumber();
			VersionNumber licenseVersionNumber = VersionNumber.parse(version);
			if (licenseVersionNumber==null || versionNumber==null)
				throw new LicensingException(LICD.ERR_INVALID_LICENSE.getMessage());
			// Fails only when the running version is higher than the licensed one. Equal or older
			// versions pass.
			if (versionNumber.compare(licenseVersionNumber, false)>0) {
				throw new LicensingException(LICD.ERR_INVALID_VERSION.getMessage(version, versionNumber.toString()));
			}
		}

		// check that the license has not expired. Make sure to check 
		// for null first. If there is no expiration date, then the 
		// license can never expire (leave it null if it's intended to never expire)
		if ((expirationDate!=null) && (!expirationDate.equals(LicensingUtil.NONE)) &&
			(expirationDate.compareTo(LicensingUtil.getTodaysDate())<0))
		{
			// Plain string comparison works because yyyy-MM-dd is zero-padded, so text order
			// equals date order. A license that expires today still passes. "none" and null never
			// expire.
			throw new LicensingException(LICD.ERR_EXPIRED_LICENSE.getMessage(expirationDate));
		}

		// now also validate the features (product specific derived)
		validateFeatures();
	}

	/** 
	 * Return this object as a single string in xml format.
	 * @return The single string in xml format / the contents of the license file 
	 *         (with "\r\n" used as end of line character).
	 */
	public final String getText() {
		// This output, minus the Key line, is exactly what the signature covers. Element order,
		// indentation and line endings are part of the contract, not just formatting.
		StringBuffer buffer = new StringBuffer();
		/* the XML "header" */
		buffer.append("<?xml version='1.0' encoding='UTF-8' standalone='no' ?>").append(EOL);
		buffer.append("<"+LICENSE+">").append(EOL);
		if(hostId!=null) {
			buffer.append("    <" + HOST_ID + ">" + hostId + "</" + HOST_ID + ">").append(EOL);
		}
		for (String item : macAdress) {
			buffer.append("    <" + MAC_ADRESS + ">" + item + "</" + MAC_ADRESS + ">").append(EOL);
		}

		if(version!=null) {
			buffer.append("    <" + VERSION + ">" + version + "</" + VERSION + ">").append(EOL);
		}
		if(expirationDate!=null) {
			buffer.append("    <" + EXPIRATION_DATE + ">" + expirationDate + "</" + EXPIRATION_DATE + ">").append(EOL);
		}
		// let the derived classes write their optional features
		writeFeatures(buffer);

		// The key is written last and on its own line so verify() can strip it with a single
		// pattern.
		if(key!=null) {
			buffer.append("    <" + KEY + ">" + key + "</" + KEY + ">").append(EOL);
		}
		buffer.append("</"+LICENSE+">");
		return buffer.toString();
	}

	public final String getHostId() {
		return hostId;
	}
	
	public final boolean hasMacAdress() {
		return !macAdress.isEmpty();
	}
	
	/**
	 * Get version of the license file
	 */
	public final String getVersion() {
		return version;
	}

	/**
	 * Get expiration date of the license file
	 */
	public final String getExpirationDate() {
		return expirationDate;
	}

	/**
	 * Parse the XML text of a license file into this object (internal)
	 */
	private void parse(String text)
	throws LicensingException {
		Element root = XmlUtil.parseString(text);
		if (root == null) {
			throw new LicensingException(LICD.FTL_LICENSE_FILE.getMessage());
		}
		// Values are stored as read and not checked here. Checking is left to verify() and
		// validate().
		this.hostId = XmlUtil.getElementValue(XmlUtil.getFirstElement(root, HOST_ID));
		for(Element element : (ArrayList<Element>) (ArrayList) XmlUtil.getChildElements(root, MAC_ADRESS)) {
			this.macAdress.add(XmlUtil.getElementValue(element));
		}
		this.version = XmlUtil.getElementValue(XmlUtil.getFirstElement(root, VERSION));
		this.expirationDate = XmlUtil.getElementValue(XmlUtil.getFirstElement(root, EXPIRATION_DATE));
		this.key = XmlUtil.getElementValue(XmlUtil.getFirstElement(root, KEY));

		// read the derived classes properties
		readFeatures(root);		
	}
 
	/**
	 * Read the data for this license file from the specified 
	 * String. This method uses  XML functionalities to scan
	 * the data from the string and to construct the LicenseFile      
	 * from the XML element thus created.
	 * 
	 * @param data A String which represents the data to read in the 
	 *             license file.  This String should be in XML format.
	 * @throws LicensingException If the passed data cannot be parsed 
	 *         or the key does not match. 
	 */
	public final void read(String data)
	throws LicensingException {
		if (data!=null) {
			parse(data);
			// A file without a Key is accepted here unverified. isSet() stays false and validate()
			// rejects it later.
			if (key!=null) {
				// the license is not empty and has a key, verify it (ok no exception)
				verify();
			}
		} else {
			// empty license, initialise with defaults
			hostId=MachineInfo.getHostId();
			// lock to one mac adress by default
			macAdress = Arrays.asList(new String[] {
					MachineInfo.getMacAddress() 
			});
			// The defaults lock the license to this host and one MAC address, with no expiry or
			// version limit. Because there is no key, validate() still fails until a signed file
			// is read.
			expirationDate=null;
			version = null;
			key=null;
			// make sure to reset the features to prevent the user 
			// from tampering the license file later on
			resetFeatures();
		}
	}

	/**
	 * The leading \s* also consumes the line break and indentation before <Key>. The result is
	 * getText() with the whole Key line removed, for example "...</ExpirationDate>\r\n</License>"
	 * when there are no features. DOTALL lets .* span lines.
	 */
	private static final String SECTION_KEY = "\\s*<" + KEY + ">.*</" + KEY + ">";
	private static final Pattern sectionPattern = Pattern.compile(SECTION_KEY, Pattern.DOTALL);
	
	/**
	 * Verify the signature of the license file with the signature
	 * and the public key.
	 * @throws LicensingException If the public key file was not found,
	 *  if the license file does not match signature or if the data is corrupt
	 */
	protected final void verify()
	throws LicensingException {
		// The signature is checked against regenerated text, not the raw input. Layout of the file
		// on disk does not matter, but every write path in getText() and writeFeatures() does.
		String dataCopy = sectionPattern.matcher(getText()).replaceFirst("");
		LicensingUtil.validateLicense(dataCopy, key);
	}

	/**
	 * Verify the product specific license features are valid.
	 *  
	 * @throws LicensingException If the information in the feature is invalid 
	 */
	protected abstract void validateFeatures() throws LicensingException;

	/**
	 * Reset the product specific features to their defaults.
	 * @throws LicensingException If the features cannot be reset 
	 */
	protected abstract void resetFeatures() throws LicensingException;

	/**
	 * Write the optional XML features which are found in the derived
	 * licensefiles to this license file. This way only the license 
	 * file knows total domain on how to treat its features.   
	 * @param buffer The buffer to write the XML features to. Must be 
	 *               nicely formatted so the features are correctly
	 *               picked up later on again when reading the license file
	 */
	protected abstract void writeFeatures(StringBuffer buffer);

	/**
	 * Read the optional XML features which are found in the derived
	 * licensefiles from this license file. This way only the license 
	 * file knows total domain on how to treat its features.   
	 * @param root The the XML element holding all XML features 
	 *             necessary for this license file.  
	 * @throws LicensingException 
	 */
	protected abstract void readFeatures(Element root) throws LicensingException;
}
