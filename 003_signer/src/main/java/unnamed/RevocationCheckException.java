package unnamed;

/**
 * Thrown by the PKCS#7 generator when the signing certificate cannot be checked for revocation
 * at the chosen validation level; the error code is already set on the signer.
 */
public class RevocationCheckException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * A checked exception, so callers of the generator must handle it.
	 */
	public RevocationCheckException(String message) {
		super(message);
	}
}
