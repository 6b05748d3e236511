package unnamed;

/**
 * Thrown when a product cannot be set up: its provider configuration is missing.
 */
public class InitException extends RuntimeException {

	/**
	 * No message, so getMessage returns null.
	 */
	public InitException() {
	}
}
