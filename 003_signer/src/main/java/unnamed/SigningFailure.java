package unnamed;

/**
 * A signing failure that JSign catches while preparing a signature; it reports it as a failed
 * signature (return false) with the error code already set.
 */
public class SigningFailure extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message, like SignerException; the error code is set before this is thrown.
	 */
	public SigningFailure(String message) {
		super(message);
	}
}
