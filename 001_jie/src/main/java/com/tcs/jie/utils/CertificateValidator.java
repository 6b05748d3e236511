package com.tcs.jie.utils;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import unnamed.Log;
import unnamed.LogFactory;
import unnamed.LogLevel;
import unnamed.CertificateValidationResult;

/**
 * Checks a certificate against its chain and the CRLs of its issuers and reports the result as
 * three statuses in a CertificateValidationResult (the values are listed there). The chain is the one
 * CertificateChainBuilder builds: the certificate first, then its issuers up to a self-signed
 * CA. Without a chain only the certificate's dates are checked; without a chain or CRLs the
 * chain and revocation statuses stay VALID.
 */
public class CertificateValidator {
	private static Object logger = LogFactory.getLogger(CertificateValidator.class);
	private final X509Certificate certificate;
	private final ArrayList chain;
	private final ArrayList crls;

	/**
	 * @param certificate the certificate to check
	 * @param chain its chain (X509Certificate), or null
	 * @param crls the CRLs (X509CRL) of its issuers, or null
	 */
	public CertificateValidator(X509Certificate certificate, ArrayList chain, ArrayList crls) {
		this.certificate = certificate;
		this.chain = chain;
		this.crls = crls;
	}

	/**
	 * @param certificate the certificate to check
	 * @param chain its chain (X509Certificate), or null
	 */
	public CertificateValidator(X509Certificate certificate, ArrayList chain) {
		this(certificate, chain, null);
	}

	/**
	 * @param level 0 checks nothing; 1 and 2 check the certificate's dates and signature and the
	 *        chain; 3 also checks revocation
	 * @param revocationLevel at level 3: 1 checks the certificate against its issuer's CRL,
	 *        2 checks every certificate of the chain against its issuer's CRL
	 * @param reserved not used; callers pass null
	 * @return the validity, chain and revocation statuses
	 */
	public CertificateValidationResult validate(int level, int revocationLevel, Object reserved) {
		Log.log(logger, "In CertificateValidator.validate() : level " + level, LogLevel.DEBUG);
		// Level 0 or below passes all three checks without looking at the certificate.
		if (level <= 0)
			return new CertificateValidationResult(CertificateValidationResult.VALID, CertificateValidationResult.VALID, CertificateValidationResult.VALID);
		// the certificate, then its issuers
		ArrayList<X509Certificate> path = new ArrayList<X509Certificate>();
		// The path always starts with the certificate. Dropping its copy from chain gives the same
		// path whether or not chain starts with it.
		path.add(certificate);
		if (chain != null)
			for (Object o : chain)
				if (!certificate.equals(o))
					path.add((X509Certificate) o);
		// last is the index of the topmost certificate; 0 means no issuer is known.
		int last = path.size() - 1;

		// Dates are checked first against the current time. An expired certificate reports EXPIRED
		// even if its signature would also fail.
		int validity = checkDates(certificate, CertificateValidationResult.EXPIRED, CertificateValidationResult.NOT_YET_VALID);
		// With no issuer in the path, the certificate's signature is not checked here.
		if (validity == CertificateValidationResult.VALID && last > 0 && !CertificateChainBuilder.verifies(certificate, path.get(1).getPublicKey()))
			validity = CertificateValidationResult.INVALID_SIGNATURE;

		int chainStatus = CertificateValidationResult.VALID;
		if (chain != null && !chain.isEmpty()) {
			// Stops at the first failure. All dates are checked before any signature, so an
			// expired CA reports CHAIN_EXPIRED rather than CHAIN_BROKEN.
			for (int i = 1; i <= last && chainStatus == CertificateValidationResult.VALID; i++)
				chainStatus = checkDates(path.get(i), CertificateValidationResult.CHAIN_EXPIRED, CertificateValidationResult.CHAIN_NOT_YET_VALID);
			for (int i = 1; i <= last && chainStatus == CertificateValidationResult.VALID; i++)
				if (!CertificateChainBuilder.verifies(path.get(i), path.get(Math.min(i + 1, last)).getPublicKey()))
					chainStatus = CertificateValidationResult.CHAIN_BROKEN;
			// A non-empty chain holding only the certificate leaves last at 0. The certificate
			// itself must then be self-signed.
			if (last == 0 && !CertificateChainBuilder.verifies(certificate, certificate.getPublicKey()))
				chainStatus = CertificateValidationResult.CHAIN_BROKEN;
		}

		int revocation = CertificateValidationResult.VALID;
		if (level >= 3) {
			// A bad level stops the loop below before it starts, since revocation is no longer
			// VALID.
			if (revocationLevel != 1 && revocationLevel != 2)
				revocation = CertificateValidationResult.BAD_REVOCATION_LEVEL;
			// i 0 checks the certificate; level 2 goes on up the path. With last 2, path 1 is
			// checked against path 2's CRL. The self-signed top is never checked, and with no
			// issuer nothing is.
			for (int i = 0; i < last && revocation == CertificateValidationResult.VALID && (i == 0 || revocationLevel == 2); i++) {
				// The CRL is chosen by the key that signed it, not by issuer name.
				X509CRL crl = CrlLocator.findCrl(crls, path.get(i + 1).getPublicKey());
				if (crl == null)
					revocation = CertificateValidationResult.CRL_MISSING;
				else if (crl.isRevoked(path.get(i)))
					revocation = i == 0 ? CertificateValidationResult.REVOKED : CertificateValidationResult.CA_REVOKED;
			}
		}
		Log.log(logger, "Validity " + validity + ", chain " + chainStatus + ", revocation " + revocation, LogLevel.DEBUG);
		return new CertificateValidationResult(validity, chainStatus, revocation);
	}

	private static int checkDates(X509Certificate certificate, int expired, int notYetValid) {
		try {
			certificate.checkValidity();
			return CertificateValidationResult.VALID;
		} catch (CertificateExpiredException e) {
			return expired;
		} catch (CertificateNotYetValidException e) {
			return notYetValid;
		}
	}
}
