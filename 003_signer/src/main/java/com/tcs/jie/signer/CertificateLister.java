/*
 * Collects the certificates from a key store that may be used for signing or encryption under the
 * current license, keyed by issuer name and hexadecimal serial. listCertificates first validates
 * its inputs, then chooses how to enumerate aliases. For the Windows-MY store this choice depends
 * on the Java vendor and version, and older Sun or Oracle runtimes take a reflective renaming
 * pass. For each entry it may build a chain from the certificate repository, then checks the
 * validity dates and asks isEligible. Errors reach the caller as a code in ErrorMessages plus a
 * null result, while expired, not-yet-valid or unreadable entries are only logged and skipped.
 */
package com.tcs.jie.signer;

import com.tcs.jie.license.LicenseCheck;
import com.tcs.jie.license.ValidatorException;
import com.tcs.jie.utils.CertificateChainBuilder;
import com.tcs.jie.utils.CertificateRepository;
import com.tcs.jie.utils.ErrorMessages;

import java.lang.reflect.Field;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;

import unnamed.CertificateEntry;
import unnamed.Log;
import unnamed.LogFactory;
import unnamed.LogLevel;

/**
 * The Class CertificateLister.
 */
public class CertificateLister {

	/** The Constant logger. */
	private static final Object logger = LogFactory.getLogger(CertificateLister.class);

