package unnamed;

/**
 * Thrown by the PKCS#7 generator when the signing certificate has no usable certificate chain
 * at the chosen validation level; the error code is already set on the signer.
 */
public class CertificateChainException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * A checked exception, so callers of the generator must handle it.
	 */
	public CertificateChainException(String message) {
		super(message);
	}
}
