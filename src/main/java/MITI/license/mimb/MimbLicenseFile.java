package MITI.license.mimb;

import MITI.license.LicenseFile;
import MITI.license.LicensingException;
import MITI.license.info.FeatureCode;
import MITI.messages.Licensing.LICD;

import java.util.TreeSet;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Adds extra tools and separate import and export bridge lists. Bridge names are matched exactly,
 * and "ANY" licenses all bridges.
 */
public class MimbLicenseFile extends LicenseFile {

	public static final String ANY_BRIDGE = "ANY";

    /* Properties found in this license file */
	protected TreeSet<FeatureCode> extraTools = new TreeSet<FeatureCode>();
	/**
	 * TreeSets keep entries sorted and unique, so writeFeatures() always emits the same order
	 * whatever order the file used. Because that output is what verify() checks, a signed file
	 * must list its entries sorted and without duplicates.
	 */
	protected TreeSet<String> importBridges = new TreeSet<String>();
	protected TreeSet<String> exportBridges = new TreeSet<String>();

    /**
     * Must equal the base class line ending, because both are part of the same signed text.
     */
    private static final String EOL = "\r\n";

	/* XML tags */
	private final static String EXTRA_TOOLS = "ExtraTools";
	private final static String TOOL        = "Tool";
	private final static String IMPORT_BRIDGES = "ImportBridges";
	private final static String EXPORT_BRIDGES = "ExportBridges";
	private final static String BRIDGE = "Bridge";
	private final static String ID = "Id";
	private final static String NAME = "Name";
	    
   /**
	* Verify the product specific license features are valid.
	*  
	* @throws LicensingException If the information in the feature is invalid 
	*/
	protected void validateFeatures()
	throws LicensingException {
		// no extra validation checks at the moment
	}

	/**
	 * Reset the extra tools and bridges to their (empty) defaults.
	 * @throws LicensingException If the features cannot be reset 
	 */
	protected void resetFeatures() 
	throws LicensingException {
		// clear the lists for default values
		extraTools.clear();
		importBridges.clear();
		exportBridges.clear();
	}

	/**
	 * Write the optional XML features which are found in the derived
	 * licensefiles to this license file. This way only the license 
	 * file knows total domain on how to treat its features.   
	 * @param buffer The buffer to write the XML features to. Must be 
	 *               nicely formatted so the features are correctly
	 *               picked up later on again when reading the license file
	 */
	protected void writeFeatures(StringBuffer buffer) {
		// first the extra tools
		if(!extraTools.isEmpty()) {
			// An empty section is left out entirely, so the signed text never contains an empty
			// list element.
			buffer.append("    <" + EXTRA_TOOLS + ">").append(EOL);
			for (FeatureCode fct: extraTools) {
				// Name is regenerated from fct.toString() rather than copied from the file.
				// Changing that text changes the signed output for existing licenses.
				buffer.append("        <" + TOOL + " "
						+ ID + "='" + fct.getId() + "' "
						+ NAME + "='" + fct.toString() + "' />")
						.append(EOL);
			}			
			buffer.append("    </" + EXTRA_TOOLS + ">").append(EOL);
		}
        
		if(!importBridges.isEmpty()) {
			buffer.append("    <" + IMPORT_BRIDGES + ">").append(EOL);
			for (String bridgeName: importBridges) {
				buffer.append("        <" + BRIDGE + " "
						+ ID + "='" + bridgeName + "' />")
						.append(EOL);
			}			
			buffer.append("    </" + IMPORT_BRIDGES + ">").append(EOL);
		}

		if(!exportBridges.isEmpty()) {
			buffer.append("    <" + EXPORT_BRIDGES + ">").append(EOL);
			for (String bridgeName: exportBridges) {
				buffer.append("        <" + BRIDGE + " "
						+ ID + "='" + bridgeName + "' />")
						.append(EOL);
			}			
			buffer.append("    </" + EXPORT_BRIDGES + ">").append(EOL);
		}        
    }
    