	/**
	 * Returns a map from "issuerDN_hexSerial" to a CertificateEntry holding alias and certificate,
	 * or null with an error code set in err. Two eligible entries with the same issuer and serial
	 * share one key, so the later one replaces the earlier.
	 */
	public static HashMap listCertificates(String storeType, KeyStore aKeyStore, String aPassword, String sPurpose,
			ErrorMessages err, boolean isUnsupportedHSMPresent) {
		Log.log(logger, "In CertificateLister.listCertificates()", LogLevel.DEBUG);
		// Parameter Validations
		if (!validateInputParams(storeType, aKeyStore, aPassword, sPurpose, err, isUnsupportedHSMPresent)) {
			// validateInputParams logs its own specific code, which is then overwritten here with
			// 110; 110 is the code the caller sees.
			err.setErrorCode(110l);
			Log.log(logger, err.getErrorMessage(), LogLevel.ERROR);

			return null;
		}

		// Local Declarations
		HashMap hmUserCerts = new HashMap();// HM Containing Eligible Certificates
		X509Certificate[] lstCertChain = null;
		Enumeration emUserAliases = null;
		ArrayList<String> mSCAPIAliases = null;

		try {

			// getting the aliases
			if (storeType.equals("WINDOWS-MY")) {
				String javaVendor = System.getProperty("java.vendor");
				// For the Windows-MY store, IBM runtimes are refused with code 235.
				if (javaVendor.indexOf("IBM") >= 0) {
					err.setErrorCode(235l);
					Log.log(logger, "Error getting certificates : " + err.getErrorMessage(), LogLevel.ERROR);
					return null;
				} else if (javaVendor.indexOf("Sun") >= 0 || javaVendor.indexOf("Oracle") >= 0) {
					String javaVersion = System.getProperty("java.version");
					// Keeps the first three characters, so 1.8.0_101 gives 1.8, and 11.0.2 gives
					// "11.", which parseDouble reads as 11.0.
					String version = javaVersion.length() > 3 ? javaVersion.substring(0, 3) : javaVersion;
					// To check update number in Java 8 version
					Float javaVersionNum = 0F;
					if (version.equals("1.8")) {
						// The update number follows the six-character prefix 1.8.0_, and any build
						// suffix is cut off at the dash, so 1.8.0_92-b14 gives 92.
						String strIndex = javaVersion.substring(6);
						String arr[] = strIndex.split("-");
						javaVersionNum = Float.parseFloat(arr[0]);
					}

					// Java 8 update 93 or later, and version 1.9 or later, use the key store's own
					// aliases; older runtimes take the reflective path. So update 101 reads
					// aliases directly, while update 92 does not.
					if ((version.equals("1.8") && javaVersionNum > 92) || Double.parseDouble(version) >= 1.9) {
						emUserAliases = aKeyStore.aliases();
					} else {
						mSCAPIAliases = listMscapiAliases(aKeyStore);
						// A null list (the reflection failed) or an empty list counts as no
						// certificates, code 235.
						if (null != mSCAPIAliases && mSCAPIAliases.size() > 0) {
							emUserAliases = Collections.enumeration(mSCAPIAliases);
						} else {
							err.setErrorCode(235l);
							Log.log(logger, "Error getting certificates : " + err.getErrorMessage(), LogLevel.ERROR);
							return null;
						}
					}
				}
			} else {
				// Every other store type enumerates its aliases directly.
				emUserAliases = aKeyStore.aliases();
			}
		} catch (Exception ex) {
			err.setErrorCode(245l);
			Log.log(logger, "Error getting certificates : " + err.getErrorMessage(), LogLevel.ERROR);
			Log.log(logger, ex.toString(), LogLevel.ERROR);
			return null;
		}
		// getting the certificates
		if (emUserAliases.hasMoreElements()) {

			do {
				String alias = (String) emUserAliases.nextElement();
				try {
					// HSMSafeNet stores are read for every alias; other stores only consider key
					// entries.
					if (storeType.equalsIgnoreCase("HSMSafeNet") || aKeyStore.isKeyEntry(alias)) {

						Certificate userCert = aKeyStore.getCertificate(alias);

						if (userCert instanceof X509Certificate) {
							X509Certificate x509cert = (X509Certificate) userCert;

						// A chain is built only for license types T and D at validation level 100,
						// the cases where isEligible requires one. When the repository is empty,
						// it is first loaded with the .cer files from the certs folder.
						if (!LicenseCheck.getLicenseType().equals("I")) {
								
								if (LicenseCheck.getLicenseType().equals("T")
										|| LicenseCheck.getLicenseType().equals("D")) {
								
									if (LicenseCheck.getValidationLevel() == 100) {
										if (CertificateRepository.getCertificates() == null
												|| !(CertificateRepository.getCertificates().size() > 0)) {
											CertificateRepository.loadFiles(JSign.getCertsFolderPath(),
													".cer");
										}
										lstCertChain = CertificateChainBuilder.buildChain(x509cert,
												CertificateRepository.getCertificates());
									}
								}
							}

							// Check for Validity
							x509cert.checkValidity();
							// Check if certificate is eligible for the requested purpose
							boolean eligible = isEligible(x509cert, lstCertChain, sPurpose);

							// Reached only if checkValidity did not throw; expired or
							// not-yet-valid certificates go to the catches below, and their alias
							// is skipped.
							if (eligible) {

								// The key is the issuer DN, an underscore and the hex serial, for
								// example CN=Root CA_1a.
								String name = x509cert.getIssuerDN().toString();
								name = name + "_" + x509cert.getSerialNumber().toString(16);
								
								CertificateEntry certificateEntry = new CertificateEntry();
								certificateEntry.setAlias(alias);
								certificateEntry.setCertificate(x509cert);
								hmUserCerts.put(name, certificateEntry);
							}
						}
					}
				} catch (KeyStoreException kse) {
					// Key store and validity-date failures skip only this alias and are logged at
					// debug level.
					Log.log(logger, kse.toString(), LogLevel.DEBUG);
				} catch (CertificateExpiredException e) {
					Log.log(logger, e.toString(), LogLevel.DEBUG);
				} catch (CertificateNotYetValidException e) {
					Log.log(logger, e.toString(), LogLevel.DEBUG);
				} catch (ValidatorException ve) {
					// A ValidatorException, such as the one isEligible throws for an unrecognised
					// license type, stops the whole listing with code 2001.
					err.setErrorCode(2001l);
					Log.log(logger, "Error getting certificates : " + err.getErrorMessage(), LogLevel.ERROR);
					Log.log(logger, ve.toString(), LogLevel.ERROR);
					return null;
				} catch (Exception ex) {
					// Any other failure aborts the listing with code 245 and discards the
					// certificates already collected.
					err.setErrorCode(245l);
					Log.log(logger, "Error getting certificates : " + err.getErrorMessage(), LogLevel.ERROR);
					Log.log(logger, ex.toString(), LogLevel.ERROR);
					return null;
				}
			} while (emUserAliases.hasMoreElements());
		} else {
			err.setErrorCode(235l);
			Log.log(logger, "Error getting certificates : " + err.getErrorMessage(), LogLevel.ERROR);

			return null;
		}
		// return the eligible certificates
		return hmUserCerts;
	}

