/*
 * Signs data with a certificate taken from a key store that is held in static fields and shared by
 * every JSign instance in the JVM. The static setters choose a store type, a stream and the
 * passwords. setStoreType then checks them with checkStoreParams, opens the store in loadKeyStore
 * and fills signerCerts through CertificateLister. Each instance holds the options for one
 * signature, picks a certificate by subject and serial (directly or from a selection dialog) and
 * takes its data either in memory or as a file path. sign, signToFile and signToFileForLargeFile
 * run validateInputParams and then hand the instance to a PKCS7 or raw generator. The static
 * initializer must succeed first, and the PKCS11, Mozilla and PKCS12 UI methods collect slot,
 * library and PIN details through dialogs, write pkcs11.cfg in the user's home folder and finish
 * by calling setStoreType; failures in setters and signing calls come back as false, null or -1,
 * with a code recorded in the instance's ErrorMessages.
 */
package com.tcs.jie.signer;

import com.safenetinc.luna.provider.LunaProvider;
import com.tcs.jie.license.LicenseCheck;
import com.tcs.jie.license.ValidatorException;
import com.tcs.jie.utils.ErrorMessages;
import com.tcs.jie.utils.ValidateConfig;
import com.tcs.slot.Slot;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.security.AuthProvider;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.ProviderException;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.StringTokenizer;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import unnamed.Base64Encoder;
import unnamed.CertDetails;
import unnamed.CertParams;
import unnamed.CertificateEntry;
import unnamed.DataBlock;
import unnamed.InitException;
import unnamed.KeyFailure;
import unnamed.Log;
import unnamed.LogFactory;
import unnamed.LogLevel;
import unnamed.Paths;
import unnamed.ProviderDetails;
import unnamed.SignException;
import unnamed.Signer;
import unnamed.SignerException;
import unnamed.SigningFailure;

/**
 * The static fields describe the one store currently open for the whole process, so every instance
 * signs with whatever store setStoreType loaded last. The instance fields describe a single
 * signing request: its data, algorithms, certificate choice and output.
 */
public class JSign
{	
	/**
	 * Password dialog created by the ask-PIN-always login loops in loadKeyStore and
	 * loadMozillaKeyStore, where it also serves as the login callback handler. The UI methods read
	 * its cancelled state after setStoreType fails, so it stays null until such a login has run.
	 */
	static PasswordDialog pinHandler						=	null;
	
	/**
	 * Filled by loadKeyStore from CertificateLister. It is set to null by the UI setup methods,
	 * and after a certificate is chosen from the dialog while ask-PIN-always is on.
	 * setSigningCertFromStore builds its lookup key from the converted subject, an underscore and
	 * the serial re-rendered by BigInteger in base 16.
	 */
	public static Map signerCerts; /* map of CertificateEntry keyed by subject_serial */
	/**
	 * The single loaded store for all instances. Each loadKeyStore branch replaces it, and many
	 * failure paths set it back to null.
	 */
	private static KeyStore keyStore;
	/**
	 * Exact type name accepted by setStoreType: one of WINDOWS-MY, PKCS12, PKCS11, Mozilla, JKS,
	 * HSMSafeNet or HSMIBM.
	 */
	private static String storeType;
	/**
	 * Holds a key store file stream for PKCS12 and JKS. For PKCS11, Mozilla and HSMIBM it holds
	 * PKCS#11 provider configuration text. It is only read when a load runs.
	 */
	private static InputStream storeStream;
	/**
	 * Key or PIN password, trimmed by setPassword. For every type except JKS, setStoreType copies
	 * it into storePassword.
	 */
	private static String password;
	/**
	 * Store password. Only JKS keeps it separate from password, and it is set through
	 * setStorePassword.
	 */
	private static String storePassword;
	private static String providerName;
	/**
	 * When true, PKCS11 and Mozilla logins use a dialog with up to three tries instead of the
	 * stored password, and the password checks let a PKCS11 store through without one.
	 */
	private static boolean askPinAlways;
	
	/**
	 * Set true after a PKCS11 or Mozilla store loads while the license session-reuse flag is Y.
	 * While it is true, the UI methods skip their PIN dialog and loadKeyStore keeps the previous
	 * provider logged in unless the flag is N. selectSlot clears it.
	 */
	private static boolean sessionReused = false;
	
	
	/**
	 * Filled by loadCertChain; element 0 is the signer certificate encoded by
	 * getSelectedSignerCertEncoded.
	 */
	private X509Certificate[] certChain;
	private String comments;
	private String documentName;
	private String hashAlgorithm;
	private String sigAlgorithm;
	private Date signingTime;
	private String timestampUrl;
	/**
	 * Details of the chosen certificate, filled by setSelectedCertDetails and read by the two
	 * getSelectedSignerCert methods.
	 */
	private CertDetails selectedCert;
	private String outputFile;
	/**
	 * Kept in the range 0 to 2 by setRevocationCheckLevel; a value of 0 stops certValidationLevel
	 * from being set to 3.
	 */
	private int revocationCheckLevel;
	/**
	 * Kept in the range 1 to 3 by setCertificateValidationLevel.
	 */
	private int certValidationLevel;
	/**
	 * Either 0 or 1; signChunksLength only works with 0.
	 */
	private int signatureFormat;
	/**
	 * Kept in the range 0 to 2 by setIncludeChain; the constructor sets 1.
	 */
	private int includeChain;
	private boolean detached;
	private boolean pkcs7;
	private CertParams certParams;
	/**
	 * With 1, setDetached may change detached. setChallengeResponse sets it to 0, after which
	 * detached is forced to true. Any other value makes setDetached refuse the call.
	 */
	private long detachedState									=	1L;
	private DataBlock signData;
	private DataBlock signature;
	/**
	 * Filled by splitChunks through signChunksLength and read one piece at a time by
	 * getSignChunks.
	 */
	private String[] signChunks									=	null;
	/**
	 * Number of characters in each chunk of the signature text, for example 4096 characters per
	 * piece.
	 */
	private int chunkSize										=	4096;
	private ErrorMessages errors;
	private String dataFilePath;
	/**
	 * True after updateDataForLargeFile. In that mode signData is null and validateInputParams
	 * requires dataFilePath and outputFile instead.
	 */
	private boolean dataFromFile;
	
	
	private static ValidateConfig validateConfig;
	/**
	 * Path of the last PKCS12 file that opened successfully in setPKCS12UI, shared by all
	 * instances.
	 */
	static String lastPfxPath;
	private String pfxFilePath;
	private String pfxPassword;
	private static String certsFolderPath;
	private static String crlFolderPath;
	
	/**
	 * Decides whether the Mozilla setup shows its password dialog. It becomes true after a Mozilla
	 * test load fails with 232, and while it is true loadMozillaKeyStore copies password into
	 * storePassword.
	 */
	private static boolean promptPassword						=	false;
	private static String hsmType						 		=	null;
	/**
	 * Slot number used to build the slot: text that loads the HSMSafeNet store; defaults to 1.
	 */
	private static int slotId									=	1;
	private String challengeResponse;
	
	private static AuthProvider authProvider					=	null;
	
	/**
	 * Last provider built by a non-prompting PKCS11 or Mozilla load, or the provider found after
	 * the HSMSafeNet provider is registered.
	 */
	private static Provider provider							=	null;
	private static Object logger = LogFactory.getLogger(JSign.class);

