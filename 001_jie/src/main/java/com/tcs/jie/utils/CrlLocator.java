package com.tcs.jie.utils;

import java.security.PublicKey;
import java.security.cert.X509CRL;
import java.util.ArrayList;

/**
 * Finds, among loaded CRLs, the one an issuer signed.
 */
public class CrlLocator {

	/**
	 * @param crls the CRLs (X509CRL) to search, may be null
	 * @param issuerKey the issuer's public key
	 * @return the CRL whose signature issuerKey verifies (the latest issued when there are
	 *         several), or null when there is none
	 */
	public static X509CRL findCrl(ArrayList crls, PublicKey issuerKey) {
		X509CRL found = null;
		// A null list or key gives null.
		if (crls == null || issuerKey == null)
			return null;
		for (Object o : crls) {
			X509CRL crl = (X509CRL) o;
			try {
				crl.verify(issuerKey);
			} catch (Exception e) {
				// CRLs signed by another key, or unreadable ones, are skipped.
				continue;
			}
			// The latest thisUpdate wins; on equal times the first one found is kept.
			if (found == null || crl.getThisUpdate().after(found.getThisUpdate()))
				found = crl;
		}
		return found;
	}
}