	/**
	 * Checks if is eligible.
	 *
	 * @param x509Certificate the certificate to check
	 * @param lstCertChain the certificate chain
	 * @param sPurpose the purpose, Signing or Encryption
	 * @return true, if is eligible
	 */
	static boolean isEligible(X509Certificate x509Certificate, X509Certificate[] lstCertChain, String sPurpose) {
		Log.log(logger, "In CertificateLister.isEligigble()", LogLevel.DEBUG);
		// The purpose must be exactly Signing or Encryption; null, empty or other text makes the
		// certificate ineligible.
		if ((sPurpose == null) || (sPurpose.length() <= 0)) {
			Log.log(logger, ErrorMessages.getMessage(109l), LogLevel.DEBUG);
			return false;
		} else if (!sPurpose.equals("Signing") && !sPurpose.equals("Encryption")) {
			Log.log(logger, ErrorMessages.getMessage(106l), LogLevel.DEBUG);
			return false;

		} else if (x509Certificate == null) {

			Log.log(logger, ErrorMessages.getMessage(108l), LogLevel.DEBUG);
			return false;
		} else {
			boolean keyUsage[] = null;
			String licenseType = LicenseCheck.getLicenseType();
			ArrayList<String> lictype = new ArrayList<String>(3);
			lictype.add("I");
			lictype.add("T");
			lictype.add("D");
			// Only I, T and D are accepted. Anything else, including null, throws instead of
			// returning false, so listCertificates aborts the whole listing.
			if (licenseType == null || licenseType.length() <= 0 || !lictype.contains(licenseType))
				throw new ValidatorException("License File Tampered");

			if (licenseType.equals("D")) {
				if (LicenseCheck.getValidationLevel() == 100) {
					if (lstCertChain == null || (lstCertChain.length <= 0)) {
						Log.log(logger,"Chain not found. Validation Failed", LogLevel.DEBUG);
						return false;
					}
				}
				try {
					LicenseCheck.validateTypeD(x509Certificate, lstCertChain);
				} catch (ValidatorException e) {
					return false;
				} catch (Exception e) {
					return false;
				}
			}
			else if (licenseType.equals("T")) {

				if (LicenseCheck.getValidationLevel() == 100) {
					if (lstCertChain == null || (lstCertChain.length <= 0)) {
						Log.log(logger,"Chain not found. Validation Failed", LogLevel.DEBUG);
						return false;
					}
				}
				
				try {					
					LicenseCheck.validateTypeT(x509Certificate, lstCertChain);
				} catch (ValidatorException ve) {
					return false;
				} catch (Exception ex) {
					return false;
				}
			}
			
			// The key usage check runs unless the flag is Y. A certificate without the extension
			// is rejected, Signing needs bit 0 (digital signature), and Encryption needs bit 2
			// (key encipherment).
			if (!LicenseCheck.getKeyUsageCheckFlag().equals("Y")) {
				keyUsage = x509Certificate.getKeyUsage();
				if (keyUsage == null) {
					Log.log(logger, ErrorMessages.getMessage(236l), LogLevel.DEBUG);
					return false;
				}

					if (sPurpose.equals("Signing")) {
						if (!keyUsage[0]) {
							Log.log(logger, ErrorMessages.getMessage(106l), LogLevel.DEBUG);
							return false;
						}
					} else if (sPurpose.equals("Encryption")) {

						if (!keyUsage[2]) {
							Log.log(logger, ErrorMessages.getMessage(106l), LogLevel.DEBUG);
							return false;
						}
					} else {
						Log.log(logger, ErrorMessages.getMessage(106l), LogLevel.DEBUG);
						return false;
					}
				}

			return true;

		}
	}

