/*
 * Fetches the signer's X.509 certificate and private key from a key store and wraps them in a
 * SignatureOutput. fetchPrivateKey picks one of six private paths from the store type JSign
 * reports. Each path reads the alias from certParams and passwords from JSign, writes the store's
 * provider name back into certParams, then looks up first the certificate and then the key. Apart
 * from the constructor, failures do not throw: the code sets an error code on the shared
 * ErrorMessages object, logs it and returns null, so callers must test for null and then read
 * messages. Only the PKCS12 path can choose an alias itself, check validity dates and run the
 * eligibility check, while the PKCS11 and Mozilla paths may ask the user for a PIN through a
 * dialog.
 */
package com.tcs.jie.signer;

import java.security.AuthProvider;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;
import javax.swing.JOptionPane;

import com.tcs.jie.license.LicenseCheck;
import com.tcs.jie.utils.CertificateRepository;
import com.tcs.jie.utils.CertificateChainBuilder;
import com.tcs.jie.utils.ErrorMessages;

import unnamed.CertParams;
import unnamed.Log;
import unnamed.LogFactory;
import unnamed.LogLevel;
import unnamed.SignException;
import unnamed.SignatureOutput;

/**
 * Keeps one CertParams, ErrorMessages and KeyStore for its whole life; of the three, the fetch
 * paths write only to certParams (the provider name) and messages (error codes).
 */
public class PrivateKeyRetriever {

	/**
	 * Supplies the alias to look up and receives the provider name of keyStore on every path that
	 * gets that far.
	 */
	private CertParams certParams;
	/**
	 * Error-code sink shared with the caller; after a null result the code set here is the only
	 * record of why.
	 */
	private ErrorMessages messages;
	/**
	 * A key store that is already loaded; this class only queries it and never calls load.
	 */
	private java.security.KeyStore keyStore;

	/**
	 * Logger handle passed as the first argument of every Log.log call in this class.
	 */
	private static Object LOG = LogFactory.getLogger(PrivateKeyRetriever.class);

	/**
	 * certParams and messages are required and a missing one throws at once; keyStore may be null
	 * here and is checked by each fetch path, except the PKCS12 path, which does not check it.
	 */
	public PrivateKeyRetriever(CertParams certParams,
			ErrorMessages messages,
			java.security.KeyStore keyStore) {

		if (certParams == null) {

			// messages cannot be used yet, so the text comes from the static ErrorMessages lookup.
			String error = ErrorMessages.getMessage(112L);
			Log.log(LOG,error, LogLevel.ERROR);

			throw new SignException(error);
		}

		if (messages == null) {

			// messages is the null argument here, so the static lookup is the only way to get
			// text.
			String error = ErrorMessages.getMessage(107L);
			Log.log(LOG,error, LogLevel.ERROR);

			throw new SignException(error);
		}

		this.certParams = certParams;
		this.messages = messages;
		this.keyStore = keyStore;

		Log.log(LOG,"Object Created... " + "PrivateKeyRetriever", LogLevel.DEBUG);
	}

	/*
	 * 	If Certificate is Software Based, returns The Signer's Certificate And Private Key Pair
	 * 	If Certificate is Token Or Card Based, return The Signer's Certificate And A Handle For accesing Private Key Located in The Token
	 */

	public SignatureOutput fetchPrivateKey() {

		Log.log(LOG,"In PrivateKeyRetriever.fetchPrivateKey()", LogLevel.DEBUG);

		// Matching is exact and case-sensitive; the store type is read again for each branch, and
		// both HSM names lead to the same path.
		if (JSign.getStoreType().equals("PKCS12")) {			
			return fetchPrivateKeyFromPKCS12();
		}else if (JSign.getStoreType().equals("PKCS11")) {
			return fetchPrivateKeyFromPKCS11();
		}else if (JSign.getStoreType().equals("WINDOWS-MY")) {
			return fetchPrivateKeyFromMyStore();
		}else if (JSign.getStoreType().equals("JKS")) {
			return fetchPrivateKeyFromJKS();
		}else if (JSign.getStoreType().equals("Mozilla")) {
			return fetchPrivateKeyFromMozilla();
		}else if(JSign.getStoreType().equals("HSMSafeNet") || JSign.getStoreType().equals("HSMIBM")) {
			return fetchPrivateKeyFromHSM();
		}else {

			// An unknown store type only logs the static message text; no error code is set on
			// messages, so a caller reading messages after this null sees nothing new from this
			// call.
			String error = ErrorMessages.getMessage(234L);
			Log.log(LOG,error, LogLevel.ERROR);

			return null;
		}
	}
	
