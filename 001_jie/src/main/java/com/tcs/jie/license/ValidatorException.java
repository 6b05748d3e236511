package com.tcs.jie.license;

/**
 * Thrown when the licence, or a certificate checked against it, is refused.
 */
public class ValidatorException extends RuntimeException {

	/**
	 * Unchecked, so callers need not declare it and it passes up uncaught.
	 */
	public ValidatorException(String message) {
		super(message);
	}
}