	/**
	 * Validate input params.
	 *
	 * @param storeType
	 *            the key store type
	 * @param keyStore
	 *            the a key store
	 * @param password
	 *            the a password
	 * @return true, if successful
	 */
	private static boolean validateInputParams(String storeType, KeyStore keyStore, String password, String sPurpose,
			ErrorMessages err, boolean isUnsupportedHSMPresent) {
		Log.log(logger, "In CertificateLister.validateInputParams()", LogLevel.DEBUG);
		if ((storeType == null) || (storeType.length() <= 0)) {

			err.setErrorCode(103l);
			Log.log(logger, "Error getting certificates : " + err.getErrorMessage(), LogLevel.ERROR);
			return false;
		} else if (keyStore == null) {
			err.setErrorCode(148l);
			Log.log(logger, "Error getting certificates : " + err.getErrorMessage(), LogLevel.ERROR);
			return false;
		} else if (password == null
				&& (storeType.equals("JKS") || storeType.equals("PKCS12") || storeType.equals("PKCS11"))
				// password can be empty for HSM. In case jks and pkcs12, the
				// password need to be given
				&& (!isUnsupportedHSMPresent || (!storeType.equals("PKCS11")))) {
			// A missing password is rejected for JKS and PKCS12, and for PKCS11 unless an
			// unsupported HSM is present. For PKCS11 with that flag true, the last clause is false
			// and the check passes.
			err.setErrorCode(105l);
			Log.log(logger, "Error getting certificates : " + err.getErrorMessage(), LogLevel.ERROR);
			return false;

		} else if (sPurpose == null || !(sPurpose.equals("Signing") || sPurpose.equals("Encryption"))) {
			err.setErrorCode(106l);
			Log.log(logger, "Error getting certificates : " + err.getErrorMessage(), LogLevel.ERROR);
			return false;
		} else {
			if (err == null) {
				Log.log(logger, "Error getting certificates : " + ErrorMessages.getMessage(107l), LogLevel.ERROR);
				return false;
			}
			return true;
		}
	}

	/**
	 * Makes the key entry aliases of the Windows-MY store unique by appending the
	 * certificate hash code, and returns the renamed aliases.
	 */
	private static ArrayList<String> listMscapiAliases(KeyStore keyStore) {
		KeyStoreSpi keyStoreVeritable = null;
		ArrayList<String> alias = new ArrayList<String>();
		Collection entries = null;
		try {
			// Reads the private keyStoreSpi field of KeyStore by reflection to reach the provider
			// implementation behind it.
			Field field = keyStore.getClass().getDeclaredField("keyStoreSpi");
			field.setAccessible(true);
			keyStoreVeritable = (KeyStoreSpi) field.get(keyStore);

			// Only the Windows MY implementation is handled, and its entries collection is
			// declared on the enclosing class. Any other implementation returns an empty list,
			// which the caller reports as code 235.
			if ("sun.security.mscapi.KeyStore$MY".equals(keyStoreVeritable.getClass().getName())) {
				field = keyStoreVeritable.getClass().getEnclosingClass().getDeclaredField("entries");
				field.setAccessible(true);
				entries = (Collection) field.get(keyStoreVeritable);
			} else {
				return alias;
			}

			for (Object entry : entries) {
				field = entry.getClass().getDeclaredField("certChain");
				field.setAccessible(true);
				// Hash code of the first certificate in the entry's chain, as decimal text.
				String certificateHash = Integer.toString(((X509Certificate[]) field.get(entry))[0].hashCode());
				field = entry.getClass().getDeclaredField("alias");
				field.setAccessible(true);
				String aliasKey = (String) field.get(entry);
				// Entries whose alias already equals the hash are left out. Other key entries are
				// renamed in place to "alias - hash", so Signer with hash 12345 becomes Signer -
				// 12345, and the new name is collected.
				if (!aliasKey.equals(certificateHash) && keyStore.isKeyEntry(aliasKey)) {
					field.set(entry, aliasKey.concat(" - ").concat(certificateHash));
					alias.add(aliasKey.concat(" - ").concat(certificateHash));
				}
			}
		} catch (Exception e) {
			// Any reflection failure is printed and yields null, which the caller also reports as
			// code 235.
			System.err.println(e);
			e.printStackTrace();
			return null;
		}
		return alias;
	}

} // End of class CertificateLister
