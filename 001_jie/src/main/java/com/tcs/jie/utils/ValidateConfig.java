package com.tcs.jie.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import unnamed.InitException;
import unnamed.ProviderDetails;
import unnamed.SignException;

/**
 * The provider configuration of one product: maps a provider name ("BC", "SUN") to the class the
 * product loads by name. Each product ships its own "providers.properties" (name=class) in its
 * own package; the file is read relative to the class that constructs ValidateConfig, so the
 * signer and the verifier each get theirs on one classpath.
 */
public class ValidateConfig {

	/**
	 * getCallerClass needs RETAIN_CLASS_REFERENCE; without it, it throws
	 * UnsupportedOperationException.
	 */
	private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

	private final Properties providers = new Properties();

	public ValidateConfig() {
		// The relative name resolves in the package of the class that called this constructor.
		// Constructing through a helper class would read the helper's package.
		InputStream in = WALKER.getCallerClass().getResourceAsStream("providers.properties");
		if (in == null) {
			// A missing file fails construction.
			throw new InitException();
		}
		try (InputStream config = in) {
			providers.load(config);
		} catch (IOException e) {
			throw new SignException("Cannot read the provider configuration: " + e.getMessage());
		}
	}

	public ProviderDetails getProviderDetails(String providerName) {
		String className = providerName == null ? null : providers.getProperty(providerName);
		// An unknown or null name gives null.
		return className == null ? null : new ProviderDetails(className);
	}
}