	/**
	 * Works like the PKCS11 path without the ask-always PIN option: the configured password is
	 * required and serves as the key password.
	 */
	private SignatureOutput fetchPrivateKeyFromHSM() {
		Log.log(LOG,"In PrivateKeyRetriever.fetchPrivateKeyFromHSM()", LogLevel.DEBUG);

		if (keyStore == null) {

			messages.setErrorCode(148L);
			Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);

			return null;
		}

		String tokenPassword = JSign.getPassword();
		String certAlias = certParams.getCertAlias();

		// Checks run password first, then alias, so with both missing the caller sees only code
		// 105.
		if ((tokenPassword == null) || (tokenPassword.length() <= 0)) {

			messages.setErrorCode(105L);
			Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);

			return null;
		}

		if ((certAlias == null) || (certAlias.length() <= 0)) {

			messages.setErrorCode(146L);
			Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);

			return null;
		}

		// The provider name is recorded in certParams before any certificate lookup, so it is set
		// even if the lookup then fails.
		certParams.setProviderName(keyStore.getProvider().getName());

		try {

			X509Certificate certificate = null;

			// A ClassCastException here means the entry's certificate is not X.509; both handlers
			// give the same code 238.
			try {

				certificate = (X509Certificate) keyStore.getCertificate(certAlias);

			} catch (ClassCastException castException) {

				messages.setErrorCode(238L);
				Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);
				Log.log(LOG,castException.toString(), LogLevel.ERROR);

				return null;

			} catch (Exception exception) {

				messages.setErrorCode(238L);
				Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);
				Log.log(LOG,exception.toString(), LogLevel.ERROR);

				return null;
			}

			// KeyStore.getCertificate returns null when the alias is absent or holds no
			// certificate.
			if (certificate == null) {

				messages.setErrorCode(238L);
				Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);

				return null;
			}

			PrivateKey privatekeyFile = null;
			
			System.out.println("certAlias--------"+certAlias);

			try {

				// The token password doubles as the key-recovery password passed to getKey.
				privatekeyFile = (PrivateKey) keyStore.getKey(certAlias, tokenPassword.toCharArray());
				

			} catch (ClassCastException castException) {

				messages.setErrorCode(239L);
				Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);
				Log.log(LOG,castException.toString(), LogLevel.ERROR);

				return null;

			} catch (UnrecoverableKeyException keyexception) {

				messages.setErrorCode(239L);
				Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);
				Log.log(LOG,keyexception.toString(), LogLevel.ERROR);

				return null;

			} catch (Exception exception) {

				messages.setErrorCode(239L);
				Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);
				Log.log(LOG,exception.toString(), LogLevel.ERROR);

				return null;
			}

			// getKey returns null when the alias is not a key entry, which is reported with the
			// same code 239 as a thrown failure.
			if (privatekeyFile == null) {

				messages.setErrorCode(239L);
				Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);

				return null;
			}

			SignatureOutput signatureOutput = new SignatureOutput();

			signatureOutput.setCertificate(certificate);
			signatureOutput.setPrivateKey(privatekeyFile);

			return signatureOutput;

		} catch (Exception exception) {

			// Catches anything the inner handlers do not, and reports it with the certificate code
			// 238.
			messages.setErrorCode(238L);
			Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);
			Log.log(LOG,exception.toString(), LogLevel.ERROR);

			return null;
		}
		
	}

	/*
	 * PKCS12 IS A SOFTWARE FILE: THE CHOSEN ALIAS, OR ELSE ONE SELECTED AUTOMATICALLY, IS RETURNED WITH RESPECTIVE PRIVATE KEY
	 */

	private SignatureOutput fetchPrivateKeyFromPKCS12() {

		// Unlike the other paths, a missing alias is not an error here, since one is picked from
		// the store.
		Log.log(LOG,"In PrivateKeyRetriever.fetchPrivateKeyFromPKCS12()", LogLevel.DEBUG);

		X509Certificate[] cb_Certificates = null;

		// The single password is used both as the file password check here and later as the key
		// password for getKey.
		String certPassword = JSign.getPassword();

		if ((certPassword == null) || (certPassword.length() <= 0)) {

			messages.setErrorCode(105L);
			Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);

			return null;
		}

		X509Certificate certificate = null;
		PrivateKey privatekeyFile = null;

		String certAlias = certParams.getCertAlias();

		try {

			// This call sits inside the try, so a null keyStore ends in the final catch with code
			// 238 rather than 148.
			certParams.setProviderName(keyStore.getProvider().getName());

			Enumeration<String> aliasEnumeration = keyStore.aliases();
			
			// An empty store gives code 237 before the alias is looked at, so even an alias set in
			// certParams fails here.
			if ((aliasEnumeration == null) || (!aliasEnumeration.hasMoreElements())) {

				messages.setErrorCode(237L);
				Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);

				return null;
			}else if ((certAlias == null) || (certAlias.length() <= 0)) {
				// With no alias chosen, the first alias that is a key entry is taken; if none is,
				// certAlias holds the last alias seen and the steps below go on with that entry.
				while (aliasEnumeration.hasMoreElements()) {
					certAlias = aliasEnumeration.nextElement();
					// For aliases ca, signer and backup where only signer is a key entry, the loop
					// stops at signer; with no key entry at all it ends holding backup.
					if (keyStore.isKeyEntry(certAlias)) break;

				}				
			}
			
			// Repeated because the store itself may return an empty alias string.
			if ((certAlias == null) || (certAlias.length() <= 0)) {

				messages.setErrorCode(237L);
				Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);

				return null;
			}

			try {

				certificate = (X509Certificate) keyStore.getCertificate(certAlias);

			} catch (ClassCastException castException) {

				messages.setErrorCode(238L);
				Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);
				Log.log(LOG,castException.toString(), LogLevel.ERROR);

				return null;

			} catch (Exception exception) {

				messages.setErrorCode(238L);
				Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);
				Log.log(LOG,exception.toString(), LogLevel.ERROR);

				return null;
			}

			if (certificate == null) {

				messages.setErrorCode(238L);
				Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);

				return null;
			}

			try {

				// Dates are checked against the current time: expired gives 506, not yet valid
				// gives 524, and no key is read in either case.
				certificate.checkValidity();

			} catch (CertificateExpiredException expiredException) {

				messages.setErrorCode(506L);
				Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);
				Log.log(LOG,expiredException.toString(), LogLevel.ERROR);

				return null;

			} catch (CertificateNotYetValidException notYetValidException) {

				messages.setErrorCode(524L);
				Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);
				Log.log(LOG,notYetValidException.toString(), LogLevel.ERROR);

				return null;
			}
			

			// A chain is built only for license types T and D at validation level 100; otherwise
			// cb_Certificates stays null and isEligible gets null as its chain.
			if (!LicenseCheck.getLicenseType().equals("I") && 
					((LicenseCheck.getLicenseType().equals("T")) || (LicenseCheck.getLicenseType().equals("D")))) {

				// Collect the certificates from the certificate folder for the eligibility check

				if (LicenseCheck.getValidationLevel() == 100) {

					// The repository is filled from the certificates folder, filtered on .cer,
					// only when it is empty, so later calls reuse what the first call loaded.
					if ((CertificateRepository.getCertificates() == null) || (CertificateRepository.getCertificates().size() <= 0)) {

						CertificateRepository.loadFiles(JSign.getCertsFolderPath(), ".cer");
					}

					cb_Certificates = CertificateChainBuilder.buildChain(certificate, CertificateRepository.getCertificates());
				}
			}
			
			// Failing the eligibility check for the purpose Signing gives 239, the same code used
			// for key failures, so the two cannot be told apart by code alone.
			if (!CertificateLister.isEligible(certificate, cb_Certificates, "Signing")) {

				messages.setErrorCode(239L);
				Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);

				return null;
			}

			try {

				// The file password from JSign is reused as the key password.
				privatekeyFile = (PrivateKey) keyStore.getKey(certAlias, certPassword.toCharArray());

			} catch (ClassCastException castException) {

				messages.setErrorCode(239L);
				Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);
				Log.log(LOG,castException.toString(), LogLevel.ERROR);

				return null;

			} catch (UnrecoverableKeyException keyexception) {

				messages.setErrorCode(239L);
				Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);
				Log.log(LOG,keyexception.toString(), LogLevel.ERROR);

				return null;

			} catch (Exception exception) {

				messages.setErrorCode(239L);
				Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);
				Log.log(LOG,exception.toString(), LogLevel.ERROR);

				return null;
			}

			if (privatekeyFile == null) {

				messages.setErrorCode(239L);
				Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);

				return null;
			}

			SignatureOutput signatureOutput = new SignatureOutput();

			signatureOutput.setCertificate(certificate);
			signatureOutput.setPrivateKey(privatekeyFile);

			return signatureOutput;

		} catch (KeyStoreException kstoreexception) {

			// KeyStoreException can come from aliases or isKeyEntry above; it and any other
			// uncaught exception give 238.
			messages.setErrorCode(238L);
			Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);
			Log.log(LOG,kstoreexception.toString(), LogLevel.ERROR);

			return null;

		} catch (Exception exception) {

			messages.setErrorCode(238L);
			Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);
			Log.log(LOG,exception.toString(), LogLevel.ERROR);

			return null;
		}
	}

	/*
	 * The token PIN is either the configured password or, when the PIN is to be
	 * asked always, read from the user before accessing the private key.
	 */

	private SignatureOutput fetchPrivateKeyFromPKCS11() {

		Log.log(LOG,"In PrivateKeyRetriever.fetchPrivateKeyFromPKCS11()", LogLevel.DEBUG);

		if (keyStore == null) {

			messages.setErrorCode(148L);
			Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);

			return null;
		}

		// The ask-always flag decides whether the configured password must exist now or is read
		// from a dialog later.
		boolean isAskPinAlways = JSign.isAskPinAlways();

		String tokenPassword = JSign.getPassword();
		String certAlias = certParams.getCertAlias();

		if (!isAskPinAlways) {

			if ((tokenPassword == null) || (tokenPassword.length() <= 0)) {

				messages.setErrorCode(105L);
				Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);

				return null;
			}
		}
		if ((certAlias == null) || (certAlias.length() <= 0)) {

			messages.setErrorCode(146L);
			Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);

			return null;
		}

		// The provider name is written before the PIN dialog, so it is set even if the user gives
		// no PIN.
		certParams.setProviderName(keyStore.getProvider().getName());

		try {

			if (isAskPinAlways) {

				// ASK FOR PASSWORD AND USE

				JSign.pinHandler.showDialog();
				// pinHandler is a static shared by JSign; only null is rejected, so an empty PIN
				// goes on to getKey.
				tokenPassword = JSign.pinHandler.getPassword();

				if (tokenPassword == null) {

					messages.setErrorCode(105L);
					Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);

					return null;
				}
			}

			X509Certificate certificate = null;

			try {

				certificate = (X509Certificate) keyStore.getCertificate(certAlias);

			} catch (ClassCastException castException) {

				messages.setErrorCode(238L);
				Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);
				Log.log(LOG,castException.toString(), LogLevel.ERROR);

				return null;

			} catch (Exception exception) {

				messages.setErrorCode(238L);
				Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);
				Log.log(LOG,exception.toString(), LogLevel.ERROR);

				return null;
			}

			if (certificate == null) {

				messages.setErrorCode(238L);
				Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);

				return null;
			}

			PrivateKey privatekeyFile = null;

			try {

				privatekeyFile = (PrivateKey) keyStore.getKey(certAlias, tokenPassword.toCharArray());

			} catch (ClassCastException castException) {

				messages.setErrorCode(239L);
				Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);
				Log.log(LOG,castException.toString(), LogLevel.ERROR);

				return null;

			} catch (UnrecoverableKeyException keyexception) {

				messages.setErrorCode(239L);
				Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);
				Log.log(LOG,keyexception.toString(), LogLevel.ERROR);

				return null;

			} catch (Exception exception) {

				messages.setErrorCode(239L);
				Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);
				Log.log(LOG,exception.toString(), LogLevel.ERROR);

				return null;
			}

			if (privatekeyFile == null) {

				messages.setErrorCode(239L);
				Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);

				return null;
			}

			SignatureOutput signatureOutput = new SignatureOutput();

			signatureOutput.setCertificate(certificate);
			signatureOutput.setPrivateKey(privatekeyFile);

			return signatureOutput;

		} catch (Exception exception) {

			messages.setErrorCode(238L);
			Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);
			Log.log(LOG,exception.toString(), LogLevel.ERROR);

			return null;
		}
	}

	/*
	 * Windows certificate store and Selected Alias
	 */
	private SignatureOutput fetchPrivateKeyFromMyStore() {

		// The Windows store needs no password from JSign, so only keyStore and alias are checked.
		Log.log(LOG,"In PrivateKeyRetriever.fetchPrivateKeyFromMyStore()", LogLevel.DEBUG);

		if (keyStore == null) {

			messages.setErrorCode(148L);
			Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);

			return null;
		}

		String certAlias = certParams.getCertAlias();

		if ((certAlias == null) || (certAlias.length() <= 0)) {

			messages.setErrorCode(146L);
			Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);

			return null;
		}


		certParams.setProviderName(keyStore.getProvider().getName());

		X509Certificate certificate = null;

		try {

			certificate = (X509Certificate) keyStore.getCertificate(certAlias);

		} catch (ClassCastException castException) {

			messages.setErrorCode(238L);
			Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);
			Log.log(LOG,castException.toString(), LogLevel.ERROR);

			return null;

		} catch (Exception exception) {

			messages.setErrorCode(238L);
			Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);
			Log.log(LOG,exception.toString(), LogLevel.ERROR);

			return null;
		}

		if (certificate == null) {

			messages.setErrorCode(238L);
			Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);

			return null;
		}

		PrivateKey privatekeyFile = null;

		try {

			// A null password is passed to getKey; there is no password check on this path.
			privatekeyFile = (PrivateKey) keyStore.getKey(certAlias, null);

		} catch (ClassCastException castException) {

			messages.setErrorCode(239L);
			Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);
			Log.log(LOG,castException.toString(), LogLevel.ERROR);

			return null;

		} catch (UnrecoverableKeyException keyexception) {

			messages.setErrorCode(239L);
			Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);
			Log.log(LOG,keyexception.toString(), LogLevel.ERROR);

			return null;

		} catch (Exception exception) {

			messages.setErrorCode(239L);
			Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);
			Log.log(LOG,exception.toString(), LogLevel.ERROR);

			return null;
		}

		if (privatekeyFile == null) {

			messages.setErrorCode(239L);
			Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);

			return null;
		}

		SignatureOutput signatureOutput = new SignatureOutput();

		signatureOutput.setCertificate(certificate);
		signatureOutput.setPrivateKey(privatekeyFile);

		return signatureOutput;
	}

	private SignatureOutput fetchPrivateKeyFromJKS() {

		Log.log(LOG,"In PrivateKeyRetriever.fetchPrivateKeyFromJKS()", LogLevel.DEBUG);

		if (keyStore == null) {

			messages.setErrorCode(148L);
			Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);

			return null;
		}

		// Two passwords are read: the key password (code 242 when missing) and the store password
		// (code 105 when missing), which this method only checks for presence and does not pass
		// on.
		String jksPassword = JSign.getPassword();
		String jksStorePassword = JSign.getStorePassword();

		String certAlias = certParams.getCertAlias();

		if ((jksPassword == null) || (jksPassword.length() <= 0)) {

			messages.setErrorCode(242L);
			Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);

			return null;
		}

		if ((jksStorePassword == null) || (jksStorePassword.length() <= 0)) {

			messages.setErrorCode(105L);
			Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);

			return null;
		}

		if ((certAlias == null) || (certAlias.length() <= 0)) {

			messages.setErrorCode(146L);
			Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);

			return null;
		}


		certParams.setProviderName(keyStore.getProvider().getName());

		X509Certificate certificate = null;

		try {

			certificate = (X509Certificate) keyStore.getCertificate(certAlias);

		} catch (ClassCastException castException) {

			messages.setErrorCode(238L);
			Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);
			Log.log(LOG,castException.toString(), LogLevel.ERROR);

			return null;

		} catch (Exception exception) {

			messages.setErrorCode(238L);
			Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);
			Log.log(LOG,exception.toString(), LogLevel.ERROR);

			return null;
		}

		if (certificate == null) {

			messages.setErrorCode(238L);
			Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);

			return null;
		}

		PrivateKey privatekeyFile = null;

		try {

			privatekeyFile = (PrivateKey) keyStore.getKey(certAlias, jksPassword.toCharArray());

		} catch (ClassCastException castException) {

			messages.setErrorCode(239L);
			Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);
			Log.log(LOG,castException.toString(), LogLevel.ERROR);

			return null;

		} catch (UnrecoverableKeyException keyexception) {

			messages.setErrorCode(239L);
			Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);
			Log.log(LOG,keyexception.toString(), LogLevel.ERROR);

		} catch (Exception exception) {

			messages.setErrorCode(239L);
			Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);
			Log.log(LOG,exception.toString(), LogLevel.ERROR);
		}

		// Also reached after the UnrecoverableKeyException and general handlers above, which log
		// but do not return; privatekeyFile is still null then, so the outcome is again code 239
		// and null.
		if (privatekeyFile == null) {

			messages.setErrorCode(239L);
			Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);

			return null;
		}

		SignatureOutput signatureOutput = new SignatureOutput();

		signatureOutput.setCertificate(certificate);
		signatureOutput.setPrivateKey(privatekeyFile);

		return signatureOutput;
	}
	
	/*
	 * Mozilla Key store and Selected Alias
	 */
	
	private SignatureOutput fetchPrivateKeyFromMozilla() {

		Log.log(LOG,"In PrivateKeyRetriever.fetchPrivateKeyFromMozilla()", LogLevel.DEBUG);
		
		if(keyStore == null) {
			messages.setErrorCode(148L);
	        Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);
	        return null;
		}
		// May be null; it is used only when the PIN is not asked always.
		String tokenPassword = JSign.getPassword();
	    String certAlias = certParams.getCertAlias();
	    PasswordDialog dialog = null;
	    AuthProvider authProvider = null;
	    char mozA[] = null;
	    boolean isAskPinAlways = JSign.isAskPinAlways();
	    if ((certAlias == null) || (certAlias.length() <= 0)){
	    	messages.setErrorCode(146L);
	        Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);
	        return null;
	    }
	    
	    certParams.setProviderName(keyStore.getProvider().getName());
	    	
	    // In ask-always mode the PIN is gathered by logging into the store's provider with the
	    // PasswordDialog as callback handler, instead of taking it from JSign.
	    if(isAskPinAlways) {
	    	dialog = new PasswordDialog("Mozilla Keystore");
	    		
	    	try{
	    		// A provider that is not an AuthProvider gives 202; any other failure gives 533.
	    		authProvider = (AuthProvider)keyStore.getProvider();
	    	}catch(ClassCastException classCastException){
	    		messages.setErrorCode(202L);
	    	    Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);
	    	    Log.log(LOG,classCastException.toString(), LogLevel.ERROR);
	    	    return null;
	    	}catch(Exception exception){
	    		messages.setErrorCode(533L);
	    	    Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);
	    	    Log.log(LOG,exception.toString(), LogLevel.ERROR);
	    	    return null;
	    	}	
	    		
	    	// At most three login attempts; success breaks out at once, and a cancel or an
	    	// unexpected exception ends the method on the spot.
	    	for (int i = 0; i < 3; i++) {
	    		try {
	    			authProvider.login(new Subject(), dialog);
	    			break;
	    		}catch(LoginException lei){
	    			// Cancelling gives code 135, logged at INFO level rather than ERROR.
	    			if(dialog.isCancelled()) {
		    			messages.setErrorCode(135L);
		        	    Log.log(LOG,messages.getErrorMessage(), LogLevel.INFO);
		        	    return null;
		    		}else {
		    			messages.setErrorCode(232L);
			    		Log.log(LOG,messages.getErrorMessage()+"\tLogin Attempt : "+(i+1), LogLevel.ERROR);
			    		Log.log(LOG,lei.toString(), LogLevel.ERROR);
			    		// Tries left is 3-i-1: 2 after the first failure, 1 after the second, and
			    		// 0 after the third, which then returns null.
			    		JOptionPane.showMessageDialog(dialog, "Wrong Password"+"\n"+"No of Tries left before the token gets locked : "+(3-i-1), "Wrong Password", JOptionPane.ERROR_MESSAGE);
			    		if(i == 3-1) {
			    			return null;
			    		}
			    		continue;
		    		}
	    		}catch(Exception exception){
	    			// Any non-login exception gives 235 and stops without further attempts.
	    			messages.setErrorCode(235L);
			        Log.log(LOG,messages.getErrorMessage(), LogLevel.INFO);
			        Log.log(LOG,exception.toString(), LogLevel.ERROR);
			        return null;
	    		}
	    			
	    	}
	    		
	    	// The PIN is read from the dialog after login; when it is null the dialog is closed
	    	// and mozA stays null.
	    	tokenPassword = dialog.getPassword();
            if (tokenPassword == null) {
                  if (dialog != null) {
                    dialog.closeDialog();
                  }
            } else{
            	mozA = tokenPassword.toCharArray();
            }
	    }else if(tokenPassword != null){
	    	mozA = tokenPassword.toCharArray();
	    }					    	
	    	
	    	
	    X509Certificate certificate = null;

		try {

			certificate = (X509Certificate) keyStore.getCertificate(certAlias);

		} catch (ClassCastException castException) {

			messages.setErrorCode(238L);
			Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);
			Log.log(LOG,castException.toString(), LogLevel.ERROR);

			return null;

		} catch (Exception exception) {

			messages.setErrorCode(238L);
			Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);
			Log.log(LOG,exception.toString(), LogLevel.ERROR);

			return null;
		}

		if (certificate == null) {

			messages.setErrorCode(238L);
			Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);

			return null;
		}
			
		PrivateKey privatekeyFile = null;

		try {

			// mozA may be null here, in which case getKey gets no password.
			privatekeyFile = (PrivateKey) keyStore.getKey(certAlias, mozA);

		} catch (ClassCastException castException) {

			messages.setErrorCode(239L);
			Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);
			Log.log(LOG,castException.toString(), LogLevel.ERROR);

			return null;

		} catch (UnrecoverableKeyException keyexception) {

			messages.setErrorCode(239L);
			Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);
			Log.log(LOG,keyexception.toString(), LogLevel.ERROR);

		} catch (Exception exception) {

			messages.setErrorCode(239L);
			Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);
			Log.log(LOG,exception.toString(), LogLevel.ERROR);
		}

		// As in the JKS path, the two handlers above do not return, so they end here with code 239
		// again and null.
		if (privatekeyFile == null) {

			messages.setErrorCode(239L);
			Log.log(LOG,messages.getErrorMessage(), LogLevel.ERROR);

			return null;
		}

		SignatureOutput signatureOutput = new SignatureOutput();

		signatureOutput.setCertificate(certificate);
		signatureOutput.setPrivateKey(privatekeyFile);

		return signatureOutput;
	}
	
}
