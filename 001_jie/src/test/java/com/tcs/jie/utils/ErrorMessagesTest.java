/*
 * Loads the error catalogue from errorMessages.properties and checks a known code, the success
 * code 0 and an unknown code, whose message still carries the number. It then reads provider
 * settings through ValidateConfig, where a provider name without an entry gives null.
 */
package com.tcs.jie.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The message catalogue and the provider configuration, as the signer and verifier use them.
 */
public class ErrorMessagesTest {

	@Test
	public void messageOfKnownAndUnknownCode() {
		ErrorMessages.load("errorMessages.properties");
		ErrorMessages errors = new ErrorMessages();
		errors.setErrorCode(1501L);
		assertEquals(1501L, errors.getErrorCode());
		assertEquals("Provider configuration is not loaded", errors.getErrorMessage());
		assertEquals("Operation completed successfully", ErrorMessages.getMessage(0L));
		assertTrue(ErrorMessages.getMessage(9999L).contains("9999"));
	}

	@Test
	public void providerConfigReadNextToTheConstructingClass() {
		ValidateConfig config = new ValidateConfig();
		assertEquals("com.example.TestProvider", config.getProviderDetails("BC").getClassName());
		assertNull(config.getProviderDetails("XYZ"));
	}
}
