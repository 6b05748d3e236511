package unnamed;

/**
 * A signature attribute supplied by the user (document name, comments, signing time, time
 * stamp): set by the product, read by its provider classes as a SignAttribute.
 */
public class UserSuppliedAttribute implements SignAttribute {

	private String oid;
	private String value;
	private boolean signed;
	private long valueType;
	/**
	 * Has a setter only; SignAttribute gives the provider classes no way to read it.
	 */
	private long valueLength;

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isSigned() {
		return signed;
	}

	public void setSigned(boolean signed) {
		this.signed = signed;
	}

	/**
	 * Returns what setValueType set. A signing time goes as type 3 with its getTime() as text.
	 */
	public long getType() {
		return valueType;
	}

	public void setValueType(long valueType) {
		this.valueType = valueType;
	}

	public void setValueLength(long valueLength) {
		this.valueLength = valueLength;
	}
}
