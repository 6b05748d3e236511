package com.tcs.jie.signer;

/**
 * Thrown by a signature generator when no private key could be fetched; the message is the
 * error the key lookup recorded.
 */
class PrivateKeyUnavailableException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * An unchecked exception, so generator methods need not declare it.
	 */
	PrivateKeyUnavailableException(String message) {
		super(message);
	}
}
