package com.tcs.jie.utils;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import unnamed.Log;
import unnamed.LogFactory;
import unnamed.LogLevel;

/**
 * Builds the chain of a certificate from a pool of CA certificates: the certificate first, then
 * each issuer (same subject as the issuer name, and its key verifies the signature) up to a
 * self-signed CA.
 */
public class CertificateChainBuilder {
	/**
	 * Held as Object; Log.log casts it back to the logger LogFactory made.
	 */
	private static Object logger = LogFactory.getLogger(CertificateChainBuilder.class);

	/**
	 * @param certificate the certificate to start from
	 * @param pool the CA certificates (X509Certificate) to take the issuers from
	 * @return the chain, certificate first and the self-signed CA last, or null when the
	 *         certificate or the pool is null or no complete chain can be built from the pool
	 */
	public static X509Certificate[] buildChain(X509Certificate certificate, ArrayList pool) {
		Log.log(logger, "In CertificateChainBuilder.buildChain()", LogLevel.DEBUG);
		if (certificate == null || pool == null)
			return null;
		ArrayList<X509Certificate> chain = new ArrayList<X509Certificate>();
		X509Certificate current = certificate;
		chain.add(current);
		// Stops at a self-signed certificate. A self-signed input gives a chain of one.
		while (!isSignedBy(current, current)) {
			X509Certificate issuer = null;
			for (Object o : pool) {
				X509Certificate ca = (X509Certificate) o;
				// Skipping certificates already in the chain stops issuer loops. Each pass adds a
				// new pool entry, so the loop runs at most pool-size times.
				if (!chain.contains(ca) && isSignedBy(current, ca)) {
					issuer = ca;
					// The first match in pool order is taken; other candidates are not tried when
					// it leads nowhere.
					break;
				}
			}
			if (issuer == null) {
				Log.log(logger, "Issuer not found : " + current.getIssuerX500Principal(), LogLevel.ERROR);
				// No partial chain is returned.
				return null;
			}
			chain.add(issuer);
			current = issuer;
		}
		return chain.toArray(new X509Certificate[chain.size()]);
	}

	/**
	 * @return true when issuer's subject is certificate's issuer and its key verifies certificate
	 */
	static boolean isSignedBy(X509Certificate certificate, X509Certificate issuer) {
		return certificate.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())
				&& verifies(certificate, issuer.getPublicKey());
	}

	/**
	 * @return true when key verifies the certificate's signature
	 */
	static boolean verifies(X509Certificate certificate, PublicKey key) {
		try {
			certificate.verify(key);
			return true;
		} catch (Exception e) {
			// Any failure, such as a wrong key or an unsupported algorithm, counts as not
			// verified.
			return false;
		}
	}
}
