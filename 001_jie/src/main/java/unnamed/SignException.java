package unnamed;

/**
 * Thrown when a signing step or the provider configuration fails; the message says why.
 */
public class SignException extends RuntimeException {

	/**
	 * Unchecked; ValidateConfig throws it when the provider file cannot be read.
	 */
	public SignException(String message) {
		super(message);
	}
}