	/**
	 * Runs once when the class is initialized. Any failure to read or validate the license becomes
	 * a RuntimeException, which leaves the class unusable for the rest of the JVM.
	 */
	static
	{
		try
		{
			// Reads the license bytes from a classpath resource found through LicenseCheck's class
			// loader. A missing resource gives a null stream, and the read then fails inside the
			// outer try, which reports it as a license failure.
			InputStream certStream = LicenseCheck.class.getClassLoader().getResourceAsStream("cert1.jpg");
			ByteArrayOutputStream certBaos = new ByteArrayOutputStream();
			int byteRead = 0;
			// Copies the resource 1000 bytes at a time until read returns -1.
			do
			{
				byte[] buffer = new byte[1000];
				byteRead = certStream.read(buffer);
				if(byteRead != -1)
				{
					certBaos.write(buffer, 0, byteRead);
				}
			} while(byteRead > 0);
			certStream.close();
			byte[] ba = certBaos.toByteArray();
			certBaos.close();
			
			try
			{
				// The license bytes must be loaded before validate is called.
				LicenseCheck.loadLicense(ba);
				LicenseCheck.validate();
			}
			catch(ValidatorException ee)
			{
				ee.printStackTrace();
				throw new RuntimeException("License Validation failed.");
			}
			catch(Exception ee)
			{
				ee.printStackTrace();
				throw new RuntimeException("License Validation failed.");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException("License Validation failed.");
		}
		
		// Error texts are loaded before anything below calls ErrorMessages.getMessage.
		ErrorMessages.load("errorMessages.properties");
		JSign.setLoggingEnabled(false);
		
		// A configuration that cannot be built leaves validateConfig null. Class loading still
		// succeeds, but every constructor call then throws InitException with code 1501.
		try
		{
			setValidateConfig(new ValidateConfig());
		}
		catch(InitException e)
		{
			setValidateConfig(null);
		}
		catch(SignException e)
		{
			setValidateConfig(null);
		}
		
		// Defaults to using the stored password instead of asking for the PIN on each load.
		JSign.askPinAlways(0);
		
		JSign.setCertsFolderPath(Paths.certsFolder);
		JSign.setCRLFolderPath(Paths.crlFolder);
	}
	
	
	/**
	 * Each new instance re-runs license validation unless the status is -100, then fills in
	 * default options. setErrors must run before the setters below, because each setter writes its
	 * result code into errors.
	 */
	public JSign()
	{
		if(LicenseCheck.getStatus() != -100)
		{
			LicenseCheck.validate();
		}
		signData = null;
		dataFilePath = null;
		dataFromFile = false;

		Log.log(logger, "In constructor JSign", LogLevel.DEBUG);
		this.setErrors(new ErrorMessages());

		// Without a validation configuration no instance can be made, because setProviderName and
		// the certificate validator both depend on it.
		if ( getValidateConfig() == null )
		{
			this.errors.setError(1501L);
			Log.log(logger, this.errors.getErrorMessage(), LogLevel.ERROR);

			throw new InitException();
		}

		// Defaults: attached PKCS7, signature format 0, chain option 1, validation level 1,
		// provider BC, SHA-1 with sha1withRSA.
		this.setCertParams(new CertParams());
		this.setDetached(false);
		this.setPKCS7(true);
		this.setSignatureFormat(0);
		this.setIncludeChain(1);
		this.setCertificateValidationLevel(1);
		this.setProviderName("BC");		
		this.setHashAlgorithm("SHA-1");
		this.setSigAlgorithm("sha1withRSA");
		
		// The setters above recorded 0; this overwrites it so that getErrorCode on a fresh
		// instance returns -1.
		this.errors.setError(-1L);
	}

	
	/**
	 * Signs the in-memory data set by updateData or updateDataFile and returns the signature
	 * bytes, or null with an error code. Data chosen with updateDataForLargeFile leaves signData
	 * null, so this method records 117 for it.
	 */
	public byte[] sign()
	{
		Log.log(logger, "In JSign sign() ", LogLevel.DEBUG);
		if ((this.signData != null) && (this.signData.getData().length > 0))
		{
			// prepareSignature has already recorded its own code, so nothing else is set here.
			boolean b = this.prepareSignature();
			if(!b)
			{
				return null;
			}

			if((this.signature == null) || (this.signature.getData().length <= 0))
			{
				return null;
			}
			else
				return this.signature.getData();
		}
		else
		{
			this.errors.setError(117L);
			Log.log(logger, ErrorMessages.getMessage(117L), LogLevel.ERROR);
			return null;
		}
	}

	
	/**
	 * Shared by sign and signToFileForLargeFile. It validates the inputs, maps the validation
	 * code, builds the generator that matches the PKCS7 flag and runs it, then reads the result
	 * back with getSignature. The generator receives this instance, so it reads the options and
	 * error handler from it.
	 */
	private boolean prepareSignature()
	{
		Log.log(logger,  "In JSign signData() ", LogLevel.DEBUG);
		
		SignGenerator signGenerator;
		
		long e = this.validateInputParams();
	
		// Code 107 is only logged and is not stored in errors. Codes 240 and 241, for a missing
		// subject or serial, are both reported as 501.
		if ( e != 0 )
		{
			if( e == 107L )
			{
				Log.log(logger, ErrorMessages.getMessage(e), LogLevel.ERROR);
				return false;
			}
			else if ( (e == 240L) || (e == 241L) )
			{
				errors.setError(501L);
				Log.log(logger, errors.getErrorMessage(), LogLevel.ERROR);
				return false;
			}
			else
			{
				errors.setError(e);
				Log.log(logger, errors.getErrorMessage(), LogLevel.ERROR);
				return false;
			}
		}

		try
		{
			// The provider name is fixed here, replacing any earlier choice: BC for PKCS7 and SUN
			// for raw signatures. If the configuration lacks that name, setProviderName only logs
			// and the old name stays.
			if (this.isPKCS7())
			{
				this.setProviderName("BC");
				signGenerator = new Pkcs7SignGenerator(this);
			}
			else /* Raw Signature */
			{
				this.setProviderName("SUN");
				signGenerator = new RawSignGenerator(this);
			}

		}
		catch(SignException e2)
		{
			/* flag the smartcard error when the exception carries its message */
			String message = ErrorMessages.getMessage(136L);
			if(e2.getMessage().indexOf(message) >= 0)
				errors.setError(136L);
			
			return false;
		}
		catch(SignerException e2)
		{
			return false;
		}
		catch(SigningFailure e2)
		{
			return false;
		}
		catch(KeyFailure e2)
		{
			return false;
		}
		catch(CertificateExpiredException e3)
		{
			return false;
		}
		catch(Exception e4)
		{
			return false;
		}

		// sign is called outside the try, so an exception it throws reaches the caller of sign or
		// signToFileForLargeFile.
		signGenerator.sign();

		// A nonzero code left by the generator counts as failure even when a signature object was
		// produced.
		if(this.errors.getErrorCode() != 0)
		{
			return false;
		}
		Log.log(logger,  ErrorMessages.getMessage(710L), LogLevel.INFO);

		if(this.getSignature() == null)
		{
			Log.log(logger,  ErrorMessages.getMessage(508L), LogLevel.ERROR);
			Log.log(logger,  ErrorMessages.getMessage(121L), LogLevel.ERROR);
			return false;
		}

		return true;

	}
	/**
	 * Signs and splits the output into chunkSize-character pieces, for callers that fetch them one
	 * at a time with getSignChunks. Only signature format 0 is accepted; any other format records
	 * 539 and returns -1.
	 */
	public int signChunksLength(){
		if(signatureFormat != 0){
			errors.setError(539L);
			Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
			return -1;
		}
		
		byte[] signByte=this.sign();
		if(signByte!=null && signByte.length>0){
			// The signature bytes become a String in the platform charset before splitting, so the
			// count is in characters.
			return splitChunks(new String(signByte),chunkSize);
			
		}
		return -1;
	}
	
	/**
	 * Splits the data or long string into chunks of the given length.
	 */
	private int splitChunks(String plainText,int length) {
		signChunks = null;
		// The count rounds up. Example: 10000 characters with length 4096 gives ceil(2.44) = 3
		// chunks, holding 4096, 4096 and 1808 characters.
		signChunks = new String[(int) Math.ceil((float) plainText.length()/ length)];
		// A single chunk stores the whole text directly. An empty text gives zero chunks, and the
		// method returns 0.
		if (signChunks.length != 1) {
			for (int i = 0; i < signChunks.length; i++) {
				String t = "";
				if (i < (signChunks.length - 1)) {
					t = plainText.substring(i * length, (i + 1) * length);
				}
				else {
					t = plainText.substring(i * length);
				}
				signChunks[i] = t;
			}
		}
		else {
			signChunks[0] = plainText;
		}
		
		return signChunks.length;
	}
	


	/**
	 * Valid indexes run from 0 to the count returned by signChunksLength minus one; before that
	 * call signChunks is null.
	 */
	public String getSignChunks(int index){
		return signChunks[index];
	}
	
	/**
	 * Returns 0, or the code of the first check that fails. Certificate and store parameters are
	 * checked first, then the data source, then the hash and signature algorithm names.
	 */
	private long validateInputParams()
	{
		Log.log(logger,  "In JSign validateInputParams", LogLevel.DEBUG);
		long e;
		if(this.certParams == null)
		{
			return 112L;
		}
		else
		{
			e = this.validateCertParams();
			if ( e != 0 )
			{
				return e;
			}
		}

		// In-memory mode needs non-empty signData. File mode needs both the input path and an
		// output file; signToFileForLargeFile sets the output file just before calling
		// prepareSignature.
		if ( !dataFromFile )
		{
			if ( this.signData == null || this.signData.getData().length <= 0 )
			{
				return 117L;
			}
		}
		else
		{
			if ( dataFilePath == null || dataFilePath.length() <= 0 )
			{
				return 122L;
			}
			
			if ( outputFile == null || outputFile.length() <= 0 )
			{
				return 525L;
			}
		}

		if (this.hashAlgorithm == null || this.hashAlgorithm.length() <= 0 )
			return 118L;

		if (this.sigAlgorithm == null || this.sigAlgorithm.length() <= 0 )
			return 119L;

		if (this.errors == null )
			return 120L;

		return 0;
	}

	/**
	 * Checks the static store settings against what each store type needs. The local storePassword
	 * holds getStorePassword's result, which for every type except JKS is the key password.
	 */
	private long validateCertParams()
	{
		Log.log(logger,  "In JSign validateCertParams()", LogLevel.DEBUG);
		String t = getStoreType();
		InputStream f = getStoreInputStream();
		String p = getPassword();
		String storePassword = getStorePassword();
		String c = this.certParams.getSubject();
		String d = this.certParams.getSerialNo();
		
		if (t == null || t.length() <= 0 )
			return 103L;

		// These comparisons ignore case, but setStoreType only ever stores the exact names.
		if (f == null && ( t.equalsIgnoreCase("Mozilla") 
							|| t.equalsIgnoreCase("PKCS12")
							|| t.equalsIgnoreCase("PKCS11") 
							||t.equalsIgnoreCase("JKS")))
			return 104L;

		// A PKCS11 store with no password passes only when ask-PIN-always is on. Example: type
		// PKCS11, empty password and askPinAlways true give !true || !true, which is false, so 242
		// is not returned.
		if( ( t.equalsIgnoreCase("PKCS12") 
				|| t.equalsIgnoreCase("PKCS11") 
				||t.equalsIgnoreCase("JKS") ) 
				&& ((p == null || p.length() <= 0 ) && (!askPinAlways || !t.equals("PKCS11") )))
			return 242L;
		
		// A JKS store needs its separate store password in addition to the key password checked
		// above.
		if((t.equalsIgnoreCase("JKS"))&&(storePassword== null || storePassword.length()<=0 ))
			return 105L;

		// Store types that pick a certificate by name need both a subject and a serial here;
		// PKCS12 and the HSM types are not checked for them.
		if( ( t.equalsIgnoreCase("Mozilla") 
				|| t.equalsIgnoreCase("WINDOWS-MY")
				|| t.equalsIgnoreCase("PKCS11") 
				|| t.equalsIgnoreCase("JKS") )
				&& (c == null || c.length() <= 0 ))
			return 240L;

		if( ( t.equalsIgnoreCase("Mozilla") 
				|| t.equalsIgnoreCase("WINDOWS-MY")
				|| t.equalsIgnoreCase("PKCS11")
				|| t.equalsIgnoreCase("JKS") )
				&& (d == null || d.length() <= 0 ))
			return 241L;
		return 0;
	}

	
	/**
	 * Signs in memory and writes the bytes to f. If signing fails, code 121 replaces whatever code
	 * sign recorded.
	 */
	public boolean signToFile(String f)
	{
		Log.log(logger,  "In JSign.signToFile()", LogLevel.DEBUG);
		if ( f != null && f.length() > 0 )
		{
			byte[] s = this.sign();
			if ( s != null && s.length > 0 && (this.errors.getErrorCode() == 0) )
			{
				// saveFile records its own code on failure, and 0 on success.
				boolean b = this.saveFile(s, f);
				if ( b )
				{
					return true;
				}
				else
					return false;
			}
			else
			{
				this.errors.setError(121L);
				Log.log(logger,  errors.getErrorMessage(), LogLevel.ERROR);
				return false;
			}
		}
		else
		{
			this.errors.setError(122L);
			Log.log(logger,  errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
	}
	
	
	/**
	 * Signs the file named by updateDataForLargeFile. It stores f in outputFile, where
	 * validateInputParams checks it and getOutputFile exposes it, then returns prepareSignature's
	 * result. An existing output file is only noted at debug level.
	 */
	public boolean signToFileForLargeFile(String f)
	{
		Log.log(logger, "In JCipher.signToFileForLargeFile", LogLevel.DEBUG);		
		if ( dataFilePath == null || dataFilePath.length() <= 0 )
		{
			this.errors.setError(117L);
			Log.log(logger, ErrorMessages.getMessage(117L),LogLevel.ERROR);
			return false;
		}
		
		if( !(f!=null && f.trim().length()>0) )
		{
			this.errors.setError(122L);
			Log.log(logger, ErrorMessages.getMessage(122L),LogLevel.ERROR);
			return false;
		}
		
		File fOutput = new File(f);
		
		if(fOutput.exists())
		{
			Log.log(logger, ErrorMessages.getMessage(2501L), LogLevel.DEBUG);
		}		

		this.outputFile = f;
		boolean b = this.prepareSignature();
		if(!b)
			return false;
		else
			return true;
		
	}
	

	/**
	 * When certParams is null this returns a new object that is not kept, so values written to it
	 * are lost.
	 */
	CertParams getCertParams()
	{
		if ( certParams == null )
			return new CertParams();
		else
			return certParams;
	}

	
	int getIncludeChain() {
		return this.includeChain;
	}
	

	/**
	 * Accepts 0, 1 or 2. Any other value records 139 and leaves the previous value in place.
	 */
	public boolean setIncludeChain(int n)
	{
		if ( (n < 0) || (n > 2) )
		{
			this.errors.setError(139L);
			Log.log(logger,  errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
		else
		{
			this.includeChain = n;
			this.errors.setError(0L);
			return true;
		}
	}
		
	
	void setCertParams(CertParams c)
	{
		this.certParams = c;
	}

	
	String getComments()
	{
		return this.comments;
	}

	/**
	 * An empty or null comment is refused with 137, so a comment once set cannot be cleared
	 * through this method.
	 */
	public boolean setComments(String c)
	{
		if ( c != null && c.length() > 0 )
		{
			this.comments = c;
			this.errors.setError(0L);
			return true;
		}
		else
		{
			this.errors.setError(137L);
			Log.log(logger,  errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
	}
	
	
	boolean isDetached()
	{
		return this.detached;
	}


	/**
	 * Example: after setChallengeResponse, detachedState is 0, so setDetached(false) still leaves
	 * detached true, records 157 and returns false.
	 */
	public boolean setDetached(boolean d)
	{				
		if ( this.detachedState == 1 )
		{
			this.detached = d;
			this.errors.setError(0L);
			return true;
		}
		else if (this.detachedState == 0)
		{
			this.detached = true;
			this.errors.setError(157L);
			Log.log(logger,  errors.getErrorMessage(), LogLevel.INFO);
			return false;
		}
		else
		{
			this.errors.setError(158L);
			Log.log(logger,  errors.getErrorMessage(), LogLevel.INFO);
			return false;
		}
	}

	
	String getDocumentName() {
		return this.documentName;
	}

	/**
	 * Only stores the name; an empty or null name records 138.
	 */
	public boolean setDocumentName(String dn)
	{
		if ( dn != null && dn.length() > 0 )
		{
			this.documentName = dn;
			this.errors.setError(0L);
			
			return true;
		}
		else
		{
			this.errors.setError(138L);
			Log.log(logger,  errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
	}

	
	String getHashAlgorithm() {
		return this.hashAlgorithm;
	}
	
	
	String getSigAlgorithm() {
		return this.sigAlgorithm;
	}
	
	
	/**
	 * Any non-empty text is accepted here. Whether the algorithm exists is only found out when the
	 * generator uses it.
	 */
	public boolean setSigAlgorithm(String sa)
	{
		if ( sa != null && sa.length() > 0 )
		{
			this.sigAlgorithm = sa;
			this.errors.setError(0L);
			
			return true;
		}
		else
		{
			this.errors.setError(119L);
			Log.log(logger,  errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
	}
	
	
	Date getSigningTime() {
		return this.signingTime;
	}
	

	/**
	 * Stores the given time as is; null records 1021.
	 */
	public boolean setSigningTime(Date sTime)
	{
		if ( sTime != null )
		{
			this.signingTime = sTime;
			this.errors.setError(0L);
			return true;
		}
		else
		{
			this.errors.setError(1021L);
			Log.log(logger,  errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
	}
	
	
	/**
	 * Parses text in the pattern day name, month name, day, time, zone, year, using the default
	 * locale. On success it hands the Date to the Date overload, and parse failures record 1022.
	 */
	public boolean setSigningTime(String sTime)
	{
 		if ( sTime == null )
 		{
 			this.errors.setError(1021L);
 			Log.log(logger,  errors.getErrorMessage(), LogLevel.ERROR);
			return false;
 		}
 		else
 		{
 			Date tmpDate = null;
 			try
 			{
 				SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy");
 				tmpDate = formatter.parse(sTime);	
 			}
 			catch (ParseException e)
 			{
 				this.errors.setError(1022L);
 				Log.log(logger,  errors.getErrorMessage(), LogLevel.ERROR);
 				Log.log(logger,  e.toString(), LogLevel.ERROR);
 				return false;
 			}
 			
 			return this.setSigningTime(tmpDate);
 		}
	}
	
	
	String getTimestamp() {
		return this.timestampUrl;
	}

	
	/**
	 * Stores the timestamp URL without checking its form; null or empty records 140.
	 */
	public boolean setTimestamp(String tUrl)
	{
		if ( tUrl != null && tUrl.length() > 0 )
		{
			this.timestampUrl = tUrl;
			this.errors.setError(0L);
			return true;
		}
		else
		{
			this.errors.setError(140L);
			Log.log(logger,  errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
	}
	

	
	DataBlock getSignData() {
		return this.signData;
	}
	
	
	void setSignDataBlock(DataBlock dp)
	{
		this.signData = dp;
	} 


	
	DataBlock getSignature() {
		return signature;
	}



	void setSignature(DataBlock signature) {
		this.signature = signature;
	}



	boolean isPKCS7()
	{
		return pkcs7;
	}

	
	/**
	 * Only records the choice. prepareSignature later picks the generator and the provider name
	 * from it.
	 */
	public void setPKCS7(boolean p)
	{
		pkcs7 = p;
		this.errors.setError(0L);
		return;
	}


	
	int getRevocationCheckLevel()
	{
		return revocationCheckLevel;
	}
	
	
	/**
	 * Accepts 0, 1 or 2. Unlike setIncludeChain, success does not reset the error code. Set this
	 * before setCertificateValidationLevel, which refuses level 3 while this level is 0.
	 */
	public boolean setRevocationCheckLevel(int r)
	{
		if ( (r < 0) || (r > 2) )
		{
			this.errors.setError(262L);
			Log.log(logger,  errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
		else
		{
			this.revocationCheckLevel = r;
			return true;
		}
	}

	
	ErrorMessages getErrorHandler()
	{
		return this.errors;
	}
	
	
	void setErrors(ErrorMessages errors)
	{
		this.errors = errors;
		return;
	}


	
	/**
	 * Entry point for opening a store. It accepts one of seven exact type names, checks the
	 * settings with checkStoreParams and then calls loadKeyStore, so the stream and passwords must
	 * be set before calling it. A 135 from loadKeyStore, returned when the PIN dialog is
	 * cancelled, comes back as false without an error log.
	 */
	public static boolean setStoreType(String type)
	{
		long t;
		
		if(type != null && type.length() > 0)
		{
			if(	type.equals("WINDOWS-MY") 
					|| type.equals("PKCS12") 
					|| type.equals("PKCS11") 
					|| type.equals("Mozilla") 
					||type.equals("JKS")
					|| type.equals("HSMSafeNet")
					|| type.equals("HSMIBM")) 
			{
				storeType = type;
				// For every type except JKS the store password becomes the current key password,
				// so setPassword must run before setStoreType for it to take effect.
				if(!type.equals("JKS"))
					storePassword=password;
			}
			else
			{
				Log.log(logger,  ErrorMessages.getMessage(234L), LogLevel.ERROR);
				return false;
			}
		}
		else
		{
			Log.log(logger,  ErrorMessages.getMessage(103L), LogLevel.ERROR);
			return false;
		}

		// A bad type name returns false before this point, leaving the previous storeType only if
		// the name was rejected; an accepted name is stored before the parameter check.
		t = JSign.checkStoreParams();
		
		if( t == 0 )
		{
			if ( (t=JSign.loadKeyStore()) == 0 )
			{
				return true;
			}
			else
			{
				if(t == 135L)
					return false;
				else
				{
					Log.log(logger,  ErrorMessages.getMessage(t), LogLevel.ERROR);
					return false;
				}
			}
		}
		else
		{
			Log.log(logger, ErrorMessages.getMessage(t), LogLevel.ERROR);
			Log.log(logger, ErrorMessages.getMessage(154L), LogLevel.ERROR);
			return false;
		}
	}
	
	
	/**
	 * Only stores the stream; it is read later by the loader for the current store type.
	 */
	public static boolean setStoreInputStream(InputStream s)
	{
		if ( s == null )
		{
			Log.log(logger,  ErrorMessages.getMessage(104L), LogLevel.ERROR);
			return false;
		}
		else
			storeStream = s;

		return true;
	}

	
	/**
	 * Opens the file now, so a missing file is reported immediately with 142.
	 */
	public static boolean setStoreInputStream(String filePath)
	{
		FileInputStream f = null;
		try 
			{
				f = new FileInputStream(filePath);
			}
		catch (FileNotFoundException e) 
			{
				Log.log(logger, ErrorMessages.getMessage(142L), LogLevel.ERROR);
				return false;
			}

		return setStoreInputStream(f);
	}
	
	
	/**
	 * Surrounding spaces are trimmed before storing; null or empty logs 105 and keeps the old
	 * value.
	 */
	public static boolean setStorePassword(String p)
	{
		if ( p != null && p.length() > 0 )
		{
			storePassword = p.trim();
			return true;
		}
		else
		{
			Log.log(logger,  ErrorMessages.getMessage(105L), LogLevel.ERROR);
			return false;
		}
	}

	
	/**
	 * Surrounding spaces are trimmed, so a password that only differs by leading or trailing
	 * spaces is stored without them.
	 */
	public static boolean setPassword(String p)
	{
		if ( p != null && p.length() > 0 )
		{
			password = p.trim();
			return true;
		}
		else
		{
			Log.log(logger, ErrorMessages.getMessage(242L), LogLevel.ERROR);
			return false;
		}
	}


	/**
	 * Writes into getCertParams, which hands back an object that is not kept when certParams is
	 * null.
	 */
	boolean setCertSubject(String certSubject)
	{
		if ( certSubject != null && certSubject.length() > 0 )
		{
			this.getCertParams().setSubject(certSubject);			
			return true;
		}
		else
		{
			this.errors.setError(240L);
			Log.log(logger,  errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
	}

	
	/**
	 * The serial is stored as given; unlike setSigningCertFromStore it is not normalized through
	 * BigInteger.
	 */
	boolean setCertSerial(String certSerialNo)
	{
		if ( certSerialNo != null && certSerialNo.length() > 0 )
		{
			this.getCertParams().setSerialNo(certSerialNo);
			return true;
		}
		else
		{
			this.errors.setError(241L);
			Log.log(logger,  errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
	}
	
	
	/**
	 * Maps 1 to sha1withRSA and 2 to sha256withRSA; any other id returns null.
	 */
	String getSignatureAlgorithm( int SigAlgId )
	{
		switch(SigAlgId)
		{
		case 1:
			return "sha1withRSA";

		case 2:
			return "sha256withRSA";

			default:
				return null;
		}
	}
	

	static ValidateConfig getValidateConfig()
	{
		return validateConfig;
	}

	
	static void setValidateConfig(ValidateConfig validateConfig)
	{
		JSign.validateConfig = validateConfig;
		return;
	}

	int getCertValidationLevel() {
		return certValidationLevel;
	}

	
	/**
	 * Example: with revocationCheckLevel 0, asking for level 3 records 141 and keeps the old
	 * level, so raise the revocation level first.
	 */
	public boolean setCertificateValidationLevel(int certValidationLevel)
	{
		if ( (certValidationLevel < 1) || (certValidationLevel > 3) )
		{
			this.errors.setError(111L);
			Log.log(logger,  errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
		else if ( (this.revocationCheckLevel == 0) && (certValidationLevel == 3) )
		{
			this.errors.setError(141L);
			Log.log(logger,  errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
		else
		{
			this.certValidationLevel = certValidationLevel;
			this.errors.setError(0L);
			return true;
		}
	}
	

	/**
	 * Only 0 and 1 are accepted; anything else records 528.
	 */
	public boolean setSignatureFormat(int sf)
	{		
		if ( (sf != 0) && (sf != 1) )
		{
			this.errors.setError(528L);
			Log.log(logger,  errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
		else
		{
			this.signatureFormat = sf;
			this.errors.setError(0L);
			return true;
		}
	}
	

	int getSignatureFormat() {
		return signatureFormat;
	}

	/**
	 * Any non-empty name is accepted; the constructor's default is SHA-1.
	 */
	public boolean setHashAlgorithm(String hashAlgorithm)
	{
		if ( hashAlgorithm != null && hashAlgorithm.length() > 0 )
		{
			this.hashAlgorithm = hashAlgorithm;
			this.errors.setError(0L);
			return true;
		}
		else
		{
			this.errors.setError(118L);
			Log.log(logger,  errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}

	}

	
	/**
	 * Takes 0 or 1 rather than a boolean; any other value logs 509 and leaves the flag unchanged.
	 * The value must be in place before setStoreType, because checkStoreParams and loadKeyStore
	 * read it.
	 */
	public static boolean askPinAlways(int askPinAlways)
	{
		Log.log(logger, "In JSign : askPinAlways()", LogLevel.DEBUG);

		if((askPinAlways < 0) || (askPinAlways > 1))
		{
			Log.log(logger,  ErrorMessages.getMessage(509L), LogLevel.ERROR);
			return false;
		}
		else
		{
			if(askPinAlways == 1)
			{
				JSign.askPinAlways = true;
				return true;
			}
			else
			{
				JSign.askPinAlways = false;
				return true;
			}
		}
	}
		
	/**
	 * Reads the whole file into memory. A missing file records 142, a read error 143, any other
	 * failure 126, and an empty path 122.
	 */
	private byte[] loadFile(String path)
	{
		Log.log(logger,  "In JVerify loadFile()", LogLevel.DEBUG);
		if ( path != null && path.length() > 0 )
		{
			byte[] fileBytes = null;
			File file = null;

			file = new File(path);
			if(!file.exists())
			{
				this.errors.setError(142L);
				Log.log(logger,  errors.getErrorMessage(), LogLevel.ERROR);
				return null;
			}
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			FileInputStream fis;
			
			try 
			{
				fis = new FileInputStream(file);
				
				// Reads 1000 bytes per pass and stops at -1, or on a read that returns zero bytes.
				while(true)
				{
					byte buffer[] = new byte[1000];
					int nread = fis.read(buffer);
					
					if(nread != -1)
						baos.write(buffer, 0, nread);
					
					if (nread <= 0)
					{
						break;
					}
				}

				fis.close();

				fileBytes = baos.toByteArray();
				baos.close();
			} 
			catch (FileNotFoundException e) 
			{
				this.errors.setError(142L);
				Log.log(logger,  errors.getErrorMessage(), LogLevel.ERROR);
				Log.log(logger,  e.toString(), LogLevel.ERROR);
				return null;
			}
			catch(IOException e)
			{
				this.errors.setError(143L);
				Log.log(logger,  errors.getErrorMessage(), LogLevel.ERROR);
				Log.log(logger,  e.toString(), LogLevel.ERROR);
				return null;
			}
			catch(Exception e)
			{
				this.errors.setError(126L);
				Log.log(logger,  errors.getErrorMessage(), LogLevel.ERROR);
				Log.log(logger,  e.toString(), LogLevel.ERROR);
				return null;
			}
			return fileBytes;
		}
		else
		{
			this.errors.setError(122L);
			Log.log(logger,  errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		
	}
	
	
	
	public long getErrorCode()
	{
		return errors.getErrorCode();
	}
	
	
	public String getErrorMessage()
	{
		return errors.getErrorMessage();
	}
	
	
	/**
	 * Item 1 gives the issuer and item 2 the subject, both with EMAILADDRESS= shown as E=; items
	 * 3, 4 and 5 give the serial, valid-from and valid-to; item 6 gives the certificate class from
	 * the validator. A selected certificate and a non-empty signerCerts map are required first.
	 */
	public String getSelectedSignerCertDetails(int item)
	{
		Log.log(logger, "In Jsign getSelectedSignerCertDetails()", LogLevel.DEBUG);
		if ( !(item >= 1 && item <= 6) )
		{
			this.errors.setError(512L);
			Log.log(logger,  errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		
		if( selectedCert == null || selectedCert.getSubjectName() == null || selectedCert.getSerialNo() == null 
				|| selectedCert.getIssuerName() == null || selectedCert.getValidFrom() == null)
				{
			errors.setError(501L);
			Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
			return null;
		}
		
		if( signerCerts == null || signerCerts.size() <= 0 )
		{
			errors.setError(246L);
			Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
			return null;
		}

		String ret = null;

		switch ( item )
		{
		case 1:
			ret = selectedCert.getIssuerName();
			if(ret != null)
				ret = this.convertDN(ret, 1);
			
			this.errors.setError(0L);
			
			break;
		case 2:
			ret = selectedCert.getSubjectName();
			if(ret != null)
				ret = this.convertDN(ret, 1);
			
			this.errors.setError(0L);
			break;
		case 3:
			ret = selectedCert.getSerialNo();
			
			this.errors.setError(0L);
			break;
		case 4:
			ret = selectedCert.getValidFrom();
			
			this.errors.setError(0L);
			break;
		case 5:
			ret = selectedCert.getValidTo();
			
			this.errors.setError(0L);
			break;
		case 6:
			// The lookup key for item 6 is the issuer name, an underscore and the serial.
			String key = selectedCert.getIssuerName()+ "_" +selectedCert.getSerialNo();
			
			CertificateEntry entry = (CertificateEntry)signerCerts.get(key);
			
			if(entry== null )	
			{
				this.errors.setError(536L);
				Log.log(logger, this.errors.getErrorMessage(), LogLevel.ERROR);
				return null;
			}
			else
			{
				String certClass = getCertificateClassName(entry.getCertificate());
				this.errors.setError(0L);
				return certClass;
			}
		default:
			this.errors.setError(512L);
			Log.log(logger,  errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		return ret;
	}
	
	
	/**
	 * Returns the Base64 encoding that setSelectedCertDetails stored for the chosen certificate.
	 */
	public String getSelectedSignerCertificate()
	{
		Log.log(logger, "In Jsign getSelectedSignerCertificate()", LogLevel.DEBUG);
		String encodedSignerCert = null;
		
		if( selectedCert == null || selectedCert.getSubjectName() == null || selectedCert.getSerialNo() == null 
			|| selectedCert.getIssuerName() == null || selectedCert.getValidFrom() == null)
		{
			errors.setError(501L);
			Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
			return null;
		}
		
		if( signerCerts == null || signerCerts.size() <= 0 )
		{
			errors.setError(246L);
			Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
			return null;
		}
		
		encodedSignerCert = selectedCert.getEncodedCert();
		errors.setError(0L);
		return encodedSignerCert;
	}
	
	
	/**
	 * Switches the shared Log on or off for the whole process and always returns true.
	 */
	public static boolean setLoggingEnabled(boolean t)
	{
		Log.setEnabled(t);
		Log.log(logger, "Logging Enabled : "+t,LogLevel.INFO);
		return true;
	}	

	
	/**
	 * When a challenge response is set, the data is decoded in the platform charset, followed by
	 * two underscores and the response, and encoded again. Example: data abc with response 42 is
	 * signed as the bytes of abc__42. File mode is cleared, so the next sign uses this data.
	 */
	public boolean updateData(byte[] data)
	{
		if(data != null && data.length > 0)
		{
			String randomNo = getChallengeResponse();
			
			if(randomNo!=null && randomNo.length()>0)
			{
				Log.log(logger, "Appending Random number to data", LogLevel.DEBUG);
				
				String txtData = new String(data);
				txtData = txtData + "__" + randomNo;
				this.setSignDataBlock(new DataBlock(txtData.getBytes()));
			}
			else
			{
				this.setSignDataBlock(new DataBlock(data));
			}
			
			dataFilePath = null;
			dataFromFile = false;
		}
		else
		{
			this.errors.setError(117L);
			Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
			return false;
		}
		
		errors.setError(0L);
		return true;
	}
	

	/**
	 * The text is encoded with the platform charset before being passed to the byte overload.
	 */
	public boolean updateData(String data)
	{
		Log.log(logger, "In Jsign updateData(String)", LogLevel.DEBUG);
		if(data != null && data.length() > 0)
			return this.updateData(data.getBytes());
		else
		{
			this.errors.setError(117L);
			Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
			return false;
		}
	}
	
	
	/**
	 * Loads the whole file and passes it to updateData, so a challenge response is appended to
	 * file contents too. The code is then forced to 0.
	 */
	public boolean updateDataFile(String path)
	{
		Log.log(logger, "In Jsign updateDataFile()", LogLevel.DEBUG);
		if(path != null &&  path.length() > 0)
		{
			byte[] fileBytes = null;
			fileBytes = loadFile(path);
			if(fileBytes == null || fileBytes.length <= 0)
				return false;
			
			this.updateData(fileBytes);
			this.errors.setError(0L);
			
			return true;
		}
		else
		{
			this.errors.setError(122L);
			Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
			
			return false;
		}
	}
	
	
	/**
	 * Only checks that the file exists; the contents are read when the generator runs. Any
	 * in-memory data is dropped, so the next operation must be signToFileForLargeFile.
	 */
	public boolean updateDataForLargeFile(String f)
	{
		Log.log(logger, "In JSign.updateDataForLargeFile", LogLevel.DEBUG);
		
		if( !(f!=null && f.trim().length()>0) )
		{
			this.errors.setError(122L);
			Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
			
			return false;
		}		
		
		File file = new File(f);
		
		if(!file.exists())
		{
			this.errors.setError(142L);
			Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
			
			return false;
		}		
		
		dataFilePath = f;
		signData = null;
		dataFromFile = true;
		
		this.errors.setError(0L);
		
		return true;
		
	}
	/**
	 * Writes outBuf to s, overwriting an existing file after a warning. If the parent folder does
	 * not exist, 151 is recorded and nothing is written.
	 */
	private boolean saveFile(byte[] outBuf,String s)
	{
		Log.log(logger,  "In saveFile method", LogLevel.DEBUG);
		FileOutputStream fp = null;

		if ( outBuf == null || outBuf.length <= 0 )
		{
			this.errors.setError(150L);
			Log.log(logger,  errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}

		if ( s == null || s.length() <= 0 )
		{
			this.errors.setError(122L);
			Log.log(logger,  errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}

		File f = new File(s);

		if(f.exists())
			Log.log(logger, ErrorMessages.getMessage(2501L), LogLevel.WARNING);
		else
		{
			String t = f.getAbsolutePath();
			// The parent folder is everything before the last separator in the absolute path.
			String upDir = t.substring(0,t.lastIndexOf(File.separator));
			File dir = new File(upDir);
			if(!dir.exists())
			{
				this.errors.setError(151L);
				Log.log(logger,  errors.getErrorMessage(), LogLevel.ERROR);
				return false;
			}
		}

		try
		{
			fp = new FileOutputStream(s);
			fp.write(outBuf);
			fp.close();

			this.errors.setError(0L);
			return true;
		}
		catch( FileNotFoundException e )
		{
			this.errors.setError(124L);
			Log.log(logger,  errors.getErrorMessage(), LogLevel.ERROR);
			Log.log(logger,  e.toString(), LogLevel.ERROR);
			return false;
		}
		catch(IOException e)
		{
			this.errors.setError(124L);
			Log.log(logger,  errors.getErrorMessage(), LogLevel.ERROR);
			Log.log(logger,  e.toString(), LogLevel.ERROR);
			return false;
		}
		catch(Exception e)
		{
			this.errors.setError(124L);
			Log.log(logger,  errors.getErrorMessage(), LogLevel.ERROR);
			Log.log(logger,  e.toString(), LogLevel.ERROR);
			return false;
		}
	}
	
	
	/**
	 * Maps the exact type names to 1 to 7 for the switch in loadKeyStore; an unknown or empty name
	 * gives 100, which lands in that switch's default case.
	 */
	private static int getKeyStoreCode(String storeTypeString)
	{
		Log.log(logger, "In CertificateLister.getKeyStoreCode()", LogLevel.DEBUG);
		if ( storeTypeString != null && storeTypeString.length() > 0 )
		{
			if ( storeTypeString.equals("PKCS12") )
			{
				return 1;
			}
					
			else if ( storeTypeString.equals("PKCS11") )
			{
				return 2;
			}

			else if ( storeTypeString.equals("WINDOWS-MY") )
			{
				return 3;
			}

			else if ( storeTypeString.equals("Mozilla") )
			{
				return 4;
			}
			
			else if( storeTypeString.equals("JKS"))
			{
				return 5;
			}
			else if(storeTypeString.equals("HSMSafeNet"))
			{
				return 6;
			}
			else if(storeTypeString.equals("HSMIBM"))
			{
				return 7;
			}
		}
		
		return 100;		
	}
	
	
	/**
	 * HSMSafeNet needs no stream. WINDOWS-MY needs neither a stream nor a password. Mozilla needs
	 * a stream but no password, and PKCS11 may lack a password only when ask-PIN-always is on.
	 */
	private static long checkStoreParams()
	{
		if(storeType != null && storeType.length() > 0)
		{
			if(!storeType.equals("HSMSafeNet"))
			{
				if(storeStream == null)
				{
					if(storeType.equals("HSMIBM")||storeType.equals("PKCS12") || storeType.equals("PKCS11") || storeType.equals("Mozilla")||storeType.equals("JKS"))
					{
						Log.log(logger,  ErrorMessages.getMessage(104L),LogLevel.ERROR);
						return 104L;
					}
				}
			}
			// This tests storePassword, which setStoreType has already copied from password for
			// every type except JKS.
			if(storePassword == null)
			{
				if( (storeType.equals("HSMSafeNet") 
					|| storeType.equals("HSMIBM") 
					||storeType.equals("JKS")
					|| storeType.equals("PKCS12") 
					|| storeType.equals("PKCS11")) 
					&& (!askPinAlways || !storeType.equals("PKCS11")))
				{
					Log.log(logger,  ErrorMessages.getMessage(105L),LogLevel.ERROR);
					return 105L;
					
				}
			}
		}
		else
		{
			Log.log(logger,  ErrorMessages.getMessage(103L), LogLevel.ERROR);
			return 103L;
		}
		
		return 0;
	}
	

	/* Removes the key store's provider and logs out of the given provider */
	private static void logoutProvider(AuthProvider p)
	{
		// Callers evaluate keyStore.getProvider() before calling, so when no store exists yet the
		// exception is raised in the caller's own try, which only logs it.
		try 
		{
			// The provider is removed from the global Security list by name before logging out, so
			// a new provider of the same kind can be registered afterwards.
			Security.removeProvider(keyStore.getProvider().getName());
			
			if(p != null)
				p.logout();
		}
		catch (Exception e) 
		{
			Log.log(logger,  e.toString(), LogLevel.DEBUG);
		}
	}

	/**
	 * Opens the store named by storeType from the static stream and passwords, replacing keyStore,
	 * then lists the signing certificates into signerCerts. Returns 0 or an error code, and the
	 * certificate list is only rebuilt after a load that succeeded.
	 */
	private static long loadKeyStore()
	{
		Log.log(logger, "In loadKeyStore()", LogLevel.DEBUG);
		long r = -1;
		
		try
		{
			// Checks the settings again, since this method can be reached only through
			// setStoreType, which has already run the same check.
			long ret = checkStoreParams();
			
			if( ret == 0 )
			{
				// The java.vendor property decides which PKCS#11 provider class is loaded by
				// reflection. A vendor string containing none of the expected markers gives 159.
				String javaVendor = System.getProperty("java.vendor");
				switch(JSign.getKeyStoreCode(storeType))
				{
				
				case 1:
					Log.log(logger, "Loading PKCS12 Store...", LogLevel.DEBUG);
					try 
					{
						// Any previous store's provider is logged out and removed before the new
						// PKCS12 store replaces it.
						logoutProvider((AuthProvider)keyStore.getProvider());
					}
					catch(Exception e) 
					{
						Log.log(logger, e.toString(), LogLevel.DEBUG);		
					}
					
					try
					{
						keyStore = KeyStore.getInstance("PKCS12");
						
						if(keyStore == null)
						{
							r = 231L;							
							Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
							return r;
						}
						
						// Reads the file stream with storePassword, which setStoreType filled from
						// the key password.
						keyStore.load(storeStream,storePassword.toCharArray());
						
						r = 0L;		
					}
					catch(IOException e) 
					{
						r = 231L;						
						Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
					
						// A decryption failure in the message also logs 232, but 231 is still
						// returned.
						if(e.toString().indexOf("failed to decrypt safe contents entry") >= 0)
						{
							Log.log(logger, ErrorMessages.getMessage(232L), LogLevel.ERROR);
						}
						Log.log(logger, e.toString(), LogLevel.ERROR);
						
						keyStore = null;
						return r;
					}
					break;

				case 2:
					Log.log(logger, "Loading Token...", LogLevel.DEBUG);
					// Ask-PIN-always path: the configuration is read once, and each login attempt
					// builds and registers a fresh provider from it.
					if(askPinAlways)
					{
						byte[] ba = null;

						/* read the slot configuration */
						try
						{
							// available() is taken as the full length. That holds for the
							// ByteArrayInputStream the UI methods pass in.
							ba = new byte[storeStream.available()];
							storeStream.read(ba);
						}
						catch(IOException e)
						{
							r = 231L;						
							Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
						
							keyStore = null;
							return r;
						}
						
						/* login to the slot using the password dialog */
						pinHandler = new PasswordDialog("PKCS11");
						
						// Up to three login attempts. A successful login leaves the loop; a cancel
						// or the third failure returns early.
						for(int i=0;i<3;i++)
						{
							if(pinHandler.isCancelled())
							{
								pinHandler.dispose();
								r = 135L;						
								Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
							
								keyStore = null;
								return r;
							}
							
							InputStream slotStream = new ByteArrayInputStream(ba);
							AuthProvider prov = null;
							
							try
							{
								if(javaVendor == null || javaVendor.length() <= 0)
								{
									r = 160L;						
									Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
								
									keyStore = null;
									return r;			
								}				
								
								// The IBM provider class takes a BufferedReader and SunPKCS11
								// takes an InputStream, so the saved configuration is wrapped to
								// suit each.
								if(javaVendor.indexOf("IBM") >= 0)
								{
									Constructor<?> classCon = Class.forName("com.ibm.crypto.pkcs11impl.provider.IBMPKCS11Impl").getConstructor(new Class[]{BufferedReader.class});
									InputStreamReader slotReader = new InputStreamReader(slotStream);
									prov = (AuthProvider)classCon.newInstance(new Object[] {new BufferedReader(slotReader)});						
								}
								else if( (javaVendor.indexOf("Sun") >= 0) || (javaVendor.indexOf("Oracle") >= 0) )
								{
									Constructor<?> classCon = Class.forName("sun.security.pkcs11.SunPKCS11").getConstructor(new Class[]{InputStream.class});
									prov = (AuthProvider)classCon.newInstance(new Object[] {slotStream});
								}
								else
								{
									r = 159L;						
									Log.log(logger, ErrorMessages.getMessage(r) + " " + javaVendor, LogLevel.ERROR);
									keyStore = null;
									return r;
								}
									
								if(prov == null)
								{
									r = 233L;						
									Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
									
									pinHandler.dispose();
									keyStore = null;
									return r;
								}
								
								// The provider is registered globally so that KeyStore.getInstance
								// can find its store type by name.
								Security.addProvider(prov);
								
								if(javaVendor.indexOf("IBM") >= 0)
									keyStore = KeyStore.getInstance("PKCS11IMPLKS");
								else if( (javaVendor.indexOf("Sun") >= 0) || (javaVendor.indexOf("Oracle") >= 0) )
									keyStore = KeyStore.getInstance("PKCS11");
								else
								{
									r = 159L;						
									Log.log(logger, ErrorMessages.getMessage(r) + " " + javaVendor, LogLevel.ERROR);
									
									pinHandler.dispose();
									keyStore = null;
									return r;
								}
								
								if(keyStore == null)
								{
									r = 231L;
									
									Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
									pinHandler.dispose();
									return r;
								}
							}
							catch(ClassCastException e)
							{
								r = 233L;
								
								Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
								Log.log(logger, e.toString(), LogLevel.ERROR);
								pinHandler.dispose();
								keyStore = null;
								return r;
							}
							catch(InvocationTargetException e)
							{
								r = 233L;
								
								Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
								Throwable t = e.getTargetException();
								Log.log(logger, t.toString(), LogLevel.ERROR);
								pinHandler.dispose();
								keyStore = null;
								return r;
							}
							catch(Exception e)
							{
								r = 231L;
								
								Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
								Log.log(logger, e.toString(), LogLevel.ERROR);
								pinHandler.dispose();
								keyStore = null;
								return r;
							}							
							try
							{
								// The dialog serves as the callback handler that asks for the PIN
								// during login.
								prov.login(new Subject(), pinHandler);								
								pinHandler.dispose();
								break;
							}
							catch(LoginException e)
							{
								// A LoginException after the user cancelled counts as a cancel
								// (135), not a wrong PIN.
								if(pinHandler.isCancelled())
								{
									r = 135L;
									Log.log(logger, ErrorMessages.getMessage(r),LogLevel.INFO);
									pinHandler.dispose();
									keyStore = null;
									return r;
								}
								
								r = 232L;
								
								Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
								Log.log(logger, "Login Failed Attemp : "+(i+1), LogLevel.ERROR);
								Log.log(logger, e.toString(), LogLevel.ERROR);

								// Shows the tries left. Example: after the first failure i is 0,
								// so 3 - 0 - 1 = 2 is shown.
								JOptionPane.showMessageDialog(pinHandler, "Wrong Password\nNo of Tries left before the token gets locked : "+((3-i-1)), "Wrong Password", JOptionPane.ERROR_MESSAGE);
								
								if(i==2)
								{								
									pinHandler.dispose();
								
									keyStore = null;
									return r;
								}
							}
						}						

						try
						{
							// The provider is already logged in, so the store loads without a
							// stream or password.
							keyStore.load(null, null);
						}
						catch(IOException e)
						{
							r = 231L;						
							Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
							Log.log(logger, e.toString(), LogLevel.ERROR);
							
							keyStore = null;
							return r;
						}
					}
					else /* Not ask PIN Always */
					{
						// The previous provider is kept logged in only when the license allows
						// session reuse and a session has already been reused.
						if(LicenseCheck.getSessionReuseFlag().equals("N") || !sessionReused)
						{
							try 
							{
								logoutProvider((AuthProvider)keyStore.getProvider());
							}
							catch(Exception e) 
							{
								Log.log(logger, e.toString(), LogLevel.DEBUG);		
							}
						}
						
						try
						{
							if(javaVendor == null || javaVendor.length() <= 0)
							{
								r = 160L;						
								Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
							
								keyStore = null;
								return r;
							}
							
							if(javaVendor.indexOf("IBM") >= 0)
							{
								Constructor<?> classCon = Class.forName("com.ibm.crypto.pkcs11impl.provider.IBMPKCS11Impl").getConstructor(new Class[]{BufferedReader.class});
								InputStreamReader slotReader = new InputStreamReader(storeStream);
								
								provider = (Provider)classCon.newInstance(new Object[] {new BufferedReader(slotReader)});						
								Security.addProvider(provider);
								
								keyStore = KeyStore.getInstance("PKCS11IMPLKS");					
							}
							else if( (javaVendor.indexOf("Sun") >= 0) || (javaVendor.indexOf("Oracle") >= 0) )
							{
								Constructor<?> classCon = Class.forName("sun.security.pkcs11.SunPKCS11").getConstructor(new Class[]{InputStream.class});
								provider = (Provider)classCon.newInstance(new Object[] {storeStream});
								Security.addProvider(provider);
								
								keyStore = KeyStore.getInstance("PKCS11");
							}
							else
							{
								r = 159L;						
								Log.log(logger, ErrorMessages.getMessage(r) + " " + javaVendor, LogLevel.ERROR);
							
								keyStore = null;
								return r;
							}
							
							if(keyStore == null)
							{
								r = 231L;
								
								Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
								return r;
							}						
							
							// storePassword holds the PIN here; checkStoreParams has made sure it
							// is not null on this path.
							keyStore.load(null, storePassword.toCharArray());
						}
						catch(IOException e)
						{
							r = 231L;						
							Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
						
							// A decryption failure in the message turns the result into 232
							// instead of 231.
							if(e.toString().indexOf("failed to decrypt safe contents entry") >= 0)
							{
								r = 232L;
								Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
							}
							Log.log(logger, e.toString(), LogLevel.ERROR);
							
							keyStore = null;
							return r;
						}
						catch(InvocationTargetException e)
						{
							r = 233L;
							
							Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
							Throwable t = e.getTargetException();
							Log.log(logger, t.toString(), LogLevel.ERROR);
							keyStore = null;
							
							return r;
						}
						catch(Exception e)
						{
							r = 231L;
							
							Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
							Log.log(logger, e.toString(), LogLevel.ERROR);
							keyStore = null;
							return r;
						}
					}				
					
					break;

				// WINDOWS-MY is only opened on runtimes whose vendor string contains Sun or
				// Oracle. IBM gives 162, and other vendors give 159.
				case 3:
					Log.log(logger, "Loading IE keystore...", LogLevel.DEBUG);
					
					if(javaVendor == null || javaVendor.length() <= 0)
					{
						r = 160L;						
						Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
					
						keyStore = null;
						return r;
					}
					
					if(javaVendor.indexOf("IBM") >= 0)
					{
						r = 162L;						
						Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
					
						keyStore = null;
						return r;
					}
					
					if( (javaVendor.indexOf("Sun") < 0) && (javaVendor.indexOf("Oracle") < 0) )
					{
						r = 159L;						
						Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
					
						keyStore = null;
						return r;
					}
					
					try 
					{
						keyStore = KeyStore.getInstance("WINDOWS-MY");						
						if(keyStore == null)
						{
							r = 231L;							
							Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
							return r;
						}
						keyStore.load(null, null);

						r = 0L;		
					}
					catch(IOException e)
					{
						r = 231L;						
						Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
						
						if(e.toString().indexOf("failed to decrypt safe contents entry") >= 0)
						{
							r = 232L;
							Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
						}
						Log.log(logger, e.toString(), LogLevel.ERROR);

						keyStore = null;
						return r;
					}
					
					break;
					
				// The Mozilla store is opened through a PKCS#11 provider built from the
				// configuration text. IBM runtimes give 163 before any provider is built.
				case 4:
					Log.log(logger, "Loading Mozilla keystore...", LogLevel.DEBUG);
					
					if(javaVendor == null || javaVendor.length() <= 0)
					{
						r = 160L;						
						Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
					
						keyStore = null;
						return r;
					}
					
					if(javaVendor.indexOf("IBM") >= 0)
					{
						r = 163L;						
						Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
					
						keyStore = null;
						return r;
					}
					
					if( (javaVendor.indexOf("Sun") < 0) && (javaVendor.indexOf("Oracle") < 0) )
					{
						r = 159L;						
						Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
					
						keyStore = null;
						return r;
					}
					
					// Same three-try PIN login as the PKCS11 case, using a dialog titled for the
					// Mozilla keystore.
					if(askPinAlways)
					{									
						byte[] ba = null;
						
						/* read the slot configuration */
						try
						{
							ba = new byte[storeStream.available()];
							storeStream.read(ba);
						}
						catch(IOException e)
						{
							r = 231L;						
							Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
						
							keyStore = null;
							return r;
						}
						
						pinHandler = new PasswordDialog("Mozilla Keystore");
						
						for(int i=0;i<3;i++)
						{
							if(pinHandler.isCancelled())
							{
								pinHandler.dispose();
								r = 135L;						
								Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
							
								keyStore = null;
								return r;
							}
							
							InputStream slotStream = new ByteArrayInputStream(ba);
							AuthProvider prov = null;
							
							try
							{
								if(javaVendor == null || javaVendor.length() <= 0)
								{
									r = 160L;						
									Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
								
									keyStore = null;
									return r;			
								}				
								
								if(javaVendor.indexOf("IBM") >= 0)
								{
									Constructor<?> classCon = Class.forName("com.ibm.crypto.pkcs11impl.provider.IBMPKCS11Impl").getConstructor(new Class[]{BufferedReader.class});
									InputStreamReader slotReader = new InputStreamReader(slotStream);
									prov = (AuthProvider)classCon.newInstance(new Object[] {new BufferedReader(slotReader)});						
								}
								else if( (javaVendor.indexOf("Sun") >= 0) || (javaVendor.indexOf("Oracle") >= 0) )
								{
									Constructor<?> classCon = Class.forName("sun.security.pkcs11.SunPKCS11").getConstructor(new Class[]{InputStream.class});
									prov = (AuthProvider)classCon.newInstance(new Object[] {slotStream});
								}
								else
								{
									r = 159L;						
									Log.log(logger, ErrorMessages.getMessage(r) + " " + javaVendor, LogLevel.ERROR);
								
									pinHandler.dispose();
									keyStore = null;
									return r;
								}
									
								if(prov == null)
								{
									r = 233L;						
									Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
									
									pinHandler.dispose();
									keyStore = null;
									return r;
								}
								
								Security.addProvider(prov);
								
								if(javaVendor.indexOf("IBM") >= 0)
									keyStore = KeyStore.getInstance("PKCS11IMPLKS");
								else if( (javaVendor.indexOf("Sun") >= 0) || (javaVendor.indexOf("Oracle") >= 0) )
									keyStore = KeyStore.getInstance("PKCS11");
								else
								{
									r = 159L;						
									Log.log(logger, ErrorMessages.getMessage(r) + " " + javaVendor, LogLevel.ERROR);
									
									pinHandler.dispose();
									keyStore = null;
									return r;
								}
								
								if(keyStore == null)
								{
									r = 231L;
									
									Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
									pinHandler.dispose();
									return r;
								}
							}
							catch(ClassCastException e)
							{
								r = 233L;
								
								Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
								Log.log(logger, e.toString(), LogLevel.ERROR);
								pinHandler.dispose();
								keyStore = null;
								return r;
							}
							catch(InvocationTargetException e)
							{
								r = 233L;
								
								Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
								Throwable t = e.getTargetException();
								Log.log(logger, t.toString(), LogLevel.ERROR);
								pinHandler.dispose();
								keyStore = null;
								return r;
							}
							catch(Exception e)
							{
								r = 231L;
								
								Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
								Log.log(logger, e.toString(), LogLevel.ERROR);
								pinHandler.dispose();
								keyStore = null;
								return r;
							}
							
							try
							{
								prov.login(new Subject(), pinHandler);								
								
								break;
							}
							catch(LoginException e)
							{
								if(pinHandler.isCancelled())
								{
									r = 135L;
									Log.log(logger, ErrorMessages.getMessage(r),LogLevel.INFO);
									pinHandler.dispose();
									keyStore = null;
									return r;
								}
								
								r = 232L;
								
								Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
								Log.log(logger, "Login Failed Attemp : "+(i+1), LogLevel.ERROR);
								Log.log(logger, e.toString(), LogLevel.ERROR);

								JOptionPane.showMessageDialog(pinHandler, "Wrong Password\nNo of Tries left before the token gets locked : "+((3-i-1)), "Wrong Password", JOptionPane.ERROR_MESSAGE);
								
								if(i==2)
								{								
									pinHandler.dispose();
								
									keyStore = null;
									return r;
								}
							}
							catch(Exception e)
							{
								r = 245L;
								
								Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
								Log.log(logger, e.toString(), LogLevel.ERROR);
								pinHandler.dispose();
								keyStore = null;
								
								return r;
							}
						}

						try
						{
							keyStore.load(null, null);
						}
						catch(IOException e)
						{
							r = 231L;						
							Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
							Log.log(logger, e.toString(), LogLevel.ERROR);
							pinHandler.dispose();
							keyStore = null;
							return r;
						}
					}
					else
					{
						// The previous provider is kept logged in only when the license allows
						// session reuse and a session has already been reused.
						if(LicenseCheck.getSessionReuseFlag().equals("N") || !sessionReused)
						{
							try 
							{
								logoutProvider((AuthProvider)keyStore.getProvider());
							}
							catch(Exception e) 
							{
								Log.log(logger, e.toString(), LogLevel.DEBUG);		
							}
						}
						
						try
						{						
							if(javaVendor == null || javaVendor.length() <= 0)
							{
								r = 160L;						
								Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
							
								keyStore = null;
								return r;
							}
							
							if(javaVendor.indexOf("IBM") >= 0)
							{
								Constructor<?> classCon = Class.forName("com.ibm.crypto.pkcs11impl.provider.IBMPKCS11Impl").getConstructor(new Class[]{BufferedReader.class});
								InputStreamReader slotReader = new InputStreamReader(storeStream);
								
								provider = (Provider)classCon.newInstance(new Object[] {new BufferedReader(slotReader)});						
							}
							else if( (javaVendor.indexOf("Sun") >= 0) || (javaVendor.indexOf("Oracle") >= 0) )
							{
								Constructor<?> classCon = Class.forName("sun.security.pkcs11.SunPKCS11").getConstructor(new Class[]{InputStream.class});
								provider = (Provider)classCon.newInstance(new Object[] {storeStream});
							}
							else
							{
								r = 159L;						
								Log.log(logger, ErrorMessages.getMessage(r) + " " + javaVendor, LogLevel.ERROR);
							
								keyStore = null;
								return r;
							}
							// Registered before the lookup, so getInstance can find the PKCS11
							// store type it serves.
							Security.addProvider(provider);
							keyStore = KeyStore.getInstance("PKCS11");
							
							if(keyStore == null)
							{
								r = 231L;
								
								Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
								return r;
							}
							
							// A Mozilla store may have no password, in which case the load passes
							// none.
							if(storePassword == null)
								keyStore.load(null, null);
							else
								keyStore.load(null, storePassword.toCharArray());
						}
						catch(IOException e)
						{
							r = 231L;						
							Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
						
							if(e.toString().indexOf("failed to decrypt safe contents entry") >= 0)
							{
								r = 232L;
								Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
							}
							// The text load failed in the exception message is also treated as a
							// wrong password, giving 232.
							if(e.toString().indexOf("load failed") >= 0)
							{
								r = 232L;
								Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
							}
							Log.log(logger, e.toString(), LogLevel.ERROR);
							keyStore = null;
							return r;
						}
						catch(InvocationTargetException e)
						{
							r = 233L;
							
							Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
							Throwable t = e.getTargetException();
							Log.log(logger, t.toString(), LogLevel.ERROR);
							keyStore = null;
							return r;
						}
						catch(Exception e)
						{
							r = 231L;
							
							Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
							Log.log(logger, e.toString(), LogLevel.ERROR);
							keyStore = null;
							return r;
						}
					}
					
					break;
				// JKS reads the stream with the separate store password from setStorePassword, not
				// the key password.
				case 5:
					try {
						logoutProvider((AuthProvider)keyStore.getProvider());
					}
					catch(Exception e) 
					{
						Log.log(logger, e.toString(), LogLevel.DEBUG);		
					}
					try
					{
						keyStore = KeyStore.getInstance("JKS");
						if(keyStore == null)
						{
							r = 231L;							
							Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
							return r;
						}
						keyStore.load(storeStream, storePassword.toCharArray());
						r = 0L;
					}
					catch(IOException e)
					{
						r = 231L;						
						Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
						
						if(e.toString().indexOf("failed to decrypt safe contents entry") >= 0)
						{
							r = 232L;
							Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
						}
						Log.log(logger, e.toString(), LogLevel.ERROR);

						keyStore = null;
						return r;
					}
					
					break;
					
				// HSMSafeNet store: hsmType is recorded, then a new store is built only when the
				// current one is not already backed by the HSMSafeNet provider, so later calls
				// keep the open store.
				case 6:
					hsmType ="HSMSafeNet";
					Log.log(logger, "Loading SafeNet HSM Key Store...", LogLevel.DEBUG);					
					try 
					{
						logoutProvider((AuthProvider)keyStore.getProvider());
					}
					catch(Exception e) 
					{
						Log.log(logger, e.toString(), LogLevel.DEBUG);		
					}
                    if(keyStore==null || !(keyStore.getProvider() instanceof LunaProvider))
                    {
                    	// The key password doubles as the partition password here; without it 105
                    	// is returned.
                    	if(password==null||password.length()<=0)
                    	{
                    		r=105L;
                    		Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
                    		return r;
                    	}
                    	try
                    	{
                    		// The load stream carries the text slot: followed by slotId, for
                    		// example slot:1 with the default.
                    		String slot="slot:"+slotId;
                    		Log.log(logger, slot, LogLevel.INFO);
                    		Security.addProvider(new LunaProvider());
                    		// Looks the registered provider up by its name so it can be logged and
                    		// kept in the static provider field.
                    		provider=Security.getProvider("LunaProvider");
                    		Log.log(logger, provider.toString(), LogLevel.INFO);
                    		InputStream slotStream=new ByteArrayInputStream(slot.getBytes());
                    		KeyStore lunaStore=KeyStore.getInstance("Luna");
                    		if(lunaStore==null)
                    		{
                    			r=168L;
                    			Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
                    			return r;
                    		}
                    		lunaStore.load(slotStream,password.toCharArray());
                    		keyStore=lunaStore;
                    		Log.log(logger,keyStore.toString(),LogLevel.INFO);
                    		Log.log(logger,"Keystore loaded",LogLevel.INFO);
                    	}
                    	catch( ProviderException e ){
                    		r=168L;
                    		Log.log(logger, e.getMessage(), LogLevel.ERROR);
                    		return r;
                    	}catch(NoSuchAlgorithmException ex){
                    		r=168L;
                    		Log.log(logger, ex.getMessage(), LogLevel.ERROR);
                    		return r;
                    	}catch(CertificateException ex){
                    		r=168L;
                    		Log.log(logger, ex.getMessage(), LogLevel.ERROR);
                    		return r;
                    	}catch(IOException ex){
                    		r=168L;
                    		Log.log(logger, ex.getMessage(), LogLevel.ERROR);
                    		return r;
                    	}catch(KeyStoreException ex){
                    		r=168L;
                    		Log.log(logger, ex.getMessage(), LogLevel.ERROR);
                    		ex.printStackTrace();
                    		return r;
                    	}catch(Exception ex){
                    		r=168L;
                    		Log.log(logger,ex.getMessage(), LogLevel.ERROR);
                    		return r;
                    	}
                    }
				   break;

				// HSMIBM store: a provider is built from the configuration stream and the store is
				// taken from that provider directly, then loaded with the password.
				case 7:
					hsmType ="HSMIBM";
					Log.log(logger, "Loading HSM Key Store using IBM java...", LogLevel.DEBUG);
					try
					{
						logoutProvider((AuthProvider)keyStore.getProvider());
					}
					catch(Exception e)
					{
						Log.log(logger, e.toString(), LogLevel.DEBUG);
					}
					{
						Log.log(logger, "KeyStore loading started", LogLevel.DEBUG);
						AuthProvider ap=null;
						KeyStore k=null;
						if(getStoreInputStream()==null)
						{
							r=104L;
							Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
							return r;
						}
						if(password==null||password.length()<=0)
						{
							r=105L;
							Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
							return r;
						}
						try
						{
							javaVendor = System.getProperty("java.vendor");
							if(javaVendor.indexOf("IBM") >= 0)
							{
								Constructor<?> classCon = Class.forName("com.ibm.crypto.pkcs11impl.provider.IBMPKCS11Impl").getConstructor(new Class[]{BufferedReader.class});
								InputStreamReader slotReader = new InputStreamReader(getStoreInputStream());
								ap=(AuthProvider)classCon.newInstance(new Object[] {new BufferedReader(slotReader)});
							}
							else if( (javaVendor.indexOf("Sun") >= 0) || (javaVendor.indexOf("Oracle") >= 0) )
							{
								Constructor<?> classCon = Class.forName("sun.security.pkcs11.SunPKCS11").getConstructor(new Class[]{InputStream.class});
								ap = (AuthProvider)classCon.newInstance(new Object[] {getStoreInputStream()});
							}
						
							// A provider with no registered entries is treated as not usable and
							// gives 101.
							if(ap==null||ap.isEmpty())
							{
								r=101L;
								Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
								return r;
							}
							Security.addProvider(ap);
							// Passing the provider to getInstance keeps another registered PKCS#11
							// provider from serving this store.
							if(javaVendor.indexOf("IBM") >= 0)
								k = KeyStore.getInstance("PKCS11IMPLKS",ap);
							else if( (javaVendor.indexOf("Sun") >= 0) || (javaVendor.indexOf("Oracle") >= 0) )
								k = KeyStore.getInstance("PKCS11",ap);
							if(k==null)
							{
								r=3045L;
								Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
								return r;
							}
							k.load(null,password.toCharArray());
							keyStore=k;
							Log.log(logger, "KeyStore loaded successfully",LogLevel.ERROR);
						}
						catch( ProviderException e )
						{
							r=168L;
							Log.log(logger, e.getMessage(), LogLevel.ERROR);
							return r;
						}catch(NoSuchAlgorithmException ex)
						{
								r=168L;
								Log.log(logger, ex.getMessage(), LogLevel.ERROR);
								return r;
						}catch(CertificateException ex)
						{
								r=168L;
								Log.log(logger, ex.getMessage(), LogLevel.ERROR);
								return r;
						 }catch(IOException ex)
						 {
								r=168L;
								Log.log(logger, ex.getMessage(), LogLevel.ERROR);
								return r;
					     }catch(Exception ex)
					     { 
								r=168L;
								Log.log(logger,ex.getMessage(), LogLevel.ERROR);
								return r;
					     }
                      }
					break;
				// Reached for code 100 from getKeyStoreCode, that is, an unknown type name.
				default :
						r = 234L;						
						Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
						return r;
				}
			}
			else
			{
				return ret;
			}
		}
		catch(KeyStoreException e)
		{
			r = 231L;
			
			Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
			Log.log(logger, e.toString(), LogLevel.ERROR);
			keyStore = null;
			return r;
		}
		catch(NoSuchAlgorithmException e)
		{
			r = 231L;
			
			Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
			Log.log(logger, e.toString(), LogLevel.ERROR);
			keyStore = null;
			return r;
		}
		catch(CertificateException e)
		{
			r = 231L;
			
			Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
			Log.log(logger, e.toString(), LogLevel.ERROR);
			keyStore = null;
			return r;
		}
		catch(Exception e)
		{
			r = 245L;
			
			Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
			Log.log(logger, e.toString(), LogLevel.ERROR);
			keyStore = null;
			return r;
		}			

		// Runs only after a successful load. It lists the certificates fit for signing, using a
		// new error handler, so a listing failure shows up only as a null map and the 231 below.
		signerCerts =  CertificateLister.listCertificates(JSign.getStoreType(), keyStore, JSign.getStorePassword(),"Signing",new ErrorMessages(),askPinAlways);
	
		if( signerCerts == null )
		{
			r = 231L;
			
			Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
		}
		else
			r = 0L;
		
		return r;	
	}
	
	
	/**
	 * Chooses the signing certificate by subject and hex serial. E= in the subject becomes
	 * EMAILADDRESS=, and the serial is normalized through BigInteger so it matches the map key. On
	 * success the alias is stored and the certificate details are recorded.
	 */
	public boolean setSigningCertFromStore(String subject,String serialNo)
	{
	Log.log(logger, "In Jsign setSigningCertFromStore()", LogLevel.DEBUG);
	if(subject == null || subject.length() <= 0)
	{
		errors.setError(240L);
		Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
		return false;
	}
		
	if( serialNo == null || serialNo.length() <= 0 )
	{
		errors.setError(241L);
		Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
		return false;
	}
	
	// The subject is converted to the EMAILADDRESS= form used in the map keys.
	subject = this.convertDN(subject, 2);
	
	if( certParams == null || getStoreType() == null || getStoreType().length() <= 0 )
	{
		errors.setError(112L);
		Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
		return false;
	}
	
	// The store must already be loaded through setStoreType. This path only logs 161 and does not
	// store it in errors.
	if( keyStore == null)
	{
		Log.log(logger,ErrorMessages.getMessage(161L),LogLevel.ERROR);
		keyStore = null;
		return false;
	}
	else
	{
		if( signerCerts == null || signerCerts.size() <= 0 )
		{
			errors.setError(246L);
			Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
			return false;
		}
	
		String hexStr = null;
		try
		{
			// Normalizes the serial. Example: 00AB12 becomes ab12, so the key is the subject
			// followed by _ab12. Text that is not hex gives 149.
			hexStr = (new BigInteger(serialNo, 16)).toString(16);
		}
		catch( NumberFormatException e )
		{
			errors.setError(149L);
			Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
			return false;
		}
		serialNo = hexStr;
		String key = subject+"_"+serialNo ;
		CertificateEntry entry = (CertificateEntry)signerCerts.get(key);

		if(entry == null)
		{
			this.errors.setError(536L);
			Log.log(logger, this.errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
		else
		{
			certParams.setSerialNo(serialNo);
			certParams.setSubject(subject);
			// The alias is kept in certParams so the key and chain can be found in the store
			// later.
			certParams.setAlias(entry.getAlias());
				if(!setSelectedCertDetails(entry.getCertificate()))
				{
					return false;
				}
				
				this.errors.setError(0L);
				return true;
		}
	}
	}
	
		
	/**
	 * Shows a modal selection dialog over signerCerts, passing this instance to it. Subject and
	 * serial are cleared first, so after the dialog they are non-empty only if a choice was
	 * written through this instance; otherwise 501 is recorded.
	 */
	public boolean selectSigningCertFromUI()
	{
		certParams.setSubject(null);
		certParams.setSerialNo(null);	
		Log.log(logger, "In Jsign selectSigningCertFromUI()", LogLevel.DEBUG);
		
		if( certParams == null || getStoreType() == null || getStoreType().length() <= 0 )
		{
			errors.setError(112L);
			Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
			return false;
		}
		else
		{
			if( keyStore == null)
			{
				errors.setError(231L);
				Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
				return false;
			}
		}

		if( signerCerts == null || signerCerts.size() <= 0)
		{
			errors.setError(246L);
			Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
			return false;
		}

		JFrame parent = null;
		CertificateSelectionDialog certSelector = new CertificateSelectionDialog(parent,signerCerts,this);
		
		if(certSelector.isCancelled())
		{
			errors.setError(135L);
			Log.log(logger,errors.getErrorMessage(),LogLevel.INFO);
			return false;
		}
		else
		{
			if(certParams.getSubject() != null && certParams.getSubject().length() > 0 && certParams.getSerialNo() != null && certParams.getSerialNo().length() > 0)
			{
				// With ask-PIN-always the certificate list is dropped once a choice is made, so
				// another selection needs the store loaded again.
				if(isAskPinAlways())
				{
					signerCerts = null;
				}
				certSelector.dispose();
				
				// A JKS store asks for the key password here. An empty entry is treated as a
				// cancel (135), and a value is stored with setPassword.
				if(getStoreType().equals("JKS"))
				{
					PasswordDialog passwordDialog = new PasswordDialog("JKS");
					
					passwordDialog.showDialog();
					
					String keyPassword = passwordDialog.getPassword();
					
					if(keyPassword == null || keyPassword.length() <= 0)
					{
						errors.setError(135L);
						Log.log(logger,errors.getErrorMessage(),LogLevel.INFO);
						return false;
					}
					setPassword(keyPassword);
				}
				
				errors.setError(0L);
				return true;
			}
			else
			{
				errors.setError(501L);
				Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
				return false;
			}
		}
	}

	
	/**
	 * Same flow as selectSigningCertFromUI, but it returns the chosen certificate as Base64 text
	 * instead of a boolean.
	 */
	public String selectSigningCertificateFromUI()
	{
		certParams.setSubject(null);
		certParams.setSerialNo(null);		
		Log.log(logger, "In Jsign selectSigningCertificateFromUI()", LogLevel.DEBUG);
		
		if( certParams == null || getStoreType() == null || getStoreType().length() <= 0 )
		{
			errors.setError(112L);
			Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
			return null;
		}
		else
		{
			if( keyStore == null)
			{
				errors.setError(231L);
				Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
				return null;
			}
		}

		if( signerCerts == null || signerCerts.size() <= 0)
		{
			errors.setError(246L);
			Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
			return null;
		}

		JFrame parent = null;
		CertificateSelectionDialog certSelector = new CertificateSelectionDialog(parent,signerCerts,this);
		
		if(certSelector.isCancelled())
		{
			errors.setError(135L);
			Log.log(logger,errors.getErrorMessage(),LogLevel.INFO);
			return null;
		}
		else
		{
			if(certParams.getSubject() != null && certParams.getSubject().length() > 0 && certParams.getSerialNo() != null && certParams.getSerialNo().length() > 0)
			{
				if(isAskPinAlways())
				{
					signerCerts = null;
				}
				certSelector.dispose();
				
				if(getStoreType().equals("JKS"))
				{
					PasswordDialog passwordDialog = new PasswordDialog("JKS");
					passwordDialog.showDialog();
					
					String keyPassword = passwordDialog.getPassword();
					
					if(keyPassword == null || keyPassword.length() <= 0)
					{
						errors.setError(135L);
						Log.log(logger,errors.getErrorMessage(),LogLevel.INFO);
						return null;
					}
					setPassword(keyPassword);
				}
				
				errors.setError(0L);
				// The encoding comes from certChain. If loadCertChain has not run, the encoding
				// step fails and null is returned.
				return this.getSelectedSignerCertEncoded();
			}
			else
			{
				errors.setError(501L);
				Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
				return null;
			}
		}
	}
	
	
	/**
	 * Base64 of the DER encoding of the first chain element. Any failure is logged at info level
	 * and gives null.
	 */
	String getSelectedSignerCertEncoded()
	{
		try
		{
			byte[] ba = certChain[0].getEncoded();

			return new String(Base64Encoder.encode(ba));
		}
		catch(Exception e)
		{
			Log.log(logger, e.getMessage(), LogLevel.INFO);
		}
		return null;
	}
	
	
	/**
	 * The chain is read from the store by alias. If the lookup or the array cast throws, a
	 * one-element chain holding cert is used instead.
	 */
	void loadCertChain(X509Certificate cert,String alias)
	{
		try
		{
			certChain = (X509Certificate[])keyStore.getCertificateChain(alias);
		}
		catch(Exception e)
		{
			certChain = new X509Certificate[1];
			certChain[0] = cert;
		}
	}
	
	
	/**
	 * Copies the names, hex serial, validity dates and Base64 encoding of cert into selectedCert.
	 * Unless the license key-usage flag is Y, it also derives a key-usage summary.
	 */
	boolean setSelectedCertDetails(X509Certificate cert)
	{
		Log.log(logger, "In Jsign setSelectedCertDetails()", LogLevel.DEBUG);

		if( selectedCert == null )
			selectedCert = new CertDetails();

		if(cert == null)
		{
			errors.setError(108L);
			Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
			return false;
		}
		
		selectedCert.setIssuerPrincipal(cert.getIssuerX500Principal());
		selectedCert.setSubjectPrincipal(cert.getSubjectX500Principal());
		
		selectedCert.setIssuerDN(cert.getIssuerDN().toString());
		selectedCert.setSubjectDN(cert.getSubjectDN().toString());
		
		// The serial is kept in lowercase base 16 without leading zeros, the same form
		// setSigningCertFromStore builds.
		selectedCert.setSerialNo(cert.getSerialNumber().toString(16));
		selectedCert.setNotAfter(cert.getNotAfter().toString());
		selectedCert.setNotBefore(cert.getNotBefore().toString());
		
		String encodedSelectSignerCert = null;
		
		try
		{
			encodedSelectSignerCert = Base64Encoder.encode(cert.getEncoded());
		}
		catch(CertificateEncodingException e)
		{
			errors.setError(1010L);
			Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
			Log.log(logger, e.toString(), LogLevel.ERROR);
			return false;
		}

		if(encodedSelectSignerCert == null)
		{
			errors.setError(238L);
			Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
			return false;
		}
		selectedCert.setEncodedCert(encodedSelectSignerCert);			

		// The key-usage summary is only computed when the license flag is not Y.
		if(!LicenseCheck.getKeyUsageCheckFlag().equals("Y"))
		{
			boolean[] keyUsageBits = cert.getKeyUsage();
			boolean[] targetUsages = new boolean[3];

			// A certificate without the key-usage extension gets 100 here. Indexing the null array
			// below then throws, each catch sets false, and the final else sets 100 again.
			if(keyUsageBits == null || keyUsageBits.length <= 0)
			{
				selectedCert.setKeyUsage(100);
				
				String msg = ErrorMessages.getMessage(514L);
				Log.log(logger,msg,LogLevel.ERROR);
				
				msg = ErrorMessages.getMessage(701L);
				Log.log(logger,msg,LogLevel.INFO);
			}
			// Bits 0, 1 and 2 of the X.509 key-usage extension are digitalSignature,
			// nonRepudiation and keyEncipherment. Each is read in its own try, so a short array
			// leaves the missing bits false.
			try
			{
				targetUsages[0] = keyUsageBits[0];
			}
			catch(Exception e)
			{
				targetUsages[0] = false;
				e.printStackTrace();
				Log.log(logger,e.getLocalizedMessage(),LogLevel.INFO);
			}
			
			try
			{
				targetUsages[1] = keyUsageBits[1];
			}
			catch(Exception e)
			{
				targetUsages[1] = false;
				e.printStackTrace();
				Log.log(logger,e.getLocalizedMessage(),LogLevel.INFO);
			}
			
			try
			{
				targetUsages[2] = keyUsageBits[2];
			}
			catch(Exception e)
			{
				targetUsages[2] = false;
				e.printStackTrace();
				Log.log(logger,e.getLocalizedMessage(),LogLevel.INFO);
			}
	
			// Example: bits true, false, true give 1, because bit 0 is tested before bit 2. All
			// three bits give 3, only keyEncipherment gives 2, and none of them gives 100.
			if( targetUsages[0] && targetUsages[1] && targetUsages[2] )
			{
				selectedCert.setKeyUsage(3);
			}
			else if( targetUsages[0] )
			{
				selectedCert.setKeyUsage(1);
			}
			else if( targetUsages[2] )
			{
				selectedCert.setKeyUsage(2);
			}
			else 
			{
				selectedCert.setKeyUsage(100);
				
				String msg = ErrorMessages.getMessage(514L);
				Log.log(logger,msg,LogLevel.ERROR);
				
				msg = ErrorMessages.getMessage(701L);
				Log.log(logger,msg,LogLevel.INFO);
			}	
		}		
		return true;
	}
	
	static String getCertsFolderPath()
	{
		return certsFolderPath;
	}
	
	/**
	 * Rejects null or empty paths; the static initializer calls this with the folder from Paths.
	 */
	public static boolean setCertsFolderPath(String certsFolerPath)
	{
		Log.log(logger, "In Jsign setCertsFolderPath()", LogLevel.DEBUG);
		if(certsFolerPath==null || certsFolerPath.length()<=0)
		{
			Log.log(logger, ErrorMessages.getMessage(1020L), LogLevel.ERROR);
			Log.log(logger, ErrorMessages.getMessage(720L), LogLevel.INFO);
			
			return false;
		}
		JSign.certsFolderPath = certsFolerPath;
		
		return true;
	}
	
	static String getCRLFolderPath()
	{
		return crlFolderPath;
	}
	
	/**
	 * Rejects null or empty paths; the static initializer calls this with the folder from Paths.
	 */
	public static boolean setCRLFolderPath(String crlFolerPath)
	{
		Log.log(logger, "In Jsign setCRLFolderPath()", LogLevel.DEBUG);
		if(crlFolerPath==null || crlFolerPath.length()<=0)
		{
			Log.log(logger, ErrorMessages.getMessage(113L), LogLevel.ERROR);
			Log.log(logger, ErrorMessages.getMessage(721L), LogLevel.INFO);
			
			return false;
		}
		JSign.crlFolderPath = crlFolerPath;
		
		return true;
	}
	
	KeyStore getKeyStore()
	{
		return keyStore;
	}
	
	
	static String getStoreType()
	{
		return storeType;
	}
	
	
	/**
	 * Returns the stream only for types that read one. WINDOWS-MY and HSMSafeNet get null, which
	 * validateCertParams accepts for them.
	 */
	static InputStream getStoreInputStream()
	{
		if( storeType != null )
		{
			if( storeType.equals("HSMIBM") 
				||storeType.equals("PKCS12") 
				|| storeType.equals("Mozilla")  
				|| storeType.equals("JKS")
				||storeType.equals("PKCS11")
				)
				return storeStream;
		}
		else
			Log.log(logger,  ErrorMessages.getMessage(103L), LogLevel.ERROR);

		return null;
	}

	
	/**
	 * WINDOWS-MY has no password, so null is returned for it.
	 */
	static String getPassword()
	{
		if(storeType != null)
		{
    		if(storeType.equals("PKCS12") 
    				|| storeType.equals("PKCS11") 
    				|| storeType.equals("Mozilla") 
    				|| storeType.equals("HSMSafeNet")
    				|| storeType.equals("HSMIBM")
    				|| storeType.equals("JKS"))
    			return password;
		}
		else
			Log.log(logger,  ErrorMessages.getMessage(103L), LogLevel.ERROR);

		return null;
	}
	
	
	/**
	 * JKS returns its own store password. The other listed types return the key password, and
	 * WINDOWS-MY returns null.
	 */
	static String getStorePassword()
	{
		if(storeType != null)
		{
			if(storeType.equals("JKS"))
				return storePassword; 
			else if(storeType.equals("PKCS11") 
					|| storeType.equals("PKCS12") 
					|| storeType.equals("HSMSafeNet")
					|| storeType.equals("HSMIBM")
					|| storeType.equals("Mozilla"))
				return password;
		}
		else
			Log.log(logger,  ErrorMessages.getMessage(103L), LogLevel.ERROR);

		return null;
	}
	
	
	String getProviderName() {
		return providerName;
	}
	
	
	/**
	 * Only names that have provider details in the validation configuration are accepted; other
	 * names log 1033 and leave the old name.
	 */
	boolean setProviderName(String pn)
	{
		if ( pn == null || pn.length() <= 0 )
		{
			Log.log(logger,  ErrorMessages.getMessage(101L), LogLevel.ERROR);
			return false;
		}
		
		if(validateConfig!=null && (validateConfig.getProviderDetails(pn)!=null))
		{
			providerName = pn;
			
			return true;
		}
		else
		{		
			Log.log(logger,  ErrorMessages.getMessage(1033L), LogLevel.ERROR);
			return false;
		}
	}
	

	static boolean isAskPinAlways()
	{
		return askPinAlways;
	}
	
	/* dnType 1 converts EMAILADDRESS= to E=, dnType 2 converts E= to EMAILADDRESS= */
	private String convertDN(String subject, int dnType)
	{
		if(dnType < 1 || dnType > 2)
		{
			Log.log(logger, "Invalid conversion parameter", LogLevel.DEBUG);
			return null;
		}
		
		if(subject == null)
		{
			Log.log(logger, "Null input parameter", LogLevel.DEBUG);
			return null;
		}
		ArrayList list = new ArrayList();
		// Splitting on commas and joining the pieces again drops empty parts. Example: CN=a,,O=b
		// becomes CN=a,O=b once the trailing comma is cut off.
		StringTokenizer tokenizer = new StringTokenizer(subject, ",");

		while(tokenizer.hasMoreTokens())
		{
			list.add(tokenizer.nextToken());
		}
		
		int counter = list.size()-1;
		subject = "";
		
		for(int i=0; i<=counter; i++)
		{
			subject = subject + list.get(i) +","; 
		}
		subject = subject.trim();
		subject = subject.substring(0,subject.length()-1);
		
		if(subject.equals(", "))
		{
			int commaIndex = subject.lastIndexOf(",");
			String subjectTobeReplaced = subject.substring(0,commaIndex);
			String subjectToBeReplacedWith= subject.substring(commaIndex+1,subject.length());
			subjectTobeReplaced = subjectTobeReplaced + ", ";
			subject = subjectTobeReplaced + subjectToBeReplacedWith;
		}
				
		switch(dnType)
		{
		case 1:
			// Only matches when a space comes before the attribute, so a first part that starts
			// with EMAILADDRESS= is left alone. Example: CN=a, EMAILADDRESS=x becomes CN=a, E=x.
			subject = subject.replaceAll(" EMAILADDRESS=", " E=");
			break;
		case 2:
			subject = subject.replaceAll(" E=", " EMAILADDRESS=");
			break;
		default:
			return null;
		}		
		
		return subject;
	}
	
	
	String getChallengeResponse() {
		return challengeResponse;
	}
	
	
	/**
	 * Stores a value that updateData appends to the data, and forces detached signing for good. It
	 * must be set before updateData to affect the signed bytes.
	 */
	public boolean setChallengeResponse(String challengeResponse)
	{
		if(challengeResponse == null || challengeResponse.length() <= 0)
		{
			this.errors.setError(155L);
			Log.log(logger, this.errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
			
			this.detachedState = 0;
			this.setDetached(true);
			this.challengeResponse = challengeResponse;
		
		return true;
	}
	
	/**
	 * Interactive PKCS11 setup. Without pkcs11.cfg in the home folder the user first picks a slot,
	 * which writes the file. The file is then read into provider text ending in the slot and a
	 * block that disables CKM_SHA1_RSA_PKCS. The PIN is asked for unless ask-PIN-always or a
	 * reused session applies, and setStoreType opens the store; each stage allows three tries.
	 */
	public boolean setPKCS11UI()
	{
		String providerConfig = null;
		String propStr = null;
		long slotNo = -1;
		
		// Drops any earlier certificate list, so nothing stale remains if the setup fails.
		signerCerts = null;
		
		String propDir = System.getProperty("user.home") + File.separator + "pkcs11.cfg";
		
		if(!(new File(propDir).isFile()))
		{							
			for(int i=0;i<3;i++)
			{
				// selectSlot returns 135 on cancel, a negative value on failure, and otherwise the
				// slot to use.
				slotNo = selectSlot("PKCS11");
				
				if(slotNo < 0)
				{
					JOptionPane.showMessageDialog(null, "Unable to find slot for the Token.\nEnsure smartcard services are started.\nPlease check whether the dll path is correct or not.\nNo of Tries left : "+(3-i-1),"Wrong Slot Number", JOptionPane.ERROR_MESSAGE);
			
					if(i == 2)
					{
						errors.setError(3057L);
						Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
						return false;
					}
				}
				else if(slotNo == 135)
				{
					errors.setError(135L);
					Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
					return false;
				}
				else			
					break;
			}
			
			for(int i=0;i<3;i++)
			{
				providerConfig = readProviderConfig(System.getProperty("user.home") + File.separator + "pkcs11.cfg", "PKCS11");
		
				if(providerConfig != null && providerConfig.length() > 0)
				{
					propStr = "slot=" + slotNo;
					// The provider text is the name and library lines, then slot=N, then the
					// disabled-mechanism block. Example: slot 0 adds slot=0.
					propStr = providerConfig + propStr+"\ndisabledMechanisms ={\nCKM_SHA1_RSA_PKCS\n}\n";
					break;
				}
				else
				{
					slotNo = selectSlot("PKCS11");
					
					if(slotNo < 0)
					{
						JOptionPane.showMessageDialog(null, "Unable to find slot for the Token.\nEnsure smartcard services are started.\nPlease check whether the dll path is correct or not.\nNo of Tries left : "+(3-i-1),"Wrong Slot Number", JOptionPane.ERROR_MESSAGE);
				
						if(i == 2)
						{
							errors.setError(3062L);
							Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
							return false;
						}
					}
					else if(slotNo == 135)
					{
						errors.setError(135L);
						Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
						return false;
					}
				}
			}
			
			for(int i=0;i<3;i++)
			{
				// Each try wraps the same text in a fresh stream, since a failed load may already
				// have read the earlier one.
				if(!setStoreInputStream(new ByteArrayInputStream(propStr.getBytes())))
				{
					JOptionPane.showMessageDialog(null, "Unable to set the Token certificate\nNo of Tries left : "+(3-i-1),"Unable to set Token", JOptionPane.ERROR_MESSAGE);
			
					if(i == 2)
					{
						errors.setError(3062L);
						Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
						return false;
					}
				}
				else
				{
					// No PIN dialog here when ask-PIN-always is on (loadKeyStore asks itself) or a
					// session is being reused.
					if(!askPinAlways)
					{
						if(!sessionReused)
						{
							PasswordDialog pinDlg = new PasswordDialog("PKCS11");
							pinDlg.setVisible(true);
							
							if(pinDlg.isCancelled())
							{
								errors.setError(135L);
								Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
								pinDlg.dispose();
								return false;
							}
							
							String pinStr = pinDlg.getPassword();
							
							if(pinStr == null || pinStr.length() <= 0)
							{
								JOptionPane.showMessageDialog(null, "Null password entered\nNo of Tries left before the token gets locked :"+(3-i-1),"Null password", JOptionPane.ERROR_MESSAGE);
							
								if(i == 2)
								{
									errors.setError(3062L);
									Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
									pinDlg.dispose();
									return false;
								}
								
								continue;
							}
							
							if(!setPassword(pinStr))
							{
								JOptionPane.showMessageDialog(null, "Wrong password/Null password entered\nNo of Tries left before the token gets locked :"+(3-i-1),"Wrong/Null password", JOptionPane.ERROR_MESSAGE);
							
								if(i == 2)
								{
									errors.setError(3062L);
									Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
									pinDlg.dispose();
									return false;
								}
								
								continue;
							}
							
							pinDlg.dispose();
						}
					}
					
					// Only on success is the session marked as reused, and only when the license
					// allows it.
					if(setStoreType("PKCS11"))
					{
						if(LicenseCheck.getSessionReuseFlag().equals("Y"))
						{
							sessionReused = true;
						}
						
						errors.setError(0L);
						Log.log(logger,errors.getErrorMessage(),LogLevel.INFO);
						return true;
					}
					else
					{
						if(LicenseCheck.getSessionReuseFlag().equals("Y"))
						{
							sessionReused = false;
						}
						
						// After a failed load, a cancel in the login dialog stops the setup
						// instead of counting as a try.
						if(isAskPinAlways())
						{
							if(pinHandler.isCancelled())
							{
								errors.setError(135L);
								Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
								pinHandler.dispose();
								return false;
							}
						}
						JOptionPane.showMessageDialog(null, "Wrong password/Null password entered\nNo of Tries left before the token gets locked :"+(3-i-1),"Wrong/Null password", JOptionPane.ERROR_MESSAGE);
						
						if(i == 2)
						{
							errors.setError(3062L);
							Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
							return false;
						}
					}
				}
			}
		}
		else
		{							
			// When the configuration file exists, the slot comes from the library named in it
			// through getSlotFromLibrary, and a new selection is offered when that fails.
			for(int i=0;i<3;i++)
			{
				providerConfig = readProviderConfig(propDir, "PKCS11");

				if(providerConfig != null && providerConfig.length() > 0)
				{
					long libSlot;
					try
					{
						String dllPath;
						try(FileInputStream configStream = new FileInputStream(propDir))
						{
							// A missing library key throws, which the catch below counts as a
							// failed try.
							dllPath = new PropertyResourceBundle(configStream).getString("library").trim();
						}
										
						if(dllPath==null || dllPath.length()<=0)
						{
							slotNo = selectSlot("PKCS11");
							
							if(slotNo < 0)
							{
								JOptionPane.showMessageDialog(null, "Unable to find slot for the Token.\nEnsure smartcard services are started.\nPlease check whether the dll path is correct or not.\nNo of Tries left : "+(3-i-1),"Wrong Slot Number", JOptionPane.ERROR_MESSAGE);
								
								if(i == 2)
								{
									errors.setError(3062L);
									Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
									return false;
								}
								
								continue;
							}
							if(slotNo == 135)
							{
								errors.setError(135L);
								Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
								return false;
							}
							continue;
						}
						
						libSlot = getSlotFromLibrary(dllPath);
						
						if(libSlot < 0)
						{
							slotNo = selectSlot("PKCS11");
								
							if(slotNo < 0)
							{
								JOptionPane.showMessageDialog(null, "Unable to find slot for the Token.\nEnsure smartcard services are started.\nPlease check whether the dll path is correct or not.\nNo of Tries left : "+(3-i-1),"Wrong Slot Number", JOptionPane.ERROR_MESSAGE);
						
								if(i == 2)
								{
									errors.setError(3062L);
									Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
									return false;
								}
								
								continue;
							}
							if(slotNo == 135)
							{
								errors.setError(135L);
								Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
								return false;
							}
							
							// After a fresh selection, the next pass reads the rewritten file
							// again; the third pass gives up with 3062.
							if(i != 2)
							{
								continue;
							}
							errors.setError(3062L);
							Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
							return false;
						}
					}
					catch(Exception e)
					{
						JOptionPane.showMessageDialog(null, "Unable to find slot for the Token\nNo of Tries left : "+(3-i-1),"Wrong Slot Number", JOptionPane.ERROR_MESSAGE);
					
						if(i == 2)
						{
							errors.setError(3062L);
							Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
							return false;
						}
						continue;
					}
					
					propStr = "slot=" + libSlot;
					propStr = providerConfig + propStr+"\ndisabledMechanisms ={\nCKM_SHA1_RSA_PKCS\n}\n";
					break;
				}
				
				// Reached when the file could not be read into provider text; the user is asked to
				// choose the slot again.
				slotNo = selectSlot("PKCS11");
						
				if(slotNo < 0)
				{
					JOptionPane.showMessageDialog(null, "Unable to find slot for the Token.\nEnsure smartcard services are started.\nPlease check whether the dll path is correct or not.\nNo of Tries left : "+(3-i-1),"Wrong Slot Number", JOptionPane.ERROR_MESSAGE);
			
					if(i == 2)
					{
						errors.setError(3062L);
						Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
						return false;
					}
				}
				else if(slotNo == 135)
				{
					errors.setError(135L);
					Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
					return false;
				}
			}
			
			for(int i=0;i<3;i++)
			{
				if(!setStoreInputStream(new ByteArrayInputStream(propStr.getBytes())))
				{
					JOptionPane.showMessageDialog(null, "Unable to set the Token certificate\nNo of Tries left : "+(3-i-1),"Unable to set Token", JOptionPane.ERROR_MESSAGE);
			
					if(i == 2)
					{
						errors.setError(3062L);
						Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
						return false;
					}
				}
				else
				{
					if(!askPinAlways)
					{
						if(!sessionReused)
						{
							PasswordDialog pinDlg = new PasswordDialog("PKCS11");
							pinDlg.setVisible(true);
							
							if(pinDlg.isCancelled())
							{
								errors.setError(135L);
								Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
								pinDlg.dispose();
								return false;
							}
							
							String pinStr = pinDlg.getPassword();
							
							if(pinStr == null || pinStr.length() <= 0)
							{
								JOptionPane.showMessageDialog(null, "Null password entered\nNo of Tries left before the token gets locked :"+(3-i-1),"Null password", JOptionPane.ERROR_MESSAGE);
							
								if(i == 2)
								{
									errors.setError(3062L);
									Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
									pinDlg.dispose();
									return false;
								}
								
								continue;
							}
							
							if(!setPassword(pinStr))
							{
								JOptionPane.showMessageDialog(null, "Wrong password/Null password entered\nNo of Tries left before the token gets locked :"+(3-i-1),"Wrong/Null password", JOptionPane.ERROR_MESSAGE);
							
								if(i == 2)
								{
									errors.setError(3062L);
									Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
									pinDlg.dispose();
									return false;
								}
								
								continue;
							}
							
							pinDlg.dispose();
						}
					}
					
					if(setStoreType("PKCS11"))
					{
						if(LicenseCheck.getSessionReuseFlag().equals("Y"))
						{
							sessionReused = true;
						}
						
						errors.setError(0L);
						Log.log(logger,errors.getErrorMessage(),LogLevel.INFO);
						return true;
					}
					else
					{
						if(LicenseCheck.getSessionReuseFlag().equals("Y"))
						{
							sessionReused = false;
						}
						
						if(isAskPinAlways())
						{
							if(pinHandler.isCancelled())
							{
								errors.setError(135L);
								Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
								pinHandler.dispose();
								return false;
							}
						}
						
						JOptionPane.showMessageDialog(null, "Wrong password/Null password entered\nNo of Tries left before the token gets locked :"+(3-i-1),"Wrong/Null password", JOptionPane.ERROR_MESSAGE);
						
						if(i == 2)
						{
							errors.setError(3062L);
							Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
							return false;
						}
					}	
				}
			}	
		}
		
		return true;	
	}
	
	
	/**
	 * Interactive Mozilla setup, built like setPKCS11UI. The slot is 2 when the configuration file
	 * already exists. Each attempt test-loads the store with loadMozillaKeyStore before
	 * setStoreType opens it for use.
	 */
	public boolean setMozillaUI()
	{
		String providerConfig = null;
		String propStr = null;
		long slotNo = -1;
		String pass = null;

		signerCerts = null;
   
		String propDir = System.getProperty("user.home") + File.separator + "pkcs11.cfg";
	
		if(!(new File(propDir).isFile()))
		{							
			for(int i=0;i<3;i++)
			{
				slotNo = selectSlot("Mozilla");
				
				if(slotNo < 0)
				{
					JOptionPane.showMessageDialog(null, "Unable to load Mozilla Keystore.\nEnsure that Mozilla installed directory is set in PATH environment variable.\nWrong password or Wrong dll path provided.\nNo of Tries left : "+(3-i-1),"Wrong Input", JOptionPane.ERROR_MESSAGE);
			
					if(i == 2)
					{
						errors.setError(3062L);
						Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
						return false;
					}
				}
				else if(slotNo == 135)
				{
					errors.setError(135L);
					Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
					return false;
				}
				else			
					break;
			}
			
			for(int i=0;i<3;i++)
			{
				providerConfig = readProviderConfig(System.getProperty("user.home") + File.separator + "pkcs11.cfg", "Mozilla");

				if(providerConfig != null && providerConfig.length() > 0)
				{
					propStr = "slot=" + slotNo;
					propStr = providerConfig + propStr+"\ndisabledMechanisms ={\nCKM_SHA1_RSA_PKCS\n}\n";
					break;
				}
				else
				{
					slotNo = selectSlot("Mozilla");
					
					if(slotNo < 0)
					{
						JOptionPane.showMessageDialog(null, "Unable to load Mozilla Keystore.\nEnsure that Mozilla installed directory is set in PATH environment variable.\nWrong password or Wrong dll path provided.\nNo of Tries left : "+(3-i-1),"Wrong Input", JOptionPane.ERROR_MESSAGE);
				
						if(i == 2)
						{
							errors.setError(3062L);
							Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
							return false;
						}
					}
					else if(slotNo == 135)
					{
						errors.setError(135L);
						Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
						return false;
					}
				}
			}
			
			for(int i=0;i<3;i++)
			{
				if(!setStoreInputStream(new ByteArrayInputStream(propStr.getBytes())))
				{
					JOptionPane.showMessageDialog(null, "Unable to load Mozilla Keystore.\nEnsure that Mozilla installed directory is set in PATH environment variable.\nWrong password or Wrong dll path provided.\nNo of Tries left : "+(3-i-1),"Wrong Input", JOptionPane.ERROR_MESSAGE);
			
					if(i == 2)
					{
						errors.setError(3062L);
						Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
						return false;
					}
				}
				else if(!askPinAlways)
				{
					if(!sessionReused)
					{
						PasswordDialog pinDlg = new PasswordDialog("Mozilla Keystore");
						
						// The password dialog appears only after a wrong-password result has
						// turned promptPassword on.
						if(promptPassword)
						{
							pinDlg.setVisible(true);
							
							if(pinDlg.isCancelled())
							{
								errors.setError(135L);
								Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
								pinDlg.dispose();
								return false;
							}
							
							pass = pinDlg.getPassword();
							
							if(pass == null || pass.length() <= 0)
							{
								JOptionPane.showMessageDialog(null, "Null password provided.\nNo of Tries left : "+(3-i-1),"Wrong Input", JOptionPane.ERROR_MESSAGE);
			
								if(i == 2)
								{
									errors.setError(3062L);
									Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
									pinDlg.dispose();
									return false;
								}
								
								continue;
							}
							
							if(!setPassword(pass))
							{
								JOptionPane.showMessageDialog(null, "Null password provided.\nNo of Tries left : "+(3-i-1),"Wrong Input", JOptionPane.ERROR_MESSAGE);
								
								if(i == 2)
								{
									errors.setError(3062L);
									Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
									pinDlg.dispose();
									return false;
								}
								
								continue;
							}
						}

						long f=-1;
						
						// Test load with the current stream and password; on failure the user may
						// fix the slot or the password.
						if((f=loadMozillaKeyStore()) != 0)
						{							
							if(f == 232L)
							{
								errors.setError(232L);
								Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
								
								if(JSign.password == null)
								{
									JOptionPane.showMessageDialog(null, "Unable to load Mozilla Keystore.\nEnsure that Mozilla installed directory is set in PATH environment variable.\nWrong password provided.\nNo of Tries left : "+(3-i-1),"Wrong Input", JOptionPane.ERROR_MESSAGE);
								}
							}
							else
							{
								JOptionPane.showMessageDialog(null, "Unable to load Mozilla Keystore.\nEnsure that Mozilla installed directory is set in PATH environment variable.\nWrong password or Wrong dll path provided.\nNo of Tries left : "+(3-i-1),"Wrong Input", JOptionPane.ERROR_MESSAGE);
								
								slotNo = selectSlot("Mozilla");
								
								if(slotNo < 0)
								{
									JOptionPane.showMessageDialog(null, "Unable to load Mozilla Keystore.\nEnsure that Mozilla installed directory is set in PATH environment variable.\nWrong password or Wrong dll path provided.\nNo of Tries left : "+(3-i-1),"Wrong Input", JOptionPane.ERROR_MESSAGE);
							
									if(i == 2)
									{
										errors.setError(3062L);
										Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
										pinDlg.dispose();
										return false;
									}
									
									continue;
								}
								if(slotNo == 135)
								{
									errors.setError(135L);
									Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
									pinDlg.dispose();
									return false;
								}
								
								providerConfig = readProviderConfig(System.getProperty("user.home") + File.separator + "pkcs11.cfg", "Mozilla");
								
								if(providerConfig == null || providerConfig.length() <= 0)
								{
									long retrySlot = selectSlot("Mozilla");
									
									if(retrySlot < 0)
									{
										JOptionPane.showMessageDialog(null, "Unable to load Mozilla Keystore.\nEnsure that Mozilla installed directory is set in PATH environment variable.\nWrong password or Wrong dll path provided.\nNo of Tries left : "+(3-i-1),"Wrong Input", JOptionPane.ERROR_MESSAGE);
								
										if(i == 2)
										{
											errors.setError(3062L);
											Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
											pinDlg.dispose();
											return false;
										}
										
										continue;
									}
									if(retrySlot == 135)
									{
										errors.setError(135L);
										Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
										pinDlg.dispose();
										return false;
									}
									continue;
								}
								
								propStr = "slot=" + slotNo;
								propStr = providerConfig + propStr+"\ndisabledMechanisms ={\nCKM_SHA1_RSA_PKCS\n}\n";
							}
						}
						
						if(promptPassword)
							pinDlg.dispose();
						
						// A fresh stream is needed because the test load has already read the
						// previous one.
						setStoreInputStream(new ByteArrayInputStream(propStr.getBytes()));
						
						// Stores the typed password again so setStoreType copies it into
						// storePassword.
						if(promptPassword)
							setPassword(pass);
					}
				
					// setStoreType builds the store again from the fresh stream and lists its
					// certificates.
					if(setStoreType("Mozilla"))
					{
						if(LicenseCheck.getSessionReuseFlag().equals("Y"))
						{
							sessionReused = true;
						}
						
						errors.setError(0L);
						Log.log(logger,errors.getErrorMessage(),LogLevel.INFO);
						return true;
					}
					
					if(LicenseCheck.getSessionReuseFlag().equals("Y"))
					{
						sessionReused = false;
					}
					
					if(isAskPinAlways())
					{
						if(pinHandler.isCancelled())
						{
							errors.setError(135L);
							Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
							pinHandler.dispose();
							return false;
						}
					}
				
					if(i == 2)
					{
						errors.setError(3062L);
						Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
						return false;
					}
				}
			}
		}
		else
		{							
			for(int i=0;i<3;i++)
			{
				providerConfig = readProviderConfig(propDir, "Mozilla");
							
				if(providerConfig != null && providerConfig.length() > 0)
				{
					/* the configuration file already exists: Mozilla keystores use slot 2 */
					propStr = "slot=" + 2L;
					propStr = providerConfig + propStr+"\ndisabledMechanisms ={\nCKM_SHA1_RSA_PKCS\n}\n";
					break;
				}
				
				slotNo = selectSlot("Mozilla");
				
				if(slotNo < 0)
				{
					JOptionPane.showMessageDialog(null, "Unable to load Mozilla Keystore.\nEnsure that Mozilla installed directory is set in PATH environment variable.\nWrong password or Wrong dll path provided.\nNo of Tries left : "+(3-i-1),"Wrong Input", JOptionPane.ERROR_MESSAGE);
			
					if(i == 2)
					{
						errors.setError(3062L);
						Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
						return false;
					}
				}
				else if(slotNo == 135)
				{
					errors.setError(135L);
					Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
					return false;
				}
			}
			for(int i=0;i<3;i++)
			{
				if(!setStoreInputStream(new ByteArrayInputStream(propStr.getBytes())))
				{
					JOptionPane.showMessageDialog(null, "Unable to load Mozilla Keystore.\nEnsure that Mozilla installed directory is set in PATH environment variable.\nWrong password or Wrong dll path provided.\nNo of Tries left : "+(3-i-1),"Wrong Input", JOptionPane.ERROR_MESSAGE);
			
					if(i == 2)
					{
						errors.setError(3062L);
						Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
						return false;
					}
				}
				else
				{
					if(!askPinAlways)
					{
						if(!sessionReused)
						{
							PasswordDialog pinDlg = new PasswordDialog("Mozilla Keystore");
							if(promptPassword)
							{
								pinDlg.setVisible(true);
								
								if(pinDlg.isCancelled())
								{
									errors.setError(135L);
									Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
									pinDlg.dispose();
									return false;
								}
								
								pass = pinDlg.getPassword();
								
								if(pass == null || pass.length() <= 0)
								{
									JOptionPane.showMessageDialog(null, "Null password entered\nNo of Tries left before the token gets locked :"+(3-i-1),"Null password", JOptionPane.ERROR_MESSAGE);
								
									if(i == 2)
									{
										errors.setError(3062L);
										Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
										pinDlg.dispose();
										return false;
									}
									
									continue;
								}
								
								if(!setPassword(pass))
								{
									JOptionPane.showMessageDialog(null, "Null password provided.\nNo of Tries left before the token gets locked :"+(3-i-1),"Null password", JOptionPane.ERROR_MESSAGE);
								
									if(i == 2)
									{
										errors.setError(3062L);
										Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
										pinDlg.dispose();
										return false;
									}
									
									continue;
								}
							}
							
							long f=-1;
							
							if((f=loadMozillaKeyStore()) != 0)
							{							
								if(f == 232L)
								{
									/* ask for the password on the next attempt */
									promptPassword=true;

									errors.setError(232L);
									Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
									
									if(JSign.password != null)
									{
										JOptionPane.showMessageDialog(null, "Unable to load Mozilla Keystore.\nEnsure that Mozilla installed directory is set in PATH environment variable.\nWrong password provided.\nNo of Tries left : "+(3-i-1),"Wrong Input", JOptionPane.ERROR_MESSAGE);
									} 
									else
									{
										// When no password is set yet, the first wrong-password
										// result only turns the prompt on and this try is repeated
										// instead of counted.
										i=i-1;
									}
								}
								else
								{
									JOptionPane.showMessageDialog(null, "Unable to load Mozilla Keystore.\nEnsure that Mozilla installed directory is set in PATH environment variable.\nWrong password or Wrong dll path provided.\nNo of Tries left : "+(3-i-1),"Wrong Input", JOptionPane.ERROR_MESSAGE);
									
									slotNo = selectSlot("Mozilla");
									
									if(slotNo < 0)
									{
										JOptionPane.showMessageDialog(null, "Unable to load Mozilla Keystore.\nEnsure that Mozilla installed directory is set in PATH environment variable.\nWrong password or Wrong dll path provided.\nNo of Tries left : "+(3-i-1),"Wrong Input", JOptionPane.ERROR_MESSAGE);
								
										if(i == 2)
										{
											errors.setError(3062L);
											Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
											pinDlg.dispose();
											return false;
										}
										
										continue;
									}
									if(slotNo == 135)
									{
										errors.setError(135L);
										Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
										pinDlg.dispose();
										return false;
									}
									
									providerConfig = readProviderConfig(System.getProperty("user.home") + File.separator + "pkcs11.cfg", "Mozilla");
									
									if(providerConfig == null || providerConfig.length() <= 0)
									{
										long retrySlot = selectSlot("Mozilla");
										
										if(retrySlot < 0)
										{
											if(i == 2)
											{
												errors.setError(3062L);
												Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
												pinDlg.dispose();
												return false;
											}
											
											continue;
										}
										if(retrySlot == 135)
										{
											errors.setError(135L);
											Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
											pinDlg.dispose();
											return false;
										}
										continue;
									}
									
									propStr = "slot=" + slotNo;
									propStr = providerConfig + propStr+"\ndisabledMechanisms ={\nCKM_SHA1_RSA_PKCS\n}\n";
								}
							}
							
							setStoreInputStream(new ByteArrayInputStream(propStr.getBytes()));
							
							if(promptPassword)
								setPassword(pass);
						}
					}
					
					if(setStoreType("Mozilla"))
					{
						if(LicenseCheck.getSessionReuseFlag().equals("Y"))
						{
							sessionReused = true;
						}
						
						errors.setError(0L);
						Log.log(logger,errors.getErrorMessage(),LogLevel.INFO);
						return true;
					}
					else
					{
						if(LicenseCheck.getSessionReuseFlag().equals("Y"))
						{
							sessionReused = false;
						}
						
						if(isAskPinAlways())
						{
							if(pinHandler.isCancelled())
							{
								errors.setError(135L);
								Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
								pinHandler.dispose();
								return false;
							}
						}
					}
					
					if(i == 2)
					{
						errors.setError(3062L);
						Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
						return false;
					}
				}
			}
		}
	
		return true;	
	}
	
	
	/**
	 * Builds name= and library= lines, plus nssArgs= for Mozilla, from a properties file. A
	 * missing key throws and gives 517. Example for PKCS11: name=X, a line break, library=L and a
	 * line break.
	 */
	private String readProviderConfig(String configPath, String tokenType)
	{
		String lib = null;
		String name = null;
		PropertyResourceBundle prop = null;
		String propStr = null;
		String nssArgs = null;
		
		if(configPath == null || configPath.length() <= 0)
		{
			errors.setError(3044L);
			Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
			return null;
		}
		
		if(tokenType == null || tokenType.length() <= 0)
		{
			errors.setError(103L);
			Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
			return null;
		}
		try
		{
			try(FileInputStream configStream = new FileInputStream(configPath))
			{
				prop = new PropertyResourceBundle(configStream);
			}
			name = prop.getString("name").trim();
									
			if(name==null || name.length()<=0)
			{
				errors.setError(3035L);
				Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
				return null;
			}
			propStr = "name="+name;
			
			lib = prop.getString("library").trim();
									
			if(lib==null || lib.length()<=0)
			{
				errors.setError(3036L);
				Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
				return null;
			}
			lib = "library="+lib;
			propStr = propStr + "\n" + lib;
									
			if(tokenType.equals("Mozilla"))
			{
				nssArgs = prop.getString("nssArgs").trim();
									
				if(nssArgs==null || nssArgs.length()<=0)
				{
					errors.setError(3063L);
					Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
					return null;
				}
				nssArgs = "nssArgs="+nssArgs;
				propStr = propStr + "\n" + nssArgs+"\n";
			}
			else
			{
				propStr = propStr + "\n";
			}
			return propStr;
		}
		catch(FileNotFoundException e)
		{
			errors.setError(3044L);
			Log.log(logger,errors.getErrorMessage()+ e.toString(),LogLevel.ERROR);
			return null;
		}
		catch(IOException e)
		{
			errors.setError(517L);
			Log.log(logger,errors.getErrorMessage()+ e.toString(),LogLevel.ERROR);
			return null;
		}
		catch(Exception e)
		{
			errors.setError(517L);
			Log.log(logger,errors.getErrorMessage()+ e.toString(),LogLevel.ERROR);
			return null;
		}
	}


	/* Shows the slot dialog and writes the pkcs11.cfg file; returns 135 when cancelled, -1 on failure */
	private long selectSlot(String keystore)
	{
		String slot = null;
		String lib = null;
		String name = null;
		String propStr = null;
		String nssArgs = null;
		String libInput = null;
	
		// Choosing a slot starts a new session, so the reuse flag is cleared.
		sessionReused = false;
		
		JFrame frame = null;
		SlotDialog slotDlg = null;
		long slotNum = -1;
		
		if(keystore == null || keystore.length() <= 0)
		{
			errors.setError(103L);
			Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
			return -1;
		}
		
		slotDlg = new SlotDialog(frame,keystore);
		slotDlg.setVisible(true);
		
		if(slotDlg.isCancelled())
		{
			errors.setError(135L);
			Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
			slotDlg.dispose();
			return 135L;
		}
			
		name = slotDlg.getTokenName();		
		
		if(name==null || name.length()<=0)
		{
			errors.setError(3035L);
			Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
			slotDlg.dispose();
			return -1;
		}
		name = "name="+name;
		
		slotNum = slotDlg.getSlotNumber();
								
		if(slotNum < 0)
		{
			errors.setError(3034L);
			Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
			slotDlg.dispose();
			return -1;
		}
		slot = "slot="+slotNum;
								
		libInput = slotDlg.getLibraryPath();
								
		if(libInput==null || libInput.length()<=0)
		{
			errors.setError(3036L);
			Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
			slotDlg.dispose();
			return -1;
		}
		lib = "library="+libInput;
		
		if(keystore.equals("Mozilla"))
		{
			nssArgs = slotDlg.getNssArgs();
								
			if(nssArgs==null || nssArgs.length()<=0)
			{
				errors.setError(3063L);
				Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
				slotDlg.dispose();
				return -1;
			}
			nssArgs = "nssArgs="+nssArgs;
			propStr = name + "\n" + slot + "\n" + lib +"\n"+ nssArgs+"\n";
		} 
		else
		{
			// For PKCS11 the file also gets the slot and the block disabling CKM_SHA1_RSA_PKCS;
			// the Mozilla variant above carries nssArgs instead.
			propStr = name + "\n" + slot + "\n" + lib +"\ndisabledMechanisms ={\nCKM_SHA1_RSA_PKCS\n}\n";
		}
		
		
		// Overwrites pkcs11.cfg in the user's home folder, which the UI methods then read back.
		if(!saveFile(propStr.getBytes(), System.getProperty("user.home") + File.separator + "pkcs11.cfg"))
		{
			errors.setError(3053L);
			Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
			slotDlg.dispose();
			return -1;
		}
		
		// For PKCS11 the slot the library reports replaces the one typed in the dialog. Mozilla
		// always returns 2.
		if(keystore.equals("PKCS11"))
		{
			slotNum = getSlotFromLibrary(slotDlg.getLibraryPath());
			
			if(slotNum < 0)
			{
				slotDlg.dispose();
				return -1;
			}
			
			slotDlg.dispose();
			return slotNum;
		}
		return 2;
	}
	
	
	/**
	 * On Sun or Oracle runtimes the Slot helper looks up the slot for the library, and a negative
	 * result gives 3034 and -1. An empty vendor string, an IBM vendor string or another vendor
	 * string returns 160, 167 or 159 respectively.
	 */
	private long getSlotFromLibrary(String dllPath)
	{
		long slotId = -1;
		int logEntry = -1;
		
		String javaVendor = System.getProperty("java.vendor");
		
		if(dllPath == null || dllPath.length() <= 0)
		{
			errors.setError(3036L);
			Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
			return -1;
		}
		
		if(javaVendor == null || javaVendor.length() <= 0)
		{
			logEntry = 160;
			
			Log.log(logger,ErrorMessages.getMessage(logEntry),LogLevel.ERROR);
			return logEntry;
		}
		
		if(javaVendor.indexOf("IBM") >= 0)
		{
			logEntry = 167;
			
			Log.log(logger,ErrorMessages.getMessage(logEntry),LogLevel.ERROR);
			return logEntry;		
		}
		else if( (javaVendor.indexOf("Sun") >= 0) || (javaVendor.indexOf("Oracle") >= 0) )
		{
			Slot sun_slot = new Slot();
			slotId = sun_slot.findSlot(dllPath);
		
			if(slotId < 0)
			{
				errors.setError(3034L);
				Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
				return -1;
			}
		}
		else
		{
			logEntry = 159;
			
			Log.log(logger,ErrorMessages.getMessage(logEntry),LogLevel.ERROR);
			return logEntry;
		}
		
		return slotId;
	}


	/**
	 * Shows the PKCS12 dialog until the file and password open the store or a limit is reached,
	 * with n counting attempts from 1. A rejected password ends at the second attempt, while
	 * stream and load failures end at the third.
	 */
	public boolean setPKCS12UI()
	{
		int n = 0;
		JFrame let=null;
		Pkcs12Dialog file =null;
		signerCerts = null;
		// The type is cleared so that a failed attempt leaves no earlier store type behind.
		storeType=null;

		while(true)
		{
			n++;
			
			file = new Pkcs12Dialog(let);
			file.setVisible(true);
			
			if(file.isCancelled())
			{
				errors.setError(135L);
				Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
				file.dispose();
				return false;
			}
			
			if(file.getFilePath() != null && file.getPassword() != null)
			{
				try
				{
					// Opening the file here means a wrong path is caught below as 3064.
					if(!setStoreInputStream(new FileInputStream(file.getFilePath())))
					{
						JOptionPane.showMessageDialog(null, "Unable to set the certificate\nNo of Tries left : "+(3-n),"Unable to set Certificate", JOptionPane.ERROR_MESSAGE);
						
						if(n == 3)
						{
							errors.setError(3062L);
							Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
							file.dispose();
							return false;
						}
						
						continue;
					}
				}
				catch(FileNotFoundException e)
				{
					errors.setError(3064L);
					Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
					JOptionPane.showMessageDialog(null, "No File Found","Wrong File Path", JOptionPane.ERROR_MESSAGE);
					
					if(n == 3)
					{
						errors.setError(3062L);
						Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
						file.dispose();
						return false;
					}
					
					continue;
				}
				
				if(!setPassword(file.getPassword()))
				{
					JOptionPane.showMessageDialog(null, "Wrong/Null password\nNo of Tries left : "+(3-n-1),"Wrong/Null password", JOptionPane.ERROR_MESSAGE);
					
					if(n == 2)
					{
						errors.setError(3062L);
						Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
						file.dispose();
						return false;
					}
					
					continue;
				}				
				
				// Recorded before the load and kept even if setStoreType then fails.
				lastPfxPath = file.getFilePath();
				
				if(setStoreType("PKCS12"))
				{
					errors.setError(0L);
					Log.log(logger,errors.getErrorMessage(),LogLevel.INFO);
					file.dispose();
					
					// Path and password are kept on the instance for getPFXFilePath and
					// getPFXPassword.
					this.setPfxPath(file.getFilePath());
					this.setPfxPassword(file.getPassword());
				}
				else
				{
					JOptionPane.showMessageDialog(null, "Not valid PFX/P12 file or Wrong password.\nNo of Tries left : "+(3-n),"Unable to set Certificate", JOptionPane.ERROR_MESSAGE);
					
					if(n == 3)
					{
						errors.setError(3062L);
						Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
						file.dispose();
						return false;
					}
					
					continue;
				}
			}
			else
			{
				errors.setError(110L);
				Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
				file.dispose();
				return false;
			}
			
			return true;
		}
	}

	/**
	 * Loads the Mozilla store directly for the setMozillaUI test load. Unlike loadKeyStore it
	 * skips checkStoreParams and does not list certificates.
	 */
	private long loadMozillaKeyStore()
	{		
		String javaVendor = System.getProperty("java.vendor");
		long r=-1;
									
		try
		{
			// setStoreType has not run yet, so the typed password is copied into storePassword
			// here.
			if(promptPassword)
				storePassword=password;
			
			Log.log(logger, "In loadMozillaKeyStore method... Loading Mozilla keystore...", LogLevel.DEBUG);
			
			if(javaVendor == null || javaVendor.length() <= 0)
			{
				r = 160L;						
				Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
			
				keyStore = null;
				return r;
			}
			
			if(javaVendor.indexOf("IBM") >= 0)
			{
				r = 163L;						
				Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
			
				keyStore = null;
				return r;
			}
			
			if( (javaVendor.indexOf("Sun") < 0) && (javaVendor.indexOf("Oracle") < 0) )
			{
				r = 159L;						
				Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
			
				keyStore = null;
				return r;
			}
			
			// With ask-PIN-always, the same three-try dialog login as loadKeyStore is used, then
			// the store loads without a password.
			if(askPinAlways)
			{
				byte[] ba = null;

				/* read the slot configuration */
				try
				{
					ba = new byte[storeStream.available()];
					storeStream.read(ba);
				}
				catch(IOException e)
				{
					r = 231L;						
					Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
				
					keyStore = null;
					return r;
				}
				
				/* login to the slot using the password dialog */
				pinHandler = new PasswordDialog("Mozilla Keystore");
				
				for(int i=0;i<3;i++)
				{
					if(pinHandler.isCancelled())
					{
						pinHandler.dispose();
						r = 135L;						
						Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
					
						keyStore = null;
						return r;
					}
					
					InputStream slotStream = new ByteArrayInputStream(ba);
					AuthProvider prov = null;
					
					try
					{
						if(javaVendor == null || javaVendor.length() <= 0)
						{
							r = 160L;						
							Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
						
							keyStore = null;
							return r;			
						}				
						
						if(javaVendor.indexOf("IBM") >= 0)
						{
							Constructor<?> classCon = Class.forName("com.ibm.crypto.pkcs11impl.provider.IBMPKCS11Impl").getConstructor(new Class[]{BufferedReader.class});
							InputStreamReader slotReader = new InputStreamReader(slotStream);
							prov = (AuthProvider)classCon.newInstance(new Object[] {new BufferedReader(slotReader)});						
						}
						else if( (javaVendor.indexOf("Sun") >= 0) || (javaVendor.indexOf("Oracle") >= 0) )
						{
							Constructor<?> classCon = Class.forName("sun.security.pkcs11.SunPKCS11").getConstructor(new Class[]{InputStream.class});
							prov = (AuthProvider)classCon.newInstance(new Object[] {slotStream});
						}
						else
						{
							r = 159L;						
							Log.log(logger, ErrorMessages.getMessage(r) + " " + javaVendor, LogLevel.ERROR);
						
							pinHandler.dispose();
							keyStore = null;
							return r;
						}
							
						if(prov == null)
						{
							r = 233L;						
							Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
							
							pinHandler.dispose();
							keyStore = null;
							return r;
						}
						
						Security.addProvider(prov);
						
						if(javaVendor.indexOf("IBM") >= 0)
							keyStore = KeyStore.getInstance("PKCS11IMPLKS");
						else if( (javaVendor.indexOf("Sun") >= 0) || (javaVendor.indexOf("Oracle") >= 0) )
							keyStore = KeyStore.getInstance("PKCS11");
						else
						{
							r = 159L;						
							Log.log(logger, ErrorMessages.getMessage(r) + " " + javaVendor, LogLevel.ERROR);
							
							pinHandler.dispose();
							keyStore = null;
							return r;
						}
						
						if(keyStore == null)
						{
							r = 231L;
							
							Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
							pinHandler.dispose();
							return r;
						}
					}
					catch(ClassCastException e)
					{
						r = 233L;
						
						Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
						Log.log(logger, e.toString(), LogLevel.ERROR);
						pinHandler.dispose();
						keyStore = null;
						return r;
					}
					catch(InvocationTargetException e)
					{
						r = 233L;
						
						Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
						Throwable t = e.getTargetException();
						Log.log(logger, t.toString(), LogLevel.ERROR);
						pinHandler.dispose();
						keyStore = null;
						return r;
					}
					catch(Exception e)
					{
						r = 231L;
						
						Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
						Log.log(logger, e.toString(), LogLevel.ERROR);
						pinHandler.dispose();
						keyStore = null;
						return r;
					}							
					try
					{
						prov.login(new Subject(), pinHandler);								
						break;
					}
					catch(LoginException e)
					{
						if(pinHandler.isCancelled())
						{
							r = 135L;
							Log.log(logger, ErrorMessages.getMessage(r),LogLevel.INFO);
							pinHandler.dispose();
							keyStore = null;
							return r;
						}
						
						r = 232L;
						
						Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
						Log.log(logger, "Login Failed Attemp : "+(i+1), LogLevel.ERROR);
						Log.log(logger, e.toString(), LogLevel.ERROR);

						JOptionPane.showMessageDialog(pinHandler, "Wrong Password\nNo of Tries left before the token gets locked : "+((3-i-1)), "Wrong Password", JOptionPane.ERROR_MESSAGE);
						
						if(i==2)
						{								
							pinHandler.dispose();
						
							keyStore = null;
							return r;
						}
					}
					catch(Exception e)
					{
						r = 245L;
						
						Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
						Log.log(logger, e.toString(), LogLevel.ERROR);
						pinHandler.dispose();
						keyStore = null;
						
						return r;
					}
				}			
				try
				{
					keyStore.load(null, null);
					return 0L;
				}
				catch(IOException e)
				{
					r = 231L;						
					Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
					Log.log(logger, e.toString(), LogLevel.ERROR);
					pinHandler.dispose();
					keyStore = null;
					return r;
				}
			}

			// Logs out the provider of any previous store before the new one replaces it.
			try 
			{
				logoutProvider((AuthProvider)keyStore.getProvider());
			}
			catch(Exception e) 
			{
				Log.log(logger, e.toString(), LogLevel.DEBUG);		
			}
			
			try
			{						
				if(javaVendor == null || javaVendor.length() <= 0)
				{
					r = 160L;						
					Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
				
					keyStore = null;
					return r;
				}
				
				Provider prov;
				if(javaVendor.indexOf("IBM") >= 0)
				{
					Constructor<?> classCon = Class.forName("com.ibm.crypto.pkcs11impl.provider.IBMPKCS11Impl").getConstructor(new Class[]{BufferedReader.class});
					InputStreamReader slotReader = new InputStreamReader(storeStream);
					
					prov = (Provider)classCon.newInstance(new Object[] {new BufferedReader(slotReader)});						
				}
				else if( (javaVendor.indexOf("Sun") >= 0) || (javaVendor.indexOf("Oracle") >= 0) )
				{
					Constructor<?> classCon = Class.forName("sun.security.pkcs11.SunPKCS11").getConstructor(new Class[]{InputStream.class});
					prov = (Provider)classCon.newInstance(new Object[] {storeStream});
				}
				else
				{
					r = 159L;						
					Log.log(logger, ErrorMessages.getMessage(r) + " " + javaVendor, LogLevel.ERROR);
				
					keyStore = null;
					return r;
				}
				Security.addProvider(prov);
				keyStore = KeyStore.getInstance("PKCS11");
				
				if(keyStore == null)
				{
					r = 231L;
					
					Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
					return r;
				}
				
				// A Mozilla store may have no password; the load then passes none.
				if(storePassword == null)
				{
					keyStore.load(null, null);
					return 0L;
				}
				keyStore.load(null, storePassword.toCharArray());
				return 0L;
			}
			catch(IOException e)
			{
				r = 231L;						
				Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
			
				if(e.toString().indexOf("failed to decrypt safe contents entry") >= 0)
				{
					r = 232L;
					Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
				}
				// The text load failed in the exception message is treated as a wrong password,
				// giving 232.
				if(e.toString().indexOf("load failed") >= 0)
				{
					r = 232L;
					Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
				}
				Log.log(logger, e.toString(), LogLevel.ERROR);
				keyStore = null;
				return r;
			}
			catch(InvocationTargetException e)
			{
				r = 233L;
				
				Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
				Throwable t = e.getTargetException();
				Log.log(logger, t.toString(), LogLevel.ERROR);
				keyStore = null;
				return r;
			}
			catch(Exception e)
			{
				r = 231L;
				
				Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
				Log.log(logger, e.toString(), LogLevel.ERROR);
				keyStore = null;
				return r;
			}
		}
		catch(CertificateException e)
		{
			r = 231L;
			
			Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
			Log.log(logger, e.toString(), LogLevel.ERROR);
			keyStore = null;
			return r;
		}
		catch(NoSuchAlgorithmException e)
		{
			r = 231L;
			
			Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
			Log.log(logger, e.toString(), LogLevel.ERROR);
			keyStore = null;
			return r;
		}
		catch(Exception e)
		{
			r = 245L;
			
			Log.log(logger, ErrorMessages.getMessage(r), LogLevel.ERROR);
			Log.log(logger, e.toString(), LogLevel.ERROR);
			keyStore = null;
			return r;
		}	
	}
	
	
	/**
	 * Compares two hex serials as numbers, so case and leading zeros do not matter. Example: 0a1F
	 * and A1f are both 2591 and count as equal. Non-hex text gives 1044.
	 */
	public boolean compareSerialNo(String serialNo1,String serialNo2)
	{
		BigInteger bi1 = null;
		BigInteger bi2 = null;
		
		try
		{
			if(serialNo1 == null || serialNo1.length() <= 0 )
			{
				errors.setError(150L);
				Log.log(logger, errors.getErrorMessage(), LogLevel.ERROR);
				return false;
			}
			
			if(serialNo2 == null || serialNo2.length() <= 0 )
			{
				errors.setError(150L);
				Log.log(logger, errors.getErrorMessage(), LogLevel.ERROR);
				return false;
			}
			
			bi1 = new BigInteger(serialNo1,16);
			bi2 = new BigInteger(serialNo2,16);

			if(bi1.equals(bi2) )
			{
				errors.setError(0L);
				Log.log(logger, errors.getErrorMessage(), LogLevel.INFO);
				return true;
			}
			else
			{
				errors.setError(1044L);
				Log.log(logger, errors.getErrorMessage(), LogLevel.ERROR);
				return false;
			}
					
		}
		catch(Exception e)
		{
			errors.setError(1044L);
			Log.log(logger, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
	}
	
	
	/**
	 * Normalizes both DNs, turning S= into ST=, removing quotes and re-quoting values that hold
	 * several commas, then asks the validator to compare them. Returns true only when it answers
	 * 0, and its code is kept either way.
	 */
	public boolean compareDN(String dn1,String dn2)
	{
		try
		{
			if(dn1 == null || dn1.length() <= 0 )
			{
				errors.setError(150L);
				Log.log(logger, errors.getErrorMessage(), LogLevel.ERROR);
				return false;
			}
			
			if(dn2 == null || dn2.length() <= 0 )
			{
				errors.setError(150L);
				Log.log(logger, errors.getErrorMessage(), LogLevel.ERROR);
				return false;
			}
			
			if(dn1.contains("S="))
				dn1 = dn1.replaceAll("\\bS=", "ST=");
			
			if(dn1.contains("\""))
				dn1 = dn1.replaceAll("\"", "");
			
			dn1 = quoteDN(dn1);
			
			if(dn1 == null || dn1.length() <= 0 )
			{
				errors.setError(512L);
				Log.log(logger, errors.getErrorMessage(), LogLevel.ERROR);
				return false;
			}
						
			if(dn2.contains("S="))
				dn2 = dn2.replaceAll("\\bS=", "ST=");
			
			if(dn2.contains("\""))
				dn2 = dn2.replaceAll("\"", "");
			
			dn2 = quoteDN(dn2);	
			
			if(dn2 == null || dn2.length() <= 0 )
			{
				errors.setError(512L);
				Log.log(logger, errors.getErrorMessage(), LogLevel.ERROR);
				return false;
			}
					
			Signer signer = getCertificateValidator();
			
			if(signer == null)
			{
				return false;
			}
			
			long ret = 0;
				
			ret = signer.compareDN(dn1, dn2);
			
			if(ret != 0)
			{
				errors.setError(ret);
				return false;
			}
			else
			{
				errors.setError(ret);
				return true;
			}
		}
		catch(Exception e)
		{
			errors.setError(1045L);
			Log.log(logger, "Exception at :: "+e.toString(), LogLevel.ERROR);
			return false;
		}
	}
	
	
	/**
	 * Asks the validator to fill a DataBlock with the class text for cert; a nonzero answer is
	 * stored as the error and null is returned.
	 */
	private String getCertificateClassName(X509Certificate cert)
	{
		long ret;
		
		if(cert == null)
		{
			errors.setError(150L);
			Log.log(logger, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		
		Signer signer = getCertificateValidator();
		
		if(signer == null)
		{
			return null;
		}
		
		DataBlock certType = new DataBlock(null);
		
		ret = signer.getCertificateClassInfo(cert, certType);
		
		if(ret != 0)
		{
			errors.setError(ret);
			return null;
			
		}
		
		if(certType == null)
		{	
			errors.setError(1046L);
			Log.log(logger, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		
		errors.setError(ret);
		
		// The class text is decoded with the platform charset; an empty result gives 1046.
		String certClass = new String(certType.getData());
		
		if(certClass == null || certClass.length() <= 0)
		{
			errors.setError(1046L);
			Log.log(logger, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		return certClass;
	}
	
	
	/**
	 * Creates a new Signer on each call, through the no-argument constructor of the class
	 * configured for the BC provider. Each kind of failure is mapped to its own code.
	 */
	private Signer getCertificateValidator()
	{
		ValidateConfig vc = getValidateConfig();
		
		if(vc == null)
		{
			this.errors.setError(517L);
        	Log.log(logger,this.errors.getErrorMessage(),LogLevel.ERROR);
        	return null;
		}
		else
		{
			ProviderDetails pd = vc.getProviderDetails("BC");
			
			if(pd != null && pd.getClassName() != null && pd.getClassName().length() > 0)
			{
				Class<?> cls = null;
				try
				{
					cls = Class.forName(pd.getClassName());
					
					if(cls == null)
					{
						this.errors.setError(201L);
						Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
						return null;
					}
					else
					{
						return (Signer) cls.newInstance();
					}
				} 
				catch(ClassNotFoundException e) 
				{
					this.errors.setError(205L);
					Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
					Log.log(logger,e.getMessage(),LogLevel.ERROR);
					return null;
				} 
				catch(IllegalAccessException e) 
				{
					this.errors.setError(206L);
					Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
					Log.log(logger,e.getMessage(),LogLevel.ERROR);
					return null;
				}
				catch(InstantiationException e) 
				{
					this.errors.setError(207L);
					Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
					Log.log(logger,e.getMessage(),LogLevel.ERROR);
					return null;
				}
				catch(ClassCastException e) 
				{
					this.errors.setError(205L);
					Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
					Log.log(logger,e.toString(),LogLevel.ERROR);
					return null;
				}
				catch(Exception e) 
				{
					this.errors.setError(533L);
					Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
					Log.log(logger,e.toString(),LogLevel.ERROR);
					return null;
				}
			}
			else
			{
				this.errors.setError(516L);
				Log.log(logger,errors.getErrorMessage(),LogLevel.ERROR);
				return null;
			}
		}	
	}
	
	/* Wraps attribute values that contain several commas in double quotes */
	private String quoteDN(String dn)
	{	
		if(dn == null)
		{
			Log.log(logger, "DN is null", LogLevel.ERROR);
			return null;
		}
		
		String checkdn = null;
		String tempModifiedDN = null;
		 
		// Splitting on = gives pieces whose middle parts hold a value followed by the next
		// attribute name. When a piece has three or more comma parts, the text before its last
		// comma is quoted. Example: O=a,b,c,CN=x gives the piece a,b,c,CN, so the result is
		// O="a,b,c",CN=x.
		String[] dnarray =  dn.split("=");
		
	    for(int h=0; h < dnarray.length; h++ )
	    { 
	    	String str = dnarray[h];

	    	String newdn[] = str.trim().split(",");	    	
	    
	    	if(newdn.length > 2)
	    	{
	    		int lastindex = str.trim().lastIndexOf(",");
	    		tempModifiedDN  = str.trim().substring(0,lastindex);	    
	    	
	    		if(tempModifiedDN.contains("\""))
	    		{
	    			checkdn = tempModifiedDN;
	    		}
	    		else
	    		{
	    			checkdn = "\"" + tempModifiedDN + "\"" ;    		
	    		}	   
	    		
	    	}
	    	// tempModifiedDN is reset after each replacement, so a later piece with fewer commas
	    	// does not repeat the previous one.
	    	if(tempModifiedDN!=null && dn.contains(tempModifiedDN))
	    	{	    	
	    		dn = dn.replaceAll(tempModifiedDN, checkdn);
	    		
	    		tempModifiedDN =null;
	    	}
	    }
		return dn;
	}

	
	/**
	 * Returns the path stored after a successful setPKCS12UI; when it is missing, 122 is recorded
	 * but the value is still returned.
	 */
	public String getPFXFilePath()
	{
		if(pfxFilePath == null || pfxFilePath.length() <= 0)
		{
			errors.setError(122L);
			Log.log(logger, errors.getErrorMessage(), LogLevel.ERROR);
			return pfxFilePath;
		}
		errors.setError(0L);
		Log.log(logger, errors.getErrorMessage(), LogLevel.ERROR);
		
		return pfxFilePath;
	}
	
	private void setPfxPath(String path)
	{
		this.pfxFilePath = path;
	}
	
	/**
	 * Returns the password stored after a successful setPKCS12UI; when it is missing, 242 is
	 * recorded but the value is still returned.
	 */
	public String getPFXPassword()
	{
		if(pfxPassword == null || pfxPassword.length() <= 0)
		{
			errors.setError(242L);
			Log.log(logger, errors.getErrorMessage(), LogLevel.ERROR);
			return pfxPassword;
		}
		errors.setError(0L);
		Log.log(logger, errors.getErrorMessage(), LogLevel.ERROR);
		
		return pfxPassword;
	}
	
	private void setPfxPassword(String password)
	{
		this.pfxPassword = password;
	}
	
	/**
	 * Set by signToFileForLargeFile just before signing.
	 */
	String getOutputFile() {
		return outputFile;
	}
	
	String getDataFilePath() {
		return dataFilePath;
	}
	
	boolean isDataFromFile() {
		return dataFromFile;
	}
	
	/**
	 * Read only by the HSMSafeNet load, to build its slot text.
	 */
	public static int getSlotID() {
		return slotId;
	}

	/**
	 * Must be set before setStoreType("HSMSafeNet") for the new slot to be used.
	 */
	public static void setSlotID(int newSlotId) {
		slotId = newSlotId;
	}
}
