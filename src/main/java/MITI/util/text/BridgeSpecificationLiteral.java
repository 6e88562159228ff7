/*
 * Immutable pair of a bridge id and its direction.
 */
package MITI.util.text;

/**
 * A bridge of the catalog: its id and its direction ("Import" or "Export").
 */
public class BridgeSpecificationLiteral {

	private final String id;
	private final String direction;

	public BridgeSpecificationLiteral(String id, String direction) {
		this.id = id;
		this.direction = direction;
	}

	public String getBridge_Id() {
		return id;
	}

	public String getBridge_Direction() {
		return direction;
	}
}
