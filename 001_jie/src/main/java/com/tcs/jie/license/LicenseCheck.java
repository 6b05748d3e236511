package com.tcs.jie.license;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Licence of the signer and verifier. A licence is a CMS signed-data block whose content is a
 * properties text: type (I, T or D), validationLevel, status (LN, LO or LL), sessionReuse and
 * keyUsageCheck (Y or N), and ca (the DN of the licensed CA, for types T and D). validate accepts
 * it only when its signature verifies with the vendor certificate, the resource "vendor.cer" next
 * to this class; only then is status -100 (validated) and the licence values set. This build holds
 * no vendor certificate, so every licence is refused.
 */
public class LicenseCheck {

	private static final String FAILED = "License Validation failed.";

	/**
	 * -100 means validated; any other value, the initial 0 included, means not validated.
	 */
	private static int status = 0;
	private static String licenseType = null;
	private static int validationLevel = 0;
	private static String licenseStatus = "LN";
	private static String sessionReuseFlag = "N";
	private static String keyUsageCheckFlag = "N";
	private static String licensedCA = null;
	private static byte[] license = null;

	public static void loadLicense(byte[] data) {
		license = data;
	}

	public static void validate() {
		// Once validated, later calls return at once. loadLicense does not reset status, so a
		// licence loaded afterwards is not checked.
		if (status == -100) {
			return;
		}
		Properties values = new Properties();
		try (InputStream vendorCert = LicenseCheck.class.getResourceAsStream("vendor.cer")) {
			// Any failure in this block, such as a malformed licence or a missing vendor.cer, ends
			// as the same ValidatorException.
			CMSSignedData signed = new CMSSignedData(license);
			// Only the first signer is checked.
			SignerInformation signer = (SignerInformation) signed.getSignerInfos().getSigners().iterator().next();
			X509Certificate vendor = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(vendorCert);
			if (!signer.verify(vendor.getPublicKey(), new BouncyCastleProvider())) {
				throw new ValidatorException(FAILED);
			}
			values.load(new ByteArrayInputStream((byte[]) signed.getSignedContent().getContent()));
			// Parsed inside the try, so a validationLevel that is not a number also refuses the
			// licence.
			validationLevel = Integer.parseInt(values.getProperty("validationLevel", "0").trim());
		} catch (Exception e) {
			throw new ValidatorException(FAILED);
		}
		// Set only after the signature verified. Missing keys fall back to LN and N; type and ca
		// may stay null.
		licenseType = values.getProperty("type");
		licenseStatus = values.getProperty("status", "LN");
		sessionReuseFlag = values.getProperty("sessionReuse", "N");
		keyUsageCheckFlag = values.getProperty("keyUsageCheck", "N");
		licensedCA = values.getProperty("ca");
		// Set last, so status reports validated only once every value is in place.
		status = -100;
	}

	public static int getStatus() {
		return status;
	}

	public static String getLicenseType() {
		return licenseType;
	}

	public static int getValidationLevel() {
		return validationLevel;
	}

	public static String getLicenseStatus() {
		return licenseStatus;
	}

	public static String getSessionReuseFlag() {
		return sessionReuseFlag;
	}

	public static String getKeyUsageCheckFlag() {
		return keyUsageCheckFlag;
	}

	/**
	 * Type T licence: the licensed CA must be the certificate's issuer or a certificate of its chain.
	 */
	public static void validateTypeT(X509Certificate cert, X509Certificate[] chain) {
		if (cert != null && licensedCA != null) {
			// Principals compare in canonical form, so the DN's spacing and case do not matter. A
			// malformed ca DN throws IllegalArgumentException.
			X500Principal ca = new X500Principal(licensedCA);
			if (ca.equals(cert.getIssuerX500Principal())) {
				return;
			}
			// Compared by subject, so the licensed CA may be any certificate of the chain, not
			// only the direct issuer.
			for (int i = 0; chain != null && i < chain.length; i++) {
				if (chain[i] != null && ca.equals(chain[i].getSubjectX500Principal())) {
					return;
				}
			}
		}
		// Also reached when cert or the licensed CA is null.
		throw new ValidatorException("Certificate does not chain to the licensed CA");
	}

	/**
	 * Type D licence: the certificate must be issued directly by the licensed CA.
	 */
	public static void validateTypeD(X509Certificate cert, X509Certificate[] chain) {
		// A null certificate or no licensed CA is refused as well.
		if (cert == null || licensedCA == null || !new X500Principal(licensedCA).equals(cert.getIssuerX500Principal())) {
			throw new ValidatorException("Certificate is not issued by the licensed CA");
		}
	}
}
