package unnamed;

/**
 * A signing failure that JSign catches while preparing a signature; it reports it as a failed
 * signature (return false) with the error code already set.
 */
public class SignerException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message; the error code is set before this is thrown.
	 */
	public SignerException(String message) {
		super(message);
	}
}