	/**
	 * Requires an exact entry in extraTools. No wildcard applies to tools.
	 */
	public boolean hasFeature(FeatureCode fct) {
		return extraTools.contains(fct);
	}

	/**
	 * Read the optional XML features which are found in the derived
	 * licensefiles from this license file. This way only the license 
	 * file knows total domain on how to treat its features.   
	 * @param root The the XML element holding all XML features 
	 *             necessary for this license file.  
	 * @throws LicensingException 
	 */
	protected void readFeatures(Element root) 
	throws LicensingException {
		
		// first the extra tools		
		Element list = getNodeByName(root,EXTRA_TOOLS);
		// getNodeByName returns null when the section is missing or appears more than once. A
		// repeated section is therefore ignored entirely.
		if (list!=null) {
			NodeList listItems = list.getElementsByTagName(TOOL);
			for (int i=0; i<listItems.getLength(); i++) {
				// A missing or non-numeric Id falls back to FeatureCode.INVALID's id before the
				// lookup.
				int code = FeatureCode.INVALID.getId();
				String idContent = getAttributeContent((Element)listItems.item(i), ID);
				if (idContent!=null) {
					try {
						code = Integer.parseInt(idContent);
					} catch (NumberFormatException ex) {
						// featureEntry.id value was invalid: Don't do anything. code
						// will remain invalid
					}
				}
				FeatureCode fct = FeatureCode.get(code);
				extraTools.add(fct);
			}
		}
		
		// Then the import bridges
		Element importBridgeList = getNodeByName(root,IMPORT_BRIDGES);
		if (importBridgeList!=null) {
			NodeList listItems = importBridgeList.getElementsByTagName(BRIDGE);
			for (int i=0; i<listItems.getLength(); i++) {
				String bridgeName = getAttributeContent((Element)listItems.item(i), ID);
				importBridges.add(bridgeName);
			}
		}

		// And finally the export bridges
		Element exportBridgeList = getNodeByName(root,EXPORT_BRIDGES);
		if (exportBridgeList!=null) {
			NodeList listItems = exportBridgeList.getElementsByTagName(BRIDGE);
			for (int i=0; i<listItems.getLength(); i++) {
				String bridgeName = getAttributeContent((Element)listItems.item(i), ID);
				exportBridges.add(bridgeName);
			}
		}
	}

	/**
	 * Helper method to find and return the element with specified name,
	 * or null if there is not exactly one
	 */
	private Element getNodeByName(Element element, String name) {
		// getElementsByTagName searches all descendants, not only direct children.
		NodeList list = element.getElementsByTagName(name);
		if(list.getLength()==1){
			return (Element)list.item(0);
		}	
		return null;
	}

	/**
	 * Get the attribute of a given element by name
	 */
	private String getAttributeContent(Element element, String name) {
		String ret=null;
		Attr attrib =element.getAttributeNode(name);
		if(attrib!=null) {
			ret = attrib.getValue();
		}
		return ret;
	}
	
	/**
	 * Check if the given bridge is licensed, and if not throw appropriate exception
	 * @param bridgeName The id of the bridge to check
	 * @param export Flag indicating if the export (true) or import bridge (false) must be checked
	 * @throws LicensingException
	 */
	public void checkBridge(String bridgeName, boolean export) 
	throws LicensingException {
		// Import and export lists are independent. "ANY" in the list for one direction does not
		// license the other direction.
		if(export) {
			// export bridge
			if(!exportBridges.contains(bridgeName) 
					&& !exportBridges.contains(ANY_BRIDGE)) 
			{
				throw new LicensingException(LICD.ERR_EXPORT_BRIDGE_NOT_LICENSED.getMessage(bridgeName));
			}
		} else {
			// import bridge
			if(!importBridges.contains(bridgeName)
					&& !importBridges.contains(ANY_BRIDGE)) 
			{
				throw new LicensingException(LICD.ERR_IMPORT_BRIDGE_NOT_LICENSED.getMessage(bridgeName));
			}
		}
	}

}
