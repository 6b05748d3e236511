package com.tcs.jie.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The error code of one operation of the signer or verifier, and the message catalogue
 * (code=message) that load reads from a classpath resource. A code with no message gives a text
 * that names the code, never null.
 */
public class ErrorMessages {

	/**
	 * Shared by all instances. load adds or overwrites entries and never clears them.
	 */
	private static Properties messages = new Properties();

	private long errorCode = 0;

	public static void load(String resourceName) {
		try (InputStream in = ErrorMessages.class.getClassLoader().getResourceAsStream(resourceName)) {
			// A missing resource leaves the catalogue unchanged and raises no error.
			if (in != null) {
				messages.load(in);
			}
		} catch (IOException e) {
			// the catalogue stays as it was
		}
	}

	public static String getMessage(long code) {
		// Keys are decimal codes: code 139 looks up "139".
		return messages.getProperty(String.valueOf(code), "No message for error code " + code);
	}

	public void setError(long code) {
		errorCode = code;
	}

	public void setErrorCode(long code) {
		// Same as setError.
		setError(code);
	}

	public long getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return getMessage(errorCode);
	}
}
