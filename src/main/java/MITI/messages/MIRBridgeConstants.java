/*
 * Fixed catalog of bridges, each with an id and a direction of "Import" or "Export".
 */
package MITI.messages;

import MITI.util.text.BridgeSpecificationLiteral;

import java.util.Arrays;
import java.util.Collection;

/**
 * The bridge catalog.
 */
public class MIRBridgeConstants {

	public static class MBLST {
		public static final BridgeSpecificationLiteral CSV_FILE_IMPORT = new BridgeSpecificationLiteral("CsvFileImport", "Import");
		public static final BridgeSpecificationLiteral JDBC_DATABASE_IMPORT = new BridgeSpecificationLiteral("JdbcDatabaseImport", "Import");
		public static final BridgeSpecificationLiteral CSV_FILE_EXPORT = new BridgeSpecificationLiteral("CsvFileExport", "Export");
		public static final BridgeSpecificationLiteral XML_FILE_EXPORT = new BridgeSpecificationLiteral("XmlFileExport", "Export");

		/**
		 * List all bridges of the catalog
		 */
		public static Collection<BridgeSpecificationLiteral> listAllSpecifications() {
			// Returns all four in this order; Arrays.asList gives a fixed-size list, so adding or
			// removing throws UnsupportedOperationException.
			return Arrays.asList(CSV_FILE_IMPORT, JDBC_DATABASE_IMPORT, CSV_FILE_EXPORT, XML_FILE_EXPORT);
		}
	}
}
