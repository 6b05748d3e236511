package unnamed;

/**
 * A signature attribute as the provider classes read it. Type 1 is a string value, type 3 a date
 * given as epoch milliseconds text.
 */
public interface SignAttribute {

	String getOid();

	String getValue();

	boolean isSigned();

	/**
	 * The value type: 1 for a string, 3 for an epoch-millisecond date.
	 */
	long getType();
}
