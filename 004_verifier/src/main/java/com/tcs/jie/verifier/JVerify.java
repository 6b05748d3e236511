package com.tcs.jie.verifier;

import com.tcs.jie.common.JSignConstants;
import com.tcs.jie.license.ValidatorException;
import com.tcs.jie.utils.ValidateConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import unnamed.Verifier;
import unnamed.ProviderDetails;
import unnamed.UserSuppliedAttribute;
import unnamed.Base64Encoder;
import unnamed.InitException;
import unnamed.SignException;
import unnamed.LogLevel;
import unnamed.HttpConnector;
import unnamed.DataBlock;
import unnamed.LogFactory;
import unnamed.Paths;
import unnamed.Log;
import unnamed.CertificateValidationResult;

/**
 * <p>
 * This class contains the core APIs that are being exposed by the JIE Verify J2SE SDK. This class provides methods to verify signed documents and signers of signed
 * documents.
 */
public class JVerify {
	private DataBlock signature;
	private String signatureFilePath;
	private String dataFilePath;
	private DataBlock data;
	private String challengeResponse;
	private SignatureResult signatureResult;
	private ArrayList signerCertificates;
	private com.tcs.jie.utils.ErrorMessages errors;
	private Verifier provider;
	private String signAlgorithm;
	private String providerName;
	private int revocationMode;
	private boolean useOnlineCrl;
	// 0 : No signature provided
	// 1 : Signature provided for verifyData
	// 2 : Raw Signature provided for verifyRawSignature
	private int signatureMode;
	private SignerDetails rawSignerCert;
	// -1 until verifyRawSignature() has created rawSignerCert, 1 afterwards
	private int rawVerifyState = -1;
	private static ArrayList certificates;
	private static ArrayList crls;
	private static ValidateConfig config;
	private static Hashtable crlIndex;
	private static String proxyHost;
	private static String proxyPort;
	private static String certsFolderPath;
	private static String crlFolderPath;
	private static Object logSource;

	static {
		logSource = LogFactory.getLogger(com.tcs.jie.verifier.JVerify.class);
		try {
			// The license resource is read through the class loader of the license class, so it
			// must be on the same classpath. A missing resource makes `in` null and the class
			// fails to load.
			ClassLoader classLoader = com.tcs.jie.license.LicenseCheck.class.getClassLoader();
			InputStream in = classLoader.getResourceAsStream("cert1.jpg");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int read = -1;
			do {
				byte[] buffer = new byte[1000];
				read = in.read(buffer);
				if (read == -1)
					break;
				out.write(buffer, 0, read);
			} while (read > 0);
			in.close();
			byte[] buf = out.toByteArray();
			out.close();
			try {
				// Class initialisation fails with a RuntimeException if the license check does not
				// pass, so JVerify cannot be used at all.
				com.tcs.jie.license.LicenseCheck.loadLicense(buf);
				com.tcs.jie.license.LicenseCheck.validate();
			} catch (ValidatorException e) {
				e.printStackTrace();
				throw new RuntimeException("License Validation Failed.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("License Validation failed.");
		}
		com.tcs.jie.utils.ErrorMessages.load("errorMessages.properties");
		try {
			// A failed configuration load leaves config null instead of failing class loading. The
			// constructor then throws for every new instance.
			config = new ValidateConfig();
		} catch (InitException e) {
			config = null;
		} catch (SignException e) {
			config = null;
		} catch (Exception e) {
			config = null;
		}
		certificates = new ArrayList();
		crls = new ArrayList();
		crlIndex = new Hashtable();
		// Static setup order matters: logging, then folder paths, then init(3), which reads those
		// paths. The default paths are kept only if they exist as directories.
		setLoggingEnabled(false);
		setCertsFolderPath(Paths.certsFolder);
		setCRLFolderPath(Paths.crlFolder);
		init(3);
	}

	
	/**
	 * Constructor
	 * 
	 */
	public JVerify() {
		// The license check is repeated per instance unless the license state reports -100.
		if (com.tcs.jie.license.LicenseCheck.getStatus() != -100) {
			com.tcs.jie.license.LicenseCheck.validate();
		}
		signatureResult = null;
		errors = new com.tcs.jie.utils.ErrorMessages();
		signature = null;
		signatureFilePath = null;
		data = null;
		dataFilePath = null;
		if (config == null) {
			errors.setError(1501l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			throw new InitException();
		}
		// New instances default to the "BC" provider configuration. The raw-signature methods
		// switch to "SUN".
		setProvider("BC");
	}

	/**
	 * This method initializes the JIE Verify J2SE SDK. While initializing the SDK the CA certificate and CRL files are read from the file system and
	 * loaded into memory for quick access while validating/Verifying Certificates
	 * 
	 * @param mode
	 *            Integer value to control the initialization.
	 * 
	 * <p>
	 * <label>Possible values are:</label>
	 * <ol>
	 * <li>1 : To initialize only the CA Certificates.</li>
	 * <li>2 : To initialize only the CRLs</li>
	 * <li>3 : To initialize both CA Certificates and CRLs.</li>
	 * </ol>
	 * 
	 * @return Whether Initialization was successful or not.
	 *         <ol>
	 *         <li>true in case of success</li>
	 *         <li>
	 *         false in case of failure.
	 * 
	 *         <p>
	 *         This condition may arise in the following cases :
	 *         <ul>
	 *         <li>The Directory containing Certs/CRLs does not exist.</li>
	 *         <li>The Directory containing Certs/CRLs is empty.</li>
	 *         </ul>
	 * 
	 *         </li>
	 *         </ol>
	 * 
	 */
	public static boolean init(int mode) {
		Log.log(logSource, "In JVerify : init()", LogLevel.DEBUG);
		if (mode < 1 || mode > 3) {
			Log.log(logSource, com.tcs.jie.utils.ErrorMessages.getMessage(1001l), LogLevel.ERROR);
			return false;
		}
		boolean result = false;
		// Mode 3 stops at the first failure. If certificates fail to load, CRLs are not loaded,
		// because CRLs need the certificates to verify against.
		switch (mode) {
		case 1:
			result = initCerts(getCertsFolderPath());
			break;

		case 2:
			result = initCrls(getCrlFolderPath());
			break;

		case 3:
			result = initCerts(getCertsFolderPath());
			if (result == false) {
				Log.log(logSource, "Certs Not Initialized", LogLevel.ERROR);
				break;
			}
			result = initCrls(getCrlFolderPath());
			if (result == false) {
				Log.log(logSource, "CRLs Not Initialized", LogLevel.ERROR);
				break;
			}
		}
		return result;
	}

	private static boolean initCrls(String crlPath) {
		Log.log(logSource, "In JVerify : initCRL()", LogLevel.DEBUG);
		if (crlPath == null || crlPath.length() <= 0) {
			Log.log(logSource, com.tcs.jie.utils.ErrorMessages.getMessage(115l), LogLevel.ERROR);
			return false;
		}
		File f = new File(crlPath);
		if (!f.exists() || !f.isDirectory()) {
			Log.log(logSource, com.tcs.jie.utils.ErrorMessages.getMessage(115l), LogLevel.ERROR);
			return false;
		}
		File[] crlFiles = f.listFiles();
		if (crlFiles == null || crlFiles.length <= 0) {
			Log.log(logSource, com.tcs.jie.utils.ErrorMessages.getMessage(134l), LogLevel.ERROR);
			return false;
		}
		// CRLs are verified against the loaded CA certificates, so the certificates must be
		// initialised first. That is why init(3) loads certificates before CRLs.
		if (certificates == null || certificates.size() <= 0) {
			Log.log(logSource, com.tcs.jie.utils.ErrorMessages.getMessage(1002l), LogLevel.ERROR);
			return false;
		}
		X509CRL crl = null;
		FileInputStream in = null;
		CertificateFactory cf = null;
		// crls and crlIndex are static and never cleared here, so new indexes continue after the
		// CRLs of earlier loads.
		int counter = crls.size();
		try {
			cf = CertificateFactory.getInstance("X.509");
		} catch (CertificateException ce) {
			Log.log(logSource, ce.toString(), LogLevel.ERROR);
			return false;
		}
		for (File crlFile : crlFiles) {
			String crlName = crlFile.getName();
			if (!crlName.endsWith(".crl")) {
				continue;
			}
			try {
				in = new FileInputStream(crlFile);
				// available() on a freshly opened FileInputStream is used as the file size, and a
				// single read() is expected to fill the buffer.
				byte[] fileBytes = new byte[in.available()];
				in.read(fileBytes);
				in.close();
				/* Base64 Check required */
				String data = new String(fileBytes);
				// A non-null decode result is taken to mean the file holds bare Base64 text. PEM
				// armour is added so the X.509 factory accepts it. Otherwise the bytes are passed
				// on unchanged, as DER or PEM.
				byte[] thisDecoder = Base64Encoder.decode(data);
				// check if the file is in base64
				if (thisDecoder != null) {
					data = "-----BEGIN CRL-----\n" + data + "\n-----END CRL-----";
					fileBytes = data.getBytes();
				}
				crl = (X509CRL) cf.generateCRL(new ByteArrayInputStream(fileBytes));
				Date nextUpDate = crl.getNextUpdate();
				// A CRL whose nextUpdate has passed is skipped at load time.
				// validateRevocationStatus checks nextUpdate again because time moves on after
				// loading.
				if (nextUpDate.before(new Date())) {
					Log.log(logSource, crlName + " : CRL expired", LogLevel.DEBUG);
					continue;
				}
				PrincipalKey index = new PrincipalKey();
				// Each CRL is matched to the first loaded CA certificate whose public key verifies
				// it. The loop breaks there, so one CRL is indexed under at most one issuer.
				for (Iterator iterator = certificates.iterator(); iterator.hasNext();) {
					X509Certificate cert = (X509Certificate) iterator.next();
					try {
						crl.verify(cert.getPublicKey());
						index.setPrincipal(cert.getSubjectX500Principal());
						// The index key is the issuer's subject principal plus its serial number
						// in lowercase hex, for example serial 4095 gives "fff".
						// validateRevocationStatus must build keys the same way to find the CRL.
						index.setSerialNumber(cert.getSerialNumber().toString(16));
						// crlIndex maps that key to a position in crls. counter only grows when a
						// new key is added, so positions stay in step with crls.add().
						Integer intIndex = (Integer) crlIndex.get(index);
						if (intIndex == null) {
							crlIndex.put(index, counter);
							crls.add(crl);
							counter++;
						} else {
							// When a second CRL exists for the same issuer, the one with the later
							// thisUpdate replaces the stored one in place, keeping its index.
							if (intIndex < crls.size()) {
								X509CRL tempCrl = (X509CRL) crls.get(intIndex);
								Date dCrl2Date = tempCrl.getThisUpdate();
								if (dCrl2Date.before(crl.getThisUpdate()))
									crls.set(intIndex, crl);
							}
						}
						// issuer found
						break;
					} catch (SignatureException se) {
						Log.log(logSource, crlName + " : " + se.toString(), LogLevel.DEBUG);
						continue;
					} catch (NoSuchAlgorithmException nsae) {
						Log.log(logSource, crlName + " : " + nsae.toString(), LogLevel.DEBUG);
						continue;
					} catch (NoSuchProviderException nspe) {
						Log.log(logSource, crlName + " : " + nspe.toString(), LogLevel.DEBUG);
						continue;
					} catch (InvalidKeyException ike) {
						Log.log(logSource, crlName + " : " + ike.toString(), LogLevel.DEBUG);
						continue;
					}
				}
			} catch (FileNotFoundException fnf) {
				Log.log(logSource, fnf.toString(), LogLevel.DEBUG);
				continue;
			} catch (ClassCastException ce) {
				Log.log(logSource, ce.toString(), LogLevel.DEBUG);
				continue;
			} catch (CRLException ce) {
				Log.log(logSource, ce.toString(), LogLevel.DEBUG);
				continue;
			} catch (Exception e) {
				Log.log(logSource, e.toString(), LogLevel.DEBUG);
			}
		}
		return true;
	}

	private static boolean initCerts(String certPath) {
		Log.log(logSource, "In JVerify : initCRL()", LogLevel.DEBUG);
		if (certPath == null || certPath.length() <= 0) {
			Log.log(logSource, com.tcs.jie.utils.ErrorMessages.getMessage(115l), LogLevel.ERROR);
			return false;
		}
		File f = new File(certPath);
		if (!f.exists() || !f.isDirectory()) {
			Log.log(logSource, com.tcs.jie.utils.ErrorMessages.getMessage(115l), LogLevel.ERROR);
			return false;
		}
		File[] certificateFiles = f.listFiles();
		if (certificateFiles == null || certificateFiles.length <= 0) {
			Log.log(logSource, com.tcs.jie.utils.ErrorMessages.getMessage(134l), LogLevel.ERROR);
			return false;
		}
		ArrayList tempCertificates = new ArrayList();
		X509Certificate certificate = null;
		FileInputStream in = null;
		CertificateFactory cf = null;
		try {
			cf = CertificateFactory.getInstance("X.509");
		} catch (CertificateException ce) {
			Log.log(logSource, ce.toString(), LogLevel.ERROR);
			return false;
		} catch (Exception e) {
			Log.log(logSource, e.toString(), LogLevel.ERROR);
			return false;
		}
		for (File file : certificateFiles) {
			String certificateName = file.getName();
			if (!certificateName.endsWith(".cer")) {
				continue;
			}
			try {
				in = new FileInputStream(file);
				byte[] fileBytes = new byte[in.available()];
				in.read(fileBytes);
				in.close();
				/* Base64 Check Required */
				String data = new String(fileBytes);
				byte[] thisDecoder = Base64Encoder.decode(data);
				// check if the file is in base 64
				if (thisDecoder != null) {
					data = "-----BEGIN CERTIFICATE-----\n" + data + "\n-----END CERTIFICATE-----";
					fileBytes = data.getBytes();
				}
				certificate = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(fileBytes));
				// checkValidity() uses the current time. A CA certificate that is valid later or
				// was valid earlier is dropped from the trusted set.
				certificate.checkValidity();
				tempCertificates.add(certificate);
			} catch (CertificateExpiredException cee) {
				Log.log(logSource, certificateName + " : " + cee.toString(), LogLevel.DEBUG);
			} catch (CertificateNotYetValidException cnyve) {
				Log.log(logSource, certificateName + " : " + cnyve.toString(), LogLevel.DEBUG);
			} catch (FileNotFoundException fe) {
				Log.log(logSource, certificateName + " : " + fe.toString(), LogLevel.DEBUG);
			} catch (CertificateException ce) {
				Log.log(logSource, certificateName + " : " + ce.toString(), LogLevel.DEBUG);
			} catch (ClassCastException ce) {
				Log.log(logSource, certificateName + " : " + ce.toString(), LogLevel.DEBUG);
			} catch (Exception e) {
				Log.log(logSource, certificateName + " : " + e.toString(), LogLevel.DEBUG);
			}
		}
		// The static list is swapped only after the whole folder has been read. Certificates that
		// fail to parse, or are expired or not yet valid at load time, are left out.
		certificates = tempCertificates;
		return true;
	}

	/**
	 * This method decodes a message from {@literal <Base64>} format and saves it into a file with the given filename.
	 * 
	 * @param base64Str
	 *            : The message in {@literal <Base64>} 
	 * @param filePath
	 *            : The name of the output file where the decoded message has to be written.
	 * 
	 * @return Whether the file was saved successfully or not.
	 * <ol>
	 * <li>true in case of success</li>
	 * <li>false in case the file could not be written dur to invalid parameters, path does not exist.</li>
	 * </ol>
	 * 
	 */
	public boolean Base64ToDER(String base64Str, String filePath) {
		if (base64Str == null || base64Str.length() <= 0) {
			errors.setError(125l);
			return false;
		}
		if (filePath == null || filePath.length() <= 0) {
			errors.setError(122l);
			return false;
		}
		try {
			byte[] decoded = Base64Encoder.decode(base64Str);
			if (decoded == null) {
				errors.setError(510l);
				return false;
			}
			if (saveFile(decoded, filePath)) {
				errors.setError(0l);
				return true;
			} else {
				errors.setError(510l);
				return false;
			}
		} catch (ArrayIndexOutOfBoundsException ae) {
			errors.setError(510l);
			return false;
		} catch (Exception e) {
			errors.setError(510l);
			return false;
		}
	}

	/**
	 * This method decodes a message from DER format file and returns message in {@literal <Base64>} format.
	 * 
	 * @param filePath
	 *            The path of the DER format file whose contents have to be {@literal <Base64>} encoded.
	 * 
	 * @return The message in {@literal <Base64>} format or null in case of failure
	 * 
	 */	
	public String DERToBase64(String filePath) {
		if (filePath == null || filePath.length() <= 0) {
			errors.setError(122l);
			return null;
		}
		byte[] inBytes = null;
		byte[] formatLines = null;
		try {
			inBytes = loadFile(filePath);
			if (inBytes == null || inBytes.length <= 0) {
				errors.setError(126l);
				return null;
			}
			String signatureBytes = new String(Base64Encoder.encode(inBytes));
			if (signatureBytes == null || signatureBytes.length() <= 0) {
				errors.setError(511l);
				return null;
			}
			formatLines = chunkBase64(signatureBytes);
			if (formatLines == null || formatLines.length <= 0) {
				errors.setError(511l);
				return null;
			}
			String content = new String(formatLines);
			if (content == null || content.length() <= 0) {
				errors.setError(511l);
				return null;
			} else {
				errors.setError(0l);
				return content;
			}
		} catch (Exception e) {
			errors.setError(511l);
			return null;
		}
	}

	/**
	 * This method loads the Signature in a byte array which is passed as a parameter.
	 * 
	 * @param signatureBytes
	 *            Signature to Verify
	 * @return Whether Signature is loaded successfully or not
	 * 
	 * <ol>
	 * <li>true in case of success</li>
	 * <li>false in case of error check getErrorCode() and getErrorMessage for details</li>
	 * </ol>
	 * 
	 */
	public boolean updateSignature(byte[] signatureBytes) {
		// Each call resets the provider to "BC", discards any large-file signature path, and
		// parses the signature again.
		setProvider("BC");
		if (signatureBytes == null || signatureBytes.length <= 0) {
			errors.setError(1003l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
		/* Base64 Check required */
		String signature = new String(signatureBytes);
		// A non-null decode result means the input was Base64 text, and it is replaced by the
		// decoded DER. The two log texts name the format the other way round from this branch.
		byte decodedBytes[] = Base64Encoder.decode(signature);
		// check if the file is in base64.
		if (decodedBytes == null) {
			Log.log(logSource, "Now the format of Signatures : BASE64", LogLevel.INFO);
		} else {
			signatureBytes = decodedBytes;
			Log.log(logSource, "Now the format of Signatures : DER", LogLevel.INFO);
		}
		signature = null;
		this.signature = new DataBlock(signatureBytes);
		signatureFilePath = null;
		signatureResult = null;
		provider = null;
		// The provider parses the signature as soon as it is loaded. On failure signatureResult
		// stays null and signatureMode is left unchanged.
		signatureResult = initSignatureProvider();
		if (signatureResult == null)
			return false;
		// Mode 1 marks a parsed signature, which makes signer queries and verifySignerCert modes
		// 1–4 available.
		signatureMode = 1;
		errors.setError(0l);
		return true;
	}

	/**
	 * This method creates the provider and gets the signatureResult object
	 * @return instance of signatureResult class
	 */

	private SignatureResult initSignatureProvider() {
		Class providerClass = null;
		try {
			ProviderDetails providerDetails = config.getProviderDetails(getProviderName());
			if (providerDetails == null) {
				errors.setError(202l);
				Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
				return null;
			}
			// The provider class named in the configuration is loaded by reflection and must
			// implement Verifier. A wrong type surfaces as ClassCastException and maps to 210.
			providerClass = Class.forName(providerDetails.getClassName());
			provider = (Verifier) providerClass.newInstance();
			// initialize receives this instance, so the provider reads signature, data, file paths
			// and other state through the package-private getters below.
			if (!provider.intialize(this))
				return null;
			Log.log(logSource, com.tcs.jie.utils.ErrorMessages.getMessage(712l), LogLevel.INFO);
		} catch (ClassNotFoundException e) {
			errors.setError(210l);
			Log.log(logSource, errors.getErrorMessage() + "\n" + e.toString(), LogLevel.ERROR);
			return null;
		} catch (InstantiationException e) {
			errors.setError(208l);
			Log.log(logSource, errors.getErrorMessage() + "\n" + e.toString(), LogLevel.ERROR);
			return null;
		} catch (IllegalAccessException e) {
			errors.setError(209l);
			Log.log(logSource, errors.getErrorMessage() + "\n" + e.toString(), LogLevel.ERROR);
			return null;
		} catch (ClassCastException cce) {
			errors.setError(210l);
			Log.log(logSource, errors.getErrorMessage() + "\n" + cce.toString(), LogLevel.ERROR);
			return null;
		} catch (Exception e) {
			errors.setError(208l);
			Log.log(logSource, errors.getErrorMessage() + "\n" + e.toString(), LogLevel.ERROR);
			return null;
		}
		try {
			signatureResult = provider.parseSignatures();
			if (signatureResult == null) {
				return null;
			}
			return signatureResult;
		} catch (ValidatorException ve) {
			errors.setError(1005l);
			Log.log(logSource, ve.toString(), LogLevel.ERROR);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;

		} catch (Exception e) {
			errors.setError(1005l);
			Log.log(logSource, e.toString(), LogLevel.ERROR);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}

	}

	/**
	 * This method loads the Signature in a String which is passed as a parameter.
	 * 
	 * @param signature
	 *            Signature to Verify
	 * 
	 * @return Whether Signature is loaded successfully or not
	 * 
	 * <ol>
	 * <li>true in case of success</li>
	 * <li>false in case of error check getErrorCode() and getErrorMessage for details</li>
	 * </ol>
	 * 
	 */

	public boolean updateSignature(String signature) {
		Log.log(logSource, "In updateSignature(String) in JVerify  " + signature, LogLevel.DEBUG);
		return updateSignature(signature.getBytes());
	}

	/**
	 * This method loads the Signature to be verified from a file whose path is passed to it.
	 * 
	 * @param signatureFilePath
	 *            Absolute path of filename containing the Signature to Verify in DER or {@literal <Base64>} file
	 * @return Whether Signature is loaded successfully or not
	 * 
	 * <ol>
	 * <li>true in case of success</li>
	 * <li>false in case of error check getErrorCode() and getErrorMessage for details</li>
	 * </ol>
	 * 
	 */
	public boolean updateSignatureFile(String signatureFilePath) {
		Log.log(logSource, "In updateSignatureFile() in JVerify", LogLevel.DEBUG);
		if (signatureFilePath == null || signatureFilePath.length() <= 0) {
			errors.setError(122l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
		byte[] dataBytes = loadFile(signatureFilePath);
		if (dataBytes == null) {
			return false;
		}
		if (updateSignature(dataBytes)) {
			errors.setError(0l);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * This method can be used for loading the signature in the file with the filePath. Use this method in case of large files.
	 * 
	 * @param filePath
	 *            Absolute path of filename containing the Signature to Verify in DER or {@literal <Base64>} file
	 * @return Whether Signature is loaded successfully or not
	 * 
	 * <ol>
	 * <li>true in case of success</li>
	 * <li>false in case of error check getErrorCode() and getErrorMessage for details</li>
	 * </ol>
	 * 
	 */
	public boolean updateSignatureForLargeFile(String filePath) {
		Log.log(logSource, "In updateSignatureForLargeFile() in JVerify", LogLevel.DEBUG);
		setProvider("BC");
		if (filePath == null || filePath.trim().length() <= 0) {
			errors.setError(122l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
		
		File f = new File(filePath);
		if (!f.exists()) {
			errors.setError(142l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}

		// Large files are not read here. Only the path is kept and signature is cleared, so the
		// provider works from the file path.
		signatureFilePath = filePath;
		signature = null;
		signatureResult = initSignatureProvider();
		if (signatureResult == null)
			return false;
		signatureMode = 1;
		errors.setError(0l);
		return true;
	}

	/**
	 * This method can be used to load Raw Signature in bytes which is passed as a parameter. Raw Signatures are PKCS #7 signatures that require separate
	 * verifyRawSignature() and verifySignerCert() calls to ensure complete validity. Signatures loaded with updateSignature() are verified by the
	 * updateSignature() method.
	 * 
	 * 
	 * @param signatureBytes
	 *            Raw Signature in byte array
	 * 
	 * @return Whether Raw Signature is loaded successfully or not
	 * 
	 * <ol>
	 * <li>true in case of success</li>
	 * <li>false in case of error check getErrorCode() and getErrorMessage for details</li>
	 * </ol>
	 * 
	 * @see verifyRawSignature()
	 * @see verifySignerCert(int, int)
	 */
	public boolean updateRawSignature(byte[] signatureBytes) {
		setProvider("SUN");
		if (signatureBytes == null || signatureBytes.length == 0) {
			errors.setError(1003l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
		/* Base64 Check required */
		String signature = new String(signatureBytes);
		byte decodedBytes[] = Base64Encoder.decode(signature);
		// check if the file is in base64
		if (decodedBytes == null) {
			Log.log(logSource, "Format of Signatures : BASE64", LogLevel.INFO);
		} else {
			signatureBytes = decodedBytes;
			Log.log(logSource, "Format of Signatures : DER", LogLevel.INFO);
		}
		signature = null;

		// A raw signature is not parsed on load. It is only checked later by verifyRawSignature(),
		// so signatureResult keeps whatever an earlier load left.
		this.signature = new DataBlock(signatureBytes);
		signatureMode = 2;
		errors.setError(0l);
		return true;
	}

	/**
	 * This method loads the Raw Signature which is passed as a parameter.
	 * 
	 * @param signature
	 *            Raw Signature
	 * @return Whether Raw Signature is loaded successfully or not
	 * 
	 * <ol>
	 * <li>true in case of success</li>
	 * <li>false in case of error check getErrorCode() and getErrorMessage for details</li>
	 * </ol>
	 * 
	 * @see verifyRawSignature()
	 * @see verifySignerCert(int, int)
	 */
	public boolean updateRawSignature(String signature) {
		Log.log(logSource, "In updateRawSignature(String) in JVerify  " + signature, LogLevel.DEBUG);
		return updateRawSignature(signature.getBytes());
	}

	/**
	 * This method loads the Raw Signature to be verified from a file whose path is passed as parameter.
	 * 
	 * @param signatureFilePath
	 *            Absolute path of filename containing the Signature to Verify in DER or {@literal <Base64>} file
	 * @return Whether Signature is loaded successfully or not
	 * 
	 * <ol>
	 * <li>true in case of success</li>
	 * <li>false in case of error check getErrorCode() and getErrorMessage for details</li>
	 * </ol>
	 * 
	 * @see verifyRawSignature()
	 * @see verifySignerCert(int, int)
	 */
	public boolean updateRawSignatureFile(String signatureFilePath) {
		Log.log(logSource, "In updateRawSignatureFile() in JVerify", LogLevel.DEBUG);
		if (signatureFilePath == null || signatureFilePath.length() <= 0) {
			errors.setError(122l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}

		byte[] dataBytes = loadFile(signatureFilePath);
		if (dataBytes == null) {
			return false;
		}
		if (updateRawSignature(dataBytes)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * This method loads the Data in a byte array which is passed as a parameter.
	 * 
	 * @param dataBytes
	 *            Signed Data
	 * @return Whether data is loaded successfully or not
	 * 
	 * <ol>
	 * <li>true in case of success</li>
	 * <li>false in case of error check getErrorCode() and getErrorMessage for details</li>
	 * </ol>
	 */
	
	public boolean updateData(byte[] dataBytes) {
		if (dataBytes == null || dataBytes.length <= 0) {
			errors.setError(117l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
		// Loading in-memory data clears any large-file path, so exactly one data source is active.
		data = new DataBlock(dataBytes);
		dataFilePath = null;
		errors.setError(0l);
		return true;
	}

	/**
	 * This method loads the Signed Data in a String which is passed as a parameter.
	 * 
	 * @param data
	 *            Signed Data
	 * @return Whether data is loaded successfully or not
	 * 
	 * <ol>
	 * <li>true in case of success</li>
	 * <li>false in case of error check getErrorCode() and getErrorMessage for details</li>
	 * </ol>
	 */

	public boolean updateData(String data) {
		Log.log(logSource, "In updateData(String) in JVerify  " + data, LogLevel.DEBUG);
		return updateData(data.getBytes());
	}

	/**
	 * This method loads the Signed Data from a file whose path is passed as a parameter.
	 * 
	 * @param filePath
	 *            Absolute path of filename containing the data in binary or {@literal <Base64>} file
	 * @return Whether data is loaded successfully or not
	 * 
	 * <ol>
	 * <li>true in case of success</li>
	 * <li>false in case of error check getErrorCode() and getErrorMessage for details</li>
	 * </ol>
	 */
	public boolean updateDataFile(String filePath) {
		Log.log(logSource, "In updateDataFile() in JVerify", LogLevel.DEBUG);
		if (filePath == null || filePath.length() <= 0) {
			errors.setError(122l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
		byte[] dataBytes = loadFile(filePath);
		if (dataBytes == null) {
			return false;
		}
		if (updateData(dataBytes)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * This method can be used for loading the data in the file with the filePath. Use this method in case of large files.
	 * 
	 * @param filePath
	 *            Absolute path of filename containing the data in binary or {@literal <Base64>} file
	 * @return Whether data is loaded successfully or not
	 * 
	 * <ol>
	 * <li>true in case of success</li>
	 * <li>false in case of error check getErrorCode() and getErrorMessage for details</li>
	 * </ol>
	 */
	
	public boolean updateDataForLargeFile(String filePath) {
		Log.log(logSource, "In JSign.updateDataForLargeFile", LogLevel.DEBUG);
		if (filePath == null || filePath.trim().length() <= 0) {
			errors.setError(122l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
		
		File f = new File(filePath);
		if (!f.exists()) {
			errors.setError(142l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}

		// The large-file path and in-memory data are exclusive. data is cleared so getDataBytes()
		// returns null.
		this.dataFilePath = filePath;
		data = null;
		errors.setError(0l);
		return true;
	}

	private boolean saveFile(byte[] dataBytes, String filePath) {
		Log.log(logSource, "In saveFile method", LogLevel.DEBUG);
		if (dataBytes == null || dataBytes.length <= 0) {
			errors.setError(150l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
		if (filePath == null || filePath.length() <= 0) {
			errors.setError(122l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
		File f = new File(filePath);
		// An existing file is overwritten, and only noted in the log. A new file needs an existing
		// parent directory; a bare file name with no parent is refused.
		if (f.exists()) {
			Log.log(logSource, com.tcs.jie.utils.ErrorMessages.getMessage(2501l), LogLevel.INFO);
		} else if (f.getParentFile() == null || !f.getParentFile().exists()) {
			errors.setError(151l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
		try (FileOutputStream fos = new FileOutputStream(filePath)) {
			fos.write(dataBytes);
			errors.setError(0l);
			return true;
		} catch (FileNotFoundException e) {
			errors.setError(124l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			Log.log(logSource, e.toString(), LogLevel.ERROR);
			return false;
		} catch (IOException e) {
			errors.setError(124l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			Log.log(logSource, e.toString(), LogLevel.ERROR);
			return false;
		} catch (Exception e) {
			errors.setError(124l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			Log.log(logSource, e.toString(), LogLevel.ERROR);
			return false;
		}
	}
	
	// Splits a Base64 string into lines of 64 characters
	private static byte[] chunkBase64(String base64) {
		// The output holds at most 64 characters per line, joined by "\n" with no trailing
		// newline. For 130 input characters this gives lines of 64, 64 and 2.
		byte bytes[] = base64.getBytes();
		ByteArrayInputStream bin = new ByteArrayInputStream(bytes);
		ByteArrayOutputStream bout = null;
		byte[] chunk = null;
		// Inputs shorter than 64 characters use a buffer of their own length, so no padding is
		// written.
		if (bytes.length < 64)
			chunk = new byte[bytes.length];
		else
			chunk = new byte[64];
		byte[] newlineBytes = "\n".getBytes();
		bout = new ByteArrayOutputStream();
		
		int bytes_read = 0;
		try {
			bytes_read = bin.read(chunk);
			bout.write(chunk);
			
			while ((bytes_read = bin.read(chunk)) > 0) {
				bout.write(newlineBytes);
				bout.write(chunk, 0, bytes_read);
			}
			
			bin.close();
			bytes = bout.toByteArray();
			bout.close();
			return bytes;
		} catch (IOException e) {
			return null;
		}
	}

	private byte[] loadFile(String filePath) {
		Log.log(logSource, "In JVerify loadFile()", LogLevel.DEBUG);
		if (filePath == null || filePath.length() <= 0) {
			errors.setError(122l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		FileInputStream in = null;
		File f = new File(filePath);
		if (!f.exists()) {
			errors.setError(142l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int read = -1;
		try {
			in = new FileInputStream(f);
			// Reads in 1000-byte blocks until end of stream, so the whole file is held in memory.
			do {
				byte[] buffer = new byte[1000];
				read = in.read(buffer);
				if (read == -1)
					break;
				out.write(buffer, 0, read);
			} while (read > 0);
			in.close();
			byte[] buf = out.toByteArray();
			out.close();
			return buf;
		} catch (FileNotFoundException fnf) {
			errors.setError(142l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			Log.log(logSource, fnf.toString(), LogLevel.ERROR);
			return null;
		} catch (IOException ioe) {
			errors.setError(143l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			Log.log(logSource, ioe.toString(), LogLevel.ERROR);
			return null;
		} catch (Exception e) {
			errors.setError(126l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			Log.log(logSource, e.toString(), LogLevel.ERROR);
			return null;
		}
	}

	/**
	 * This method returns the Data Imprint which may be any of the following :
	 * <ul>
	 * <li>The signed Data</li>
	 * <li>{@literal <Base64>} signed Data, if the signature is attached alongside {@literal <Base64>} encoding</li>
	 * </ul>
	 * 
	 * @return The contents of the signed data in case the data was attached, otherwise null
	 */
	public byte[] getDecodedData() {
		Log.log(logSource, "In getDecodedData() in JVerify", LogLevel.DEBUG);
		// Decoded data is only available for in-memory signatures. After
		// updateSignatureForLargeFile() use getDecodedDataFileForLargeFile() instead.
		if (signatureFilePath != null && signatureFilePath.length() > 0) {
			errors.setError(166l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		if (signatureResult == null) {
			errors.setError(1006l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		// Only an attached signature carries the signed content.
		if (signatureResult.isContentEmbedded()) {
			DataBlock details = signatureResult.getContent();
			if (details == null) {
				errors.setError(1007l);
				Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
				return null;
			}
			errors.setError(0l);
			return details.getData();
		} else {
			errors.setError(713l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
	}

	/**
	 * This method writes the Decoded Data to a file. Use this method for getting the decoded data from the signature in case of large files.
	 * 
	 * @param decodedDataPath
	 *            Absolute path of filename where the signed data in binary format has to be written.
	 * @return Whether the decoded data was written successfully or not
	 */
	public boolean getDecodedDataFileForLargeFile(String decodedDataPath) {
		Log.log(logSource, "In getDecodedDataFileForLargeFile() in JVerify", LogLevel.DEBUG);
		// This method needs a signature loaded through updateSignatureForLargeFile(), because the
		// provider reads from that path.
		if (signatureFilePath == null || signatureFilePath.length() <= 0) {
			errors.setError(1003l);
			Log.log(logSource, com.tcs.jie.utils.ErrorMessages.getMessage(117l), LogLevel.ERROR);
			return false;
		}
		if (decodedDataPath == null || decodedDataPath.trim().length() <= 0) {
			errors.setError(122l);
			Log.log(logSource, com.tcs.jie.utils.ErrorMessages.getMessage(122l), LogLevel.ERROR);
			return false;
		} else {
			File f = new File(decodedDataPath);
			if (f.exists()) {
					Log.log(logSource, com.tcs.jie.utils.ErrorMessages.getMessage(2501l), LogLevel.DEBUG);
			}
		}
		
		if (!decodeLargeFile(decodedDataPath)) {
			return false;
		}
		return true;
	}

	/**
	 * A fresh provider is created and initialised with this instance before extracting, so it sees
	 * the current file paths.
	 */
	private boolean decodeLargeFile(String decodedDataPath) {
		Class providerClass = null;
		try {
			ProviderDetails providerDetails = config.getProviderDetails(getProviderName());
			if (providerDetails == null) {
				errors.setError(202l);
				Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
				return false;
			}
			providerClass = Class.forName(providerDetails.getClassName());
			provider = (Verifier) providerClass.newInstance();
			if (!provider.intialize(this))
				return false;
			Log.log(logSource, com.tcs.jie.utils.ErrorMessages.getMessage(712l), LogLevel.INFO);
		} catch (ClassNotFoundException e) {
			errors.setError(210l);
			Log.log(logSource, errors.getErrorMessage() + "\n" + e.toString(), LogLevel.ERROR);
			return false;
		} catch (InstantiationException e) {
			errors.setError(208l);
			Log.log(logSource, errors.getErrorMessage() + "\n" + e.toString(), LogLevel.ERROR);
			return false;
		} catch (IllegalAccessException e) {
			errors.setError(209l);
			Log.log(logSource, errors.getErrorMessage() + "\n" + e.toString(), LogLevel.ERROR);
			return false;
		} catch (ClassCastException cce) {
			errors.setError(210l);
			Log.log(logSource, errors.getErrorMessage() + "\n" + cce.toString(), LogLevel.ERROR);
			return false;
		} catch (Exception e) {
			errors.setError(208l);
			Log.log(logSource, errors.getErrorMessage() + "\n" + e.toString(), LogLevel.ERROR);
			return false;
		}
		try {
			if (provider.getDecodedDataFromLargeFile(decodedDataPath)) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			errors.setError(1005l);
			Log.log(logSource, e.toString(), LogLevel.ERROR);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}

	}
	
	/**
	 * This method saves the Signed Data in the file with the given filename.
	 * 
	 * @param decodedDataPath
	 *            location of the output file where the decoded message has to be written.
	 * 
	 * @return Whether the file was saved successfully or not.
	 * 
	 * <ol>
	 * <li>true in case of success</li>
	 * <li>false in case the file could not be written due to invalid parameters, path does not exist.</li>
	 * </ol>
	 * 
	 */
	public boolean getDecodedDataFile(String decodedDataPath) {
		Log.log(logSource, "In getDecodedDataFile() in JVerify", LogLevel.DEBUG);
		byte dataBytes[] = getDecodedData();
		if (dataBytes == null) {
			return false;
		}
		if (saveFile(dataBytes, decodedDataPath)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * This method returns the issuing Certificate of the signer Certificate specified by the index.
	 * 
	 * @param index
	 *            The index of the signer certificate for which Issuer Certificate is required.
	 * 
	 * @return Issuing Certificate as a String in {@literal <Base64>} format, Null in case of any error
	 */
	public String getIssuerCertificate(int index) {
		if (signatureResult == null) {
			errors.setError(1006l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		// Signer indexes are 0-based and must be below getSignerCount().
		if (index < 0 || index >= signatureResult.getSignerCount()) {
			errors.setError(1012l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		if (signatureResult.getSigners() == null) {
			errors.setError(1011l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		SignerDetails signerDetails = signatureResult.getSigners()[index];
		if (signerDetails == null) {
			errors.setError(1011l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		X509Certificate issuerCertificate = signerDetails.getRootCertificate();
		if (issuerCertificate == null) {
			errors.setError(1009l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		String base64Data = null;
		try {
			byte[] signerCertBytes = issuerCertificate.getEncoded();
			base64Data = Base64Encoder.encode(signerCertBytes);
		} catch (CertificateEncodingException cee) {
			errors.setError(1010l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			Log.log(logSource, cee.toString(), LogLevel.ERROR);
			return null;
		}
		if (base64Data == null) {
			errors.setError(1009l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		errors.setError(0l);
		return base64Data;
	}

	/**
	 * This method returns the signer Certificate specified by the index.
	 * 
	 * @param index
	 *            The index of the signer certificate
	 * 
	 * @return Signer Certificate as a String in {@literal <Base64>} format, Null in case of any error
	 */
	public String getSignerCertificate(int index) {
		if (signatureResult == null) {
			errors.setError(1006l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		if (index < 0 || index >= signatureResult.getSignerCount()) {
			errors.setError(1012l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		if (signatureResult.getSigners() == null) {
			errors.setError(1011l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		SignerDetails signerDetails = signatureResult.getSigners()[index];
		if (signerDetails == null) {
			errors.setError(1011l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		X509Certificate signerCertificate = signerDetails.getSignerCertificate();
		if (signerCertificate == null) {
			errors.setError(238l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		String base64Data = null;
		try {
			byte[] signerCertBytes = signerCertificate.getEncoded();
			base64Data = Base64Encoder.encode(signerCertBytes);
		} catch (CertificateEncodingException cee) {
			errors.setError(1010l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			Log.log(logSource, cee.toString(), LogLevel.ERROR);
			return null;
		}
		if (base64Data == null) {
			errors.setError(238l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		errors.setError(0l);
		return base64Data;
	}

	/**
	 * This method returns the Name of the Signed document
	 * 
	 * @param index
	 *            The index of the signer of the document
	 * @return Name of the signed document, Null in case of any error
	 */
	public String getSignedDocumentName(int index) {
		if (signatureResult == null) {
			errors.setError(1006l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		if (index < 0 || index >= signatureResult.getSignerCount()) {
			errors.setError(1012l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		if (signatureResult.getSigners() == null) {
			errors.setError(1011l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		SignerDetails signerDetails = signatureResult.getSigners()[index];
		if (signerDetails == null) {
			errors.setError(1011l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		String docName = null;
		UserSuppliedAttribute[] authenticatedAttributes = signerDetails.getAttributes();

		if (authenticatedAttributes == null) {
			errors.setError(1013l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}

		for (UserSuppliedAttribute authattr : authenticatedAttributes) {
			// The document name is taken from this attribute only when its value type code is 1.
			// If it appears more than once, the last occurrence wins.
			if (authattr.getOid().equals(JSignConstants.OID_DOCUMENT_NAME) && authattr.getType() == 1l) {
				docName = authattr.getValue();
				if (docName == null || docName.length() <= 0) {
					errors.setError(1014l);
					Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
					return null;
				}
			}
		}

		if (docName == null) {
			errors.setError(718l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.INFO);
			return null;
		}
		errors.setError(0l);
		return docName;

	}

	/**
	 * This method returns the Signing Time of the Signed document
	 * 
	 * @param index
	 *            The index of the signer of the document
	 * @return Signing Time, Null if time cant be retrieved
	 */
	public String getSignedTime(int index) {
		if (signatureResult == null) {
			errors.setError(1006l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		if (index < 0 || index >= signatureResult.getSignerCount()) {
			errors.setError(1012l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		if (signatureResult.getSigners() == null) {
			errors.setError(1011l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		SignerDetails signerDetails = signatureResult.getSigners()[index];
		if (signerDetails == null) {
			errors.setError(1011l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		String userSignTime = null;
		UserSuppliedAttribute[] authenticatedAttributes = signerDetails.getAttributes();

		if (authenticatedAttributes == null) {
			errors.setError(1013l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		for (UserSuppliedAttribute authattr : authenticatedAttributes) {
			// The signing time is taken only when the attribute's type code is 3. The string is in
			// the form checkSigningTime parses.
			if (authattr.getOid().equals(JSignConstants.OID_SIGNING_TIME) && authattr.getType() == 3l) {
				userSignTime = authattr.getValue();
				if (userSignTime == null || userSignTime.length() <= 0) {
					errors.setError(1015l);
					Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
					return null;
				}
			}
		}
		if (userSignTime == null) {
			errors.setError(717l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.INFO);
			return null;
		}
		errors.setError(0l);
		return userSignTime;
	}

	/**
	 * This method returns the potential comments as by the Signer of the Document
	 * 
	 * @param index
	 *            The index of the signer of the document
	 * @return Signer comments, Null if comments not found or in case of an error
	 */
	public String getSignerComments(int index) {
		if (signatureResult == null) {
			errors.setError(1006l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		if (index < 0 || index >= signatureResult.getSignerCount()) {
			errors.setError(1012l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		if (signatureResult.getSigners() == null) {
			errors.setError(1011l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		SignerDetails signerDetails = signatureResult.getSigners()[index];
		if (signerDetails == null) {
			errors.setError(1011l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		String signerComments = null;
		UserSuppliedAttribute[] authenticatedAttributes = signerDetails.getAttributes();

		if (authenticatedAttributes == null) {
			errors.setError(1013l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		for (UserSuppliedAttribute authattr : authenticatedAttributes) {
			// Signer comments follow the same rule as the document name: this attribute with type
			// code 1, last occurrence wins.
			if (authattr.getOid().equals(JSignConstants.OID_SIGNER_COMMENTS) && authattr.getType() == 1l) {
				signerComments = authattr.getValue();
				if (signerComments == null || signerComments.length() <= 0) {
					errors.setError(1016l);
					Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
					return null;
				}
			}
		}
		if (signerComments == null) {
			errors.setError(719l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.INFO);
			return null;
		}
		errors.setError(0l);
		return signerComments;
	}

	/**
	 * This method returns the number of Signers of the Signed Document.
	 * 
	 * @return Number of signer certificates, or 0 in case of any error
	 */
	public int getSignerCount() {
		if (signatureResult == null) {
			errors.setError(1006l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return 0;
		}
		errors.setError(0l);
		return signatureResult.getSignerCount();
	}

	/**
	 * This method returns the requested details of the signer of the document specified by the index.
	 * 
	 * @param index
	 *            signer of the document
	 * @param type
	 *            The type of information required. This should be any one of the values listed below.
	 * 
	 * <ol>
	 * <li>1 : Subject Distinguished Name.</li>
	 * <li>2 : Issuer Distinguished Name.</li>
	 * <li>3 : Serial NO of the certificate in Hex (base 16) format.</li>
	 * <li>4 : Validity dates of the Certificate including the Not Before and the Not After dates.</li>
	 * <li>5 : Thumb print of the Certificate.</li>
	 * <li>6 : Class of the Certificate.</li>
	 * <li>7 : Policies of the Certificate.</li>
	 * </ol>
	 */
	public String getSignerDetails(int index, int type) {
		if (signatureResult == null) {
			errors.setError(1006l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		if (index < 0 || index >= signatureResult.getSignerCount()) {
			errors.setError(1012l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		if (signatureResult.getSigners() == null) {
			errors.setError(1011l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		SignerDetails signerDetails = signatureResult.getSigners()[index];
		if (signerDetails == null) {
			errors.setError(1011l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		String returnValue = null;
		long errorCode = 0;
		X509Certificate signerCert = null;
		switch (type) {
		case 1:
			returnValue = signerDetails.getSubjectName();
			if (returnValue != null) {
				// Distinguished names are returned with the e-mail attribute shown as "E=".
				returnValue = convertDn(returnValue, 1);
			}
			break;
		case 2:
			returnValue = signerDetails.getIssuerName();
			if (returnValue != null) {
				returnValue = convertDn(returnValue, 1);
			}
			break;
		case 3:

			returnValue = signerDetails.getSerialNumber();
			break;
		case 4:
			returnValue = signerDetails.getNotAfter();
			break;
		case 5:
			returnValue = signerDetails.getNotBefore();
			break;
		case 6:
			signerCert = signerDetails.getSignerCertificate();
			if (signerCert == null) {
				errors.setError(238l);
				Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
				return null;
			}
			// Types 6 and 7 need the provider to load the signer certificate first. On failure the
			// provider's code is already in errors, and the empty result then overwrites it with
			// 1017.
			errorCode = checkCertificateInfo(signerCert);
			if (errorCode != 0) {
				break;
			}
			returnValue = getCertificateClass();
			break;
		case 7:
			signerCert = signerDetails.getSignerCertificate();
			if (signerCert == null) {
				errors.setError(238l);
				Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
				return null;
			}
			errorCode = checkCertificateInfo(signerCert);
			if (errorCode != 0) {
				break;
			}
			returnValue = getCertificatePolicies();
			break;
		default:
			errors.setError(512l);
			Log.log(logSource, "Invalid Detail option", LogLevel.ERROR);
			return null;
		}
		if (returnValue == null || returnValue.length() <= 0) {
			errors.setError(1017l);
			return null;
		}
		errors.setError(0l);
		return returnValue;
	}

	/**
	 * This method can be used to get information regarding RawSignerCert like:
	 * <ul>
	 * <li>Subject DN
	 * <li>Issuer DN
	 * <li>Serial Number
	 * <li>Validity
	 * <li>Thumb Print
	 * </ul>
	 * 
	 */
	public String getSignerDetails(int type) {
		Log.log(logSource, "In getSignerDetails() in JVerify for retrieving RawSignerCert details ", LogLevel.DEBUG);
		// Details of the raw signer are only available once verifyRawSignature() has run, which is
		// when rawSignerCert is created.
		if (rawVerifyState != 1) {
			errors.setError(1043l);
			return null;
		}

		String returnValue = null;

		switch (type) {
		case 1:
			returnValue = rawSignerCert.getSubjectName();
			if (returnValue != null) {
				returnValue = convertDn(returnValue, 1);
			}
			break;
		case 2:
			returnValue = rawSignerCert.getIssuerName();
			if (returnValue != null) {
				returnValue = convertDn(returnValue, 1);
			}
			break;
		case 3:
			returnValue = rawSignerCert.getSerialNumber();
			break;
		case 4:
			returnValue = rawSignerCert.getNotAfter();
			break;
		case 5:
			returnValue = rawSignerCert.getNotBefore();
			break;
		default:
			Log.log(logSource, "Invalid Detail option", LogLevel.ERROR);
			return null;
		}

		if (returnValue == null || returnValue.length() <= 0) {
			errors.setError(1017l);
			return null;
		}
		errors.setError(0l);
		return returnValue;

	}

	/**
	 * This method must be used to save the Signer Certificates. The Signer certificate should be in {@literal <Base64>} Format.
	 * 
	 * If a Signer certificate is not registered, it will be treated as an invalid certificate by JIE Verify J2SE SDK.
	 * 
	 * @param certificate
	 *            The {@literal <Base64>} encoded signer certificate that has to be verified.
	 * 
	 * @return Whether certificates are added successfully or not
	 * 
	 * <ol>
	 * <li>true in case of success</li>
	 * <li>false in case of failure due to invalid certificate.</li>
	 * </ol>
	 */

	public boolean addSignerCertificate(byte[] certificate) {
		Log.log(logSource, "In setSignerCertifiacte() in JVerify", LogLevel.DEBUG);
		if (certificate == null) {
			errors.setError(1018l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
		if (signerCertificates == null)
			signerCertificates = new ArrayList();
		X509Certificate cert = null;
		try {
			// Text starting with "M" is taken as bare Base64 DER, because a DER SEQUENCE header
			// encodes to a leading "M". It is wrapped in PEM armour; PEM and DER input pass
			// through as they are.
			if (new String(certificate).startsWith("M")) {
				String newCert = "-----BEGIN CERTIFICATE-----\n" + new String(certificate) + "\n-----END CERTIFICATE-----";
				certificate = newCert.getBytes();
			} else if (new String(certificate).startsWith("-----BEGIN CERTIFICATE-----")) {
			}
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			ByteArrayInputStream is = new ByteArrayInputStream(certificate);
			cert = (X509Certificate) cf.generateCertificate(is);
			is.close();
			// Certificates accumulate across calls and are never removed. A raw signature check in
			// verifySignerCert requires exactly one.
			signerCertificates.add(cert);
			errors.setError(0l);
			return true;
		} catch (CertificateException e) {
			errors.setError(1019l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			Log.log(logSource, e.toString(), LogLevel.ERROR);
		} catch (IOException ie) {
			errors.setError(1019l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			Log.log(logSource, ie.toString(), LogLevel.ERROR);
		} catch (Exception e) {
			errors.setError(1019l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			Log.log(logSource, e.toString(), LogLevel.ERROR);
		}
		return false;
	}

	/**
	 * This method must be used to save the Signer Certificates. The Signer certificates must be put in the Folder set with setCertsFolderPath().
	 * 
	 * @param certificateName
	 *            Name of the file in the certificates folder. Do not specify the absolute path, just specify the name of the file.
	 * 
	 * @return Whether certificates are added successfully or not.
	 * 
	 * <ol>
	 * <li>true in case of success</li>
	 * <li>false in case of failure due to invalid certificate or certificate not in the certificates folder.</li>
	 * </ol>
	 */
	public boolean addSignerCertificate(String certificateName) {
		Log.log(logSource, "In setSignerCertifiacte() in JVerify", LogLevel.DEBUG);
		if (certificateName == null || certificateName.length() <= 0) {
			errors.setError(122l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
		String filePath = getCertsFolderPath();
		if (filePath == null || filePath.length() <= 0) {
			errors.setError(1020l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
		if (signerCertificates == null) {
			signerCertificates = new ArrayList();
		}
		// The name is resolved inside the certificates folder. Unlike the byte-array overload, the
		// file is given to the factory as it is, with no Base64 wrapping.
		File f = new File(filePath + File.separator + certificateName);
		if (!f.exists() || !f.isFile()) {
			errors.setError(153l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
		X509Certificate cert = null;
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			try (FileInputStream is = new FileInputStream(f)) {
				cert = (X509Certificate) cf.generateCertificate(is);
			}
			signerCertificates.add(cert);
			errors.setError(0l);
			return true;
		} catch (CertificateException e) {
			errors.setError(1019l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			Log.log(logSource, e.toString(), LogLevel.ERROR);
		} catch (IOException ie) {
			errors.setError(1019l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			Log.log(logSource, ie.toString(), LogLevel.ERROR);
		} catch (Exception e) {
			errors.setError(1019l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			Log.log(logSource, e.toString(), LogLevel.ERROR);
		}
		return false;
	}

	/**
	 * This method must be used to set the Sign Algorithm used for Verifying the Signature.
	 * 
	 * @param sigAlgo
	 * 
	 * Signing Algorithm to be used. 
	 * 
	 * @return Whether Signing algorithm has been set successfully or not
	 * 
	 * <ol>
	 * <li>true in case of success</li>
	 * <li>false in case of failure</li>
	 * </ol>
	 * 
	 */
	public boolean setSignAlgorithm(String sigAlgo) {
		Log.log(logSource, "In setHashAlgorithm() in JVerify", LogLevel.DEBUG);
		if (sigAlgo == null || sigAlgo.length() <= 0) {
			errors.setError(119l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
		errors.setError(0l);
		signAlgorithm = sigAlgo;
		return true;
	}

	/**
	 * This method must be used to get the Error Code after a method has been called.
	 * <ul>
	 * <li>if the error code is 0, then no error has occurred.</li>
	 * <li>If a non-zero value is returned, then a call to getErrorMessage() will give the reason of the error</li>
	 * </ul>
	 * 
	 * @return The Error Code
	 */
	public long getErrorCode() {
		return errors.getErrorCode();
	}

	/**
	 * This method must be used to get the Error Message after a method has been called.
	 * <ul>
	 * <li>if the error code is 0, then no error has occurred.</li>
	 * <li>If a non-zero value is returned, then a call to getErrorCode() will give the information about the error along with the reasons for the error</li>
	 * </ul>
	 * 
	 * @return The Error Code and Messages
	 */
	public String getErrorMessage() {
		return errors.getErrorMessage();
	}

	boolean setProvider(String providerName) {
		Log.log(logSource, "In setProvider() in JVerify", LogLevel.DEBUG);
		if (providerName == null || providerName.length() <= 0) {
			errors.setError(101l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
		// A provider name is accepted only if the configuration knows it. On rejection the
		// previous providerName stays in effect.
		if (config == null || config.getProviderDetails(providerName) == null) {
			errors.setError(202l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
		this.providerName = providerName;
		errors.setError(0l);
		return true;
	}

	SignatureResult getSignatureResult() {
		return signatureResult;
	}

	void setSignatureResult(SignatureResult signatureResult) {
		this.signatureResult = signatureResult;
	}

	ArrayList getSignerCertificates() {
		return signerCertificates;
	}

	void setSignerCertificates(ArrayList signerCertificates) {
		this.signerCertificates = signerCertificates;
	}

	com.tcs.jie.utils.ErrorMessages getErrorHandler() {
		return errors;
	}

	void setErrorHandler(com.tcs.jie.utils.ErrorMessages error) {
		this.errors = error;
	}

	String getSignAlgorithm() {
		return signAlgorithm;
	}

	String getProviderName() {
		return providerName;
	}

	/**
	 * This method must be used to set the revocation mode while verifying the certificate.
	 * 
	 * @param mode
	 *            The mode to be used. Possible values are
	 *            <ol>
	 *            <li>0 : No revocation check required</li>
	 *            <li>1 : The signer certificate is checked against the CRL of its issuer</li>
	 *            <li>2 : Every certificate of the chain is checked against the CRL of its issuer</li>
	 *            </ol>
	 * @return Whether Revocation mode has been set successfully or not
	 * 
	 * <ol>
	 * <li>true in case of success</li>
	 * <li>false in case of failure</li>
	 * </ol>
	 */

	public boolean setRevocationCheck(int mode) {
		// The range check allows 3, but validateRevocationStatus has no case for 3 and returns
		// error 152 for it.
		if (mode < 0 || mode > 3) {
			errors.setError(262l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
		revocationMode = mode;
		errors.setError(0l);
		return true;
	}

	boolean setUseOnlineCrl(boolean useOnlineCrl) {
		this.useOnlineCrl = useOnlineCrl;
		errors.setError(0l);
		return true;
	}

	/**
	 * This method must be used for verifying Raw Signatures.
	 * 
	 * @return Whether the raw signature was verified or not
	 * 
	 * <ol>
	 * <li>true no error occurred during the execution of the method call</li>
	 * <li>false on encountering any error during the execution of the method call</li>
	 * </ol>
	 */
	public boolean verifyRawSignature() {
		setProvider("SUN");
		if (signature == null) {
			errors.setError(1003l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
		if (data == null) {
			errors.setError(1041l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
		if (signAlgorithm == null || signAlgorithm.length() <= 0) {
			errors.setError(119l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}

		if (signerCertificates == null || signerCertificates.size() <= 0) {
			errors.setError(1029l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
		provider = null;
		Class providerClass = null;
		try {
			ProviderDetails providerDetails = config.getProviderDetails(getProviderName());
			if (providerDetails == null) {
				errors.setError(202l);
				Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
				return false;
			}

			providerClass = Class.forName(providerDetails.getClassName());
			provider = (Verifier) providerClass.newInstance();
			// rawSignerCert is replaced before the provider is initialised, so details from an
			// earlier raw verification are discarded even if this call fails. From here on
			// getSignerDetails(int) accepts requests and reads rawSignerCert.
			rawSignerCert = new SignerDetails();
			rawVerifyState = 1;

			// A failed initialisation only records 1004 and still goes on to
			// verifyRawSignatures(). That result then overwrites errors.
			if (provider.intialize(this))
				Log.log(logSource, com.tcs.jie.utils.ErrorMessages.getMessage(712l), LogLevel.INFO);
			else {
				errors.setError(1004l);
			}
		} catch (ClassNotFoundException e) {
			errors.setError(210l);
			Log.log(logSource, errors.getErrorMessage() + "\n" + e.toString(), LogLevel.ERROR);
			return false;
		} catch (InstantiationException e) {
			errors.setError(208l);
			Log.log(logSource, errors.getErrorMessage() + "\n" + e.toString(), LogLevel.ERROR);
			return false;
		} catch (IllegalAccessException e) {
			errors.setError(209l);
			Log.log(logSource, errors.getErrorMessage() + "\n" + e.toString(), LogLevel.ERROR);
			return false;
		} catch (ClassCastException cce) {
			errors.setError(210l);
			Log.log(logSource, errors.getErrorMessage() + "\n" + cce.toString(), LogLevel.ERROR);
			return false;
		} catch (Exception e) {
			errors.setError(208l);
			Log.log(logSource, errors.getErrorMessage() + "\n" + e.toString(), LogLevel.ERROR);
			return false;
		}
		// The provider's returned error handler replaces this instance's own. Later getErrorCode()
		// and getErrorMessage() calls read from it.
		errors = provider.verifyRawSignatures();
		if (errors.getErrorCode() == 0l)
			return true;
		else
			return false;

	}

	DataBlock getSignatureBytes() {
		return signature;
	}

	DataBlock getDataBytes() {
		return data;
	}

	/**
	 * This method can be specified to perform the Digest Verification process.
	 * 
	 * In this mode, if the check is successful, then the contents of the document have not changed since it was signed.
	 * 
	 * @param index
	 *            index of the signer for which details are to be retreived.
	 * 
	 * @return
	 * 
	 * <ol>
	 * <li>true no error occurred during the execution of the method call</li>
	 * <li>false on error check getErrorCode() and getErrorMessage() for details</li>
	 * </ol>
	 */
	public boolean verifySignature(int index) {
		if (signatureResult == null) {
			errors.setError(1006l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
		if (index < 0 || index >= signatureResult.getSignerCount()) {
			errors.setError(1012l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
		if (signatureResult.getSigners() == null || signatureResult.getSigners()[index] == null) {
			errors.setError(1011l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
		if (signatureResult.getSigners()[index].isVerified()) {
			errors.setError(0l);
			return true;
		} else {
			errors.setError(1036l);
			return false;
		}

	}

	/**
	 * This method can be used to check the validity of the Signer Certificate of the signed document and also the status of the Revocation of this Signer
	 * Certificate.
	 * 
	 * @param index
	 *            The index of the Signer.
	 * @param mode
	 *            The check which has to be performed on the certificate
	 * 
	 * Possible values are:
	 * <ol>
	 * <li>1 : Checks the validity dates of the signer certificate by comparing current system date with the Not Before and the Not After dates</li>
	 * <li>2 : Validates the certificate chain of the signer certificate.</li>
	 * <li>3 : Performs revocation check on the certificate according to the mode set with setRevocationCheck().</li>
	 * <li>4 : Performs certificate date Validation with reference to the signing time.</li>
	 * </ol>
	 * 
	 * @return Whether the check was successful or not
	 * 
	 * <ol>
	 * <li>true if the check passed.</li>
	 * <li>false on any error encountered during the check or if the check failed.</li>
	 * </ol>
	 */
	public boolean verifySignerCert(int index, int mode) {
		// A null signatureResult is only fatal in modes 0 and 1. A raw signature (mode 2) never
		// fills signatureResult and takes its signer from signerCertificates instead.
		if (signatureResult == null && (signatureMode == 0 || signatureMode == 1)) {
			errors.setError(1006l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
		if (mode <= 0 || mode > 4) {
			errors.setError(111l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
		// Signing-time validation needs the signing-time attribute, which is only read from a
		// parsed signature (mode 1). Raw signatures cannot use mode 4.
		if (mode == 4 && signatureMode != 1) {
			errors.setError(111l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
		X509Certificate certificate = null;
		ArrayList chain = null;
		String signingTime = null;
		// A raw signature carries exactly one signer, so only index 0 is accepted.
		// signerCertificates must then hold exactly one certificate, or the signer is ambiguous.
		if (signatureMode == 2) {
			// Raw Signature
			if (index != 0) {
				errors.setError(1012l);
				Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
				return false;
			}
			if (signerCertificates == null || signerCertificates.size() <= 0) {
				errors.setError(1011l);
				Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
				return false;
			}
			if (signerCertificates == null || signerCertificates.size() > 1) {
				errors.setError(1037l);
				Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
				return false;
			}
			certificate = (X509Certificate) signerCertificates.get(0);
			// For raw signatures the chain is built from the CA certificates loaded by init(). For
			// parsed signatures the chain comes from the signer details.
			if (mode == 3 || mode == 2) {
				chain = buildChain(certificate);
			}
		} else {
			if (index < 0 || index >= signatureResult.getSignerCount()) {
				errors.setError(1012l);
				Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
				return false;
			}
			if (signatureResult.getSigners() == null || signatureResult.getSigners()[index] == null) {
				errors.setError(1011l);
				Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
				return false;
			}
			SignerDetails signerDetails = signatureResult.getSigners()[index];
			certificate = signerDetails.getSignerCertificate();
			if (certificate == null) {
				errors.setError(238l);
				Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
				return false;
			}
			if (mode == 3 || mode == 2) {
				chain = signerDetails.getCertificateChain();
			}
			if (mode == 4) {
				UserSuppliedAttribute[] authenticatedAttributes = signerDetails.getAttributes();
				if (authenticatedAttributes == null) {
					errors.setError(1015l);
					Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
					return false;
				}
				// If the signing-time attribute occurs more than once, the last occurrence wins,
				// and an empty value is rejected only after the loop.
				for (UserSuppliedAttribute authattr : authenticatedAttributes) {
					if (authattr.getOid().equals(JSignConstants.OID_SIGNING_TIME) && authattr.getType() == 3l) {
						signingTime = authattr.getValue();
					}

				}
				if (signingTime == null || signingTime.length() <= 0) {
					errors.setError(1021l);
					Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
					return false;
				}
			}

		}
		switch (mode) {
		case 1:
			return checkCertificateDates(certificate);
		case 2:
			return validateChain(certificate, chain);
		case 3:
			return validateRevocationStatus(certificate, chain);
		case 4:
			return checkSigningTime(certificate, signingTime);
		}
		Log.log(logSource, "The code should never reach here", LogLevel.ERROR);
		return false;
	}

	private boolean checkSigningTime(X509Certificate certificate, String signingTime) {
		if (certificate == null) {
			errors.setError(108l);
			Log.log(logSource, "Error Verifying Signer Certificate at signing time : " + errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
		if (signingTime == null || signingTime.length() <= 0) {
			errors.setError(1015l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}

		// The signing-time attribute is parsed as Date.toString() output, for example "Tue Mar 05
		// 14:30:00 +0530 2024". Any other form fails with 1022.
		SimpleDateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", java.util.Locale.ENGLISH);
		Date signDate = null;
		try {
			signDate = df.parse(signingTime);
			// The signer certificate must be valid at the signing time, not at the current time as
			// mode 1 checks.
			certificate.checkValidity(signDate);
		} catch (ParseException pe) {
			errors.setError(1022l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			Log.log(logSource, pe.toString(), LogLevel.ERROR);
			return false;
		} catch (CertificateExpiredException cee) {
			errors.setError(506l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		} catch (CertificateNotYetValidException cnyie) {
			errors.setError(524l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		} catch (Exception e) {
			errors.setError(1040l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
		errors.setError(0l);
		return true;

	}

	private boolean validateRevocationStatus(X509Certificate certificate, ArrayList chain) {
		Log.log(logSource, "In JVerify : validateRevocationStatus", LogLevel.DEBUG);
		if (chain == null) {
			// The chain is only built here when the caller passed none. A null from buildChain has
			// already set the error code.
			chain = buildChain(certificate);
			if (chain == null)
				return false;
		}
		if (revocationMode == 1 || revocationMode == 2) {
			if (chain.size() <= 1) {
				errors.setError(1023l);
				Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
				return false;
			}
		}

		int i = 1;
		X509Certificate issuer = null;
		X509Certificate cert = null;
		X509CRL crl = null;

		switch (revocationMode) {
		// Mode 0 reports success, with informational code 714 left in errors rather than 0, so
		// callers can see that no check was done.
		case 0:
			errors.setError(714l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.INFO);
			return true;
		case 1:
			// With revocation mode 1 the chain must hold at least the signer and its issuer.
			// Element 1 is the signer's direct issuer, whose key selects the CRL.
			if (chain.size() > 1 || isSelfSigned((X509Certificate) chain.get(chain.size() - 1))) {
				cert = (X509Certificate) chain.get(1);
				if (cert == null) {
					errors.setError(1009l);
					Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
					return false;
				}
				PrincipalKey issuerIndex = new PrincipalKey();
				issuerIndex.setPrincipal(cert.getSubjectX500Principal());
				issuerIndex.setSerialNumber(cert.getSerialNumber().toString(16));
				if (useOnlineCrl) {
					// For an online CRL, the distribution points come from the signer certificate.
					// The fetched CRL must still be issued and signed by the chain issuer before
					// it is trusted.
					crl = fetchCrlOnline(certificate);
					if (crl == null)
						return false;
					if (!verifyCrlIssuer(crl, cert))
						return false;

				} else {
					if (crlIndex == null || crlIndex.size() <= 0) {
						errors.setError(261l);
						Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
						return false;
					}
					// The lookup key is built exactly as in initCrls: subject principal plus hex
					// serial of the issuer.
					Integer index = (Integer) crlIndex.get(issuerIndex);
					if (index == null) {
						errors.setError(261l);
						Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
						return false;
					}
					crl = (X509CRL) crls.get(index);
					if (crl == null) {
						errors.setError(261l);
						Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
						return false;
					}
				}
				Date nextUpdate = crl.getNextUpdate();
				Date currentDate = new Date();
				// An expired CRL fails the check rather than being treated as "not revoked".
				if (nextUpdate.before(currentDate)) {
					errors.setError(265l);
					Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
					return false;
				}
				if (crl.isRevoked(certificate)) {
					errors.setError(538l);
					Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
					return false;

				}
			} else {
				errors.setError(1009l);
				Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
				return false;
			}
			break;

		case 2:
			// Mode 2 walks the chain pairwise: each certificate is checked against the CRL of the
			// next one. The loop stops before the last, self-signed root, which has no issuer in
			// the chain.
			if (isSelfSigned((X509Certificate) chain.get(chain.size() - 1))) {
				for (Iterator<X509Certificate> iterator = chain.iterator(); iterator.hasNext();) {
					cert = iterator.next();
					// i always points one element past cert, so the issuer of chain[k] is
					// chain[k+1]. For a 3-element chain, two pairs are checked: (0,1) and (1,2).
					if (!(i < chain.size())) {
						break;
					}
					issuer = (X509Certificate) chain.get(i);
					i++;
					if (useOnlineCrl) {
						crl = fetchCrlOnline(cert);
						if (crl == null) {
							return false;
						}
						if (!verifyCrlIssuer(crl, issuer)) {
							return false;
						}
					} else {
						PrincipalKey issuerIndex = new PrincipalKey();
						issuerIndex.setPrincipal(issuer.getSubjectX500Principal());
						issuerIndex.setSerialNumber(issuer.getSerialNumber().toString(16));
						if (crlIndex == null || crlIndex.size() <= 0) {
							errors.setError(261l);
							Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
							return false;
						}
						Integer index = (Integer) crlIndex.get(issuerIndex);
						if (index == null) {
							errors.setError(261l);
							Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
							return false;
						}
						crl = (X509CRL) crls.get(index);
						if (crl == null) {
							errors.setError(261l);
							Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
							return false;
						}
					}
					if (crl.isRevoked(cert)) {
						errors.setError(505l);
						Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
						return false;
					}
				}
			} else {
				errors.setError(1024l);
				Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
				return false;
			}
			break;
		default:
			errors.setError(152l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
		errors.setError(0l);
		return true;
	}

	// Checks that the CRL was issued and signed by the given issuer certificate
	private boolean verifyCrlIssuer(X509CRL crl, X509Certificate issuer) {
		try {
			// The CRL issuer name must equal the certificate's subject, and the CRL signature must
			// verify with its key. Either failure maps to 1026.
			if (issuer == null || !crl.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
				errors.setError(1026l);
				Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
				return false;
			}
			crl.verify(issuer.getPublicKey());
			return true;
		} catch (Exception e) {
			errors.setError(1026l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			Log.log(logSource, e.toString(), LogLevel.ERROR);
			return false;
		}
	}

	private X509CRL fetchCrlOnline(X509Certificate certificate) {
		Log.log(logSource, "In JVerify : fetchCRLOnline()", LogLevel.DEBUG);
		if (certificate == null) {
			errors.setError(108l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		Vector cdps = null;
		try {
			cdps = getCrlUrls(certificate.getEncoded());
			if (cdps == null)
				return null;

		} catch (CertificateEncodingException cee) {
			errors.setError(1025l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		} catch (Exception e) {
			errors.setError(1025l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;

		}
		String crlUrl = null;
		CertificateFactory cf = null;
		try {
			cf = CertificateFactory.getInstance("X.509");
		} catch (CertificateException ce) {
			errors.setError(1026l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			Log.log(logSource, ce.toString(), LogLevel.ERROR);
			return null;
		} catch (Exception e) {
			errors.setError(1026l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			Log.log(logSource, e.toString(), LogLevel.ERROR);
			return null;
		}
		HttpConnector connector = null;
		X509CRL childCrl = null;
		HttpURLConnection conn = null;
		for (Enumeration urls = cdps.elements(); urls.hasMoreElements();) {
			crlUrl = (String) urls.nextElement();
			if (crlUrl.startsWith("http://")) {
				connector = new HttpConnector(crlUrl);
				connector.setProxy(getProxyHost(), getProxyPort());
				try {
					conn = connector.openConnection();
					conn.setRequestMethod("GET");
					childCrl = (X509CRL) cf.generateCRL(new DataInputStream(conn.getInputStream()));
					if (childCrl == null) {
						continue;
					} else {
						return childCrl;
					}
				} catch (IOException ioe) {
					errors.setError(1026l);
					Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
					Log.log(logSource, ioe.toString(), LogLevel.ERROR);
					continue;
				} catch (CRLException ce) {
					errors.setError(1026l);
					Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
					Log.log(logSource, ce.toString(), LogLevel.ERROR);
					continue;
				} catch (Exception e) {
					errors.setError(1026l);
					Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
					Log.log(logSource, e.toString(), LogLevel.ERROR);
					return null;
				}
			}

			else if (crlUrl.startsWith("LDAP://")) {
				continue;
			}
		}
		errors.setError(1027l);
		return null;
	}

	// Reads the CRL distribution point URIs from the text form of the certificate
	Vector getCrlUrls(byte[] certBytes) {
		Vector crlPoints = new Vector();
		if (certBytes == null || certBytes.length == 0) {
			errors.setError(108l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		try {
			InputStream inStream = new ByteArrayInputStream(certBytes);
			X509Certificate cert = null;
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			cert = (X509Certificate) cf.generateCertificate(inStream);
			inStream.close();
			// Distribution points are taken from the certificate's toString() text, not from a
			// parsed extension. This depends on the text layout of the platform's
			// X509Certificate.toString().
			String certInfo = cert.toString();
			int pos = certInfo.indexOf("2.5.29.31");
			String element = null;
			if (pos == -1) {
				return null;
			}
			certInfo = certInfo.substring(pos);
			StringTokenizer st = new StringTokenizer(certInfo, "\n");
			int count = 1;
			while (st.hasMoreTokens()) {
				element = st.nextToken();
				// The line after the line holding the extension OID must be "CRLDistributionPoints
				// [". Otherwise the text layout is unexpected and the lookup fails with 1025.
				if (count == 2 && !element.equals("CRLDistributionPoints [")) {
					errors.setError(1025l);
					Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
					return null;
				}

				pos = element.indexOf("[URIName:");
				if (pos != -1) {
					element = element.substring(pos + 10, element.length() - 1);
					crlPoints.addElement(element);
					element = null;
				} else if (element.equals("]]")) {
					break;
				} else {
					count++;
				}
			}
		} catch (CertificateException ce) {
			Log.log(logSource, "Exception Occured trying to retrieve CRL Distribution Points : " + ce.toString(), LogLevel.ERROR);
			return null;
		} catch (IOException ie) {
			Log.log(logSource, "Exception Occured trying to retrieve CRL Distribution Points : " + ie.toString(), LogLevel.ERROR);
			return null;
		} catch (Exception e) {
			Log.log(logSource, "Exception Occured trying to retrieve CRL Distribution Points : " + e.toString(), LogLevel.ERROR);
			return null;
		}
		if (crlPoints.size() == 0) {

			errors.setError(1025l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		} else
			return crlPoints;
	}

	private ArrayList buildChain(X509Certificate certificate) {
		if (certificates == null) {
			errors.setError(271l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}

		if (certificate == null) {
			errors.setError(1018l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}

		// The chain is built from the static CA certificates loaded by init(). An empty result
		// means no path to a loaded CA was found.
		X509Certificate chain[] = com.tcs.jie.utils.CertificateChainBuilder.buildChain(certificate, certificates);
		if (chain == null || chain.length <= 0) {
			errors.setError(1024l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
		ArrayList chainList = new ArrayList();
		for (X509Certificate cert : chain) {
			chainList.add(cert);
		}
		return chainList;
	}

	/**
	 * The certificate counts as self-signed when its signature verifies with its own public key.
	 * Any verification failure means it is not self-signed.
	 */
	private boolean isSelfSigned(X509Certificate certificate) {
		try {
			PublicKey publicKey = certificate.getPublicKey();
			certificate.verify(publicKey);
			return true;
		} catch (SignatureException e) {
			return false;
		} catch (CertificateException e) {
			return false;
		} catch (InvalidKeyException e) {
			return false;
		} catch (NoSuchAlgorithmException e) {
			return false;
		} catch (NoSuchProviderException e) {
			return false;
		}
	}

	private boolean validateChain(X509Certificate certificate, ArrayList chain) {
		if (chain == null) {
			chain = buildChain(certificate);
			if (chain == null)
				return false;
		}
		// A chain is only accepted when its last element is self-signed, that is, it ends at a
		// root.
		if (!(isSelfSigned((X509Certificate) chain.get(chain.size() - 1)))) {
			errors.setError(1024l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}

		com.tcs.jie.utils.CertificateValidator validator = new com.tcs.jie.utils.CertificateValidator(certificate, chain);
		// The validator's outcome code 1 means valid. Codes 2–4 map to specific failure codes, and
		// any other value fails without setting an error code.
		switch (validator.validate(2, 0, null).getValidityStatus()) {
		case CertificateValidationResult.VALID:
			errors.setError(0l);
			return true;
		case CertificateValidationResult.INVALID_SIGNATURE:
			errors.setError(522l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		case CertificateValidationResult.EXPIRED:
			errors.setError(507l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		case CertificateValidationResult.NOT_YET_VALID:
			errors.setError(537l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		default:
			Log.log(logSource, "Code Should not reach here", LogLevel.ERROR);
			return false;

		}
	}

	private boolean checkCertificateDates(X509Certificate certificate) {
		if (certificate == null) {
			errors.setError(108l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
		try {
			certificate.checkValidity();
		} catch (CertificateExpiredException cee) {
			errors.setError(506l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		} catch (CertificateNotYetValidException cnyie) {
			errors.setError(524l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
		errors.setError(0l);
		return true;
	}

	static ArrayList getCertificates() {
		return certificates;
	}

	static ArrayList getCrls() {
		return crls;
	}

	static String getProxyHost() {
		return proxyHost;
	}

	static boolean setProxyHost(String proxyHost) {
		if (proxyHost == null || proxyHost.length() <= 0) {
			return false;
		}
		JVerify.proxyHost = proxyHost;
		return true;
	}

	static String getProxyPort() {
		return proxyPort;
	}

	static boolean setProxyPort(String proxyPort) {
		if (proxyPort == null || proxyPort.length() <= 0) {
			return false;
		}
		JVerify.proxyPort = proxyPort;
		return true;
	}

	static String getCertsFolderPath() {
		return certsFolderPath;
	}

	public static boolean setCertsFolderPath(String certsFolderPath) {
		if (certsFolderPath == null || certsFolderPath.length() <= 0) {
			Log.log(logSource, com.tcs.jie.utils.ErrorMessages.getMessage(113l), LogLevel.ERROR);
			return false;
		}
		File f = new File(certsFolderPath);
		if (!f.exists() || !f.isDirectory()) {
			Log.log(logSource, "Directory does not exist or the refered path does not correspond to a directory.", LogLevel.ERROR);
			return false;
		}
		JVerify.certsFolderPath = certsFolderPath;
		return true;
	}

	static String getCrlFolderPath() {
		return crlFolderPath;
	}

	public static boolean setCRLFolderPath(String crlFolderPath) {
		if (crlFolderPath == null || crlFolderPath.length() <= 0) {
			return false;
		}
		File f = new File(crlFolderPath);
		if (!f.exists() || !f.isDirectory()) {
			Log.log(logSource, "Directory does not exist or the refered path does not correspond to a directory.", LogLevel.ERROR);
			return false;
		}
		JVerify.crlFolderPath = crlFolderPath;
		return true;
	}

	/**
	 * This method is being provided to enable/disable Logging of Messages by the JIE Verify J2SE SDK.
	 * 
	 * @param isLoggingEnabled
	 *            Whether logging is enabled or not
	 * 
	 * @return Whether Logging has been Set or not
	 * 
	 * <ol>
	 * <li>true in case of success</li>
	 * <li>false in case of any error.</li>
	 * </ol>
	 * 
	 */
	public static boolean setLoggingEnabled(boolean isLoggingEnabled) {
		Log.setEnabled(isLoggingEnabled);
		Log.log(logSource, "Logging Enabled : " + isLoggingEnabled, LogLevel.INFO);
		return true;
	}

	// Rejoins the DN and converts the e-mail attribute name: 1 gives "E=", 2 gives "EMAILADDRESS="
	private String convertDn(String sourceDn, int convertFromTo) {

		if (convertFromTo < 1 || convertFromTo > 2) {
			Log.log(logSource, "Invalid conversion parameter", LogLevel.DEBUG);
			return null;
		}

		if (sourceDn == null) {
			Log.log(logSource, "Null input parameter", LogLevel.DEBUG);
			return null;
		}

		ArrayList dnList = null;
		String returnValue = null;

		dnList = new ArrayList();

		StringTokenizer st = new StringTokenizer(sourceDn, ",");

		while (st.hasMoreTokens()) {
			dnList.add(st.nextToken());
		}

		returnValue = "";

		// The DN is split on "," and joined again with ",". Tokens keep their own spaces, and the
		// final trailing comma is removed.
		int maxCount = dnList.size() - 1;

		for (int pos = 0; pos <= maxCount; pos++) {
			returnValue = returnValue + dnList.get(pos) + ",";
		}

		returnValue = returnValue.trim();
		returnValue = returnValue.substring(0, returnValue.length() - 1);

		if (returnValue.equals(", ")) {
			int insertPos = returnValue.lastIndexOf(",");
			String beforeComma = returnValue.substring(0, insertPos);
			String afterComma = returnValue.substring(insertPos + 1, returnValue.length());
			returnValue = beforeComma + ", " + afterComma;
		}

		// Mode 1 renames "EMAILADDRESS=" to "E=", and mode 2 does the reverse. The replacement is
		// a regex over the whole string, so every occurrence changes.
		if (convertFromTo == 1) {
			returnValue = returnValue.replaceAll("EMAILADDRESS=", "E=");
		} else if (convertFromTo == 2) {
			returnValue = returnValue.replaceAll("E=", "EMAILADDRESS=");
		} else {
			return null;
		}

		return returnValue;

	}

	/**
	 * 
	 * This mehod should be used to provide Challenge Response data.
	 * 
	 * @param challenge
	 * @return
	 * 
	 * <ol>
	 * <li>true in case of success</li>
	 * <li>false in case of any error.</li>
	 * </ol>
	 */
	public boolean setChallengeResponse(String challenge) {
		if (challenge == null || challenge.length() <= 0) {
			errors.setError(155l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}
		this.challengeResponse = challenge;
		return true;
	}

	String getChallengeResponse() {
		return challengeResponse;
	}

	/**
	 * Compares the serial numbers of the certificates.
	 * 
	 * @param serialNumber1
	 * @param serialNumber2
	 * @return
	 */
	public boolean compareSerialNo(String serialNumber1, String serialNumber2) {

		try {
			if (serialNumber1 == null || serialNumber1.length() <= 0) {
				errors.setError(150l);
				Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
				return false;
			}
			if (serialNumber2 == null || serialNumber2.length() <= 0) {
				errors.setError(150l);
				Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
				return false;
			}

			// Serials are compared as hexadecimal numbers, so case and leading zeros are ignored,
			// for example "0FF" equals "ff". Non-hex input fails with 1044.
			BigInteger certSerial1 = new BigInteger(serialNumber1, 16);
			BigInteger certSerial2 = new BigInteger(serialNumber2, 16);

			if (certSerial1.equals(certSerial2)) {
				errors.setError(0l);
				Log.log(logSource, errors.getErrorMessage(), LogLevel.INFO);
				return true;
			}

			errors.setError(1044l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		} catch (Exception e) {
			errors.setError(1044l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return false;
		}

	}
	
	/**
	 * compares the DN's of the certificates.
	 * 
	 * @param dn1
	 * @param dn2
	 * @return
	 */
	public boolean compareDN(String dn1, String dn2) {
		setProvider("BC");

		try {

			if (dn1 == null || dn1.length() <= 0) {
				errors.setError(150l);
				Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
				return false;
			}
			if (dn2 == null || dn2.length() <= 0) {
				errors.setError(150l);
				Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
				return false;
			}

			// Both DNs get "S=" rewritten to "ST=" and quotes removed before normalisation, so the
			// same name compares equal across these spellings.
			if (dn1.contains("S=")) {
				dn1 = dn1.replaceAll("\\bS=", "ST=");
			}
			if (dn1.contains("\"")) {
				dn1 = dn1.replaceAll("\"", "");
			}

			dn1 = normalizeDn(dn1);

			if (dn1 == null || dn1.length() <= 0) {
				errors.setError(512l);
				Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
				return false;
			}

			if (dn2.contains("S=")) {
				dn2 = dn2.replaceAll("\\bS=", "ST=");
			}
			if (dn2.contains("\"")) {
				dn2 = dn2.replaceAll("\"", "");
			}

			dn2 = normalizeDn(dn2);
			if (dn2 == null || dn2.length() <= 0) {
				errors.setError(512l);
				Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
				return false;
			}

			// The comparison itself is done by a fresh provider for the current providerName. Its
			// nonzero return becomes this call's error code.
			Verifier specificProvider = createProvider();
			if (specificProvider == null) {
				return false;
			}

			long errorCode = specificProvider.compareDN(dn1, dn2);

			if (errorCode != 0) {
				errors.setError(errorCode);
				return false;
			}

			errors.setError(errorCode);
			return true;
		}

		catch (Exception e) {
			errors.setError(1045l);
			Log.log(logSource, "Exception at :: " + e.toString(), LogLevel.ERROR);
			return false;
		}

	}

	/**
	 * This method internally does the basic following checks on the Signer Certificate<br>
	 * 1.Checks if the Certificate exists <br>
	 * 2.If the certificate provider Object does not exist, it is created. Then the Certificate information is loaded into the provider.
	 * 
	 * @param signerCert
	 *            The signer certificate
	 * @return Errorcode as defined in the JIE Documentation
	 */
	private long checkCertificateInfo(X509Certificate signerCert) {
		if (signerCert == null) {
			errors.setError(150l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return 1046l;
		}
		// The provider is created lazily and kept in the field; each call loads signerCert into it.
		if (provider == null) {
			provider = createProvider();
			if (provider == null) {
				return 1046l;
			}
		}
		long errorValue = provider.loadCertificateInfo(signerCert);
		if (errorValue != 0) {
			errors.setError(errorValue);
			return errorValue;
		}
		return 0;
	}

	/**
	 * This method retrieves the policy of the certificate present in certificateInfo
	 * @return Certificate Policy
	 */
	private String getCertificatePolicies() {
		// The holder starts empty, and the provider fills it with the policy bytes.
		DataBlock certificatePolicy = new DataBlock(null);
		long errorCode = provider.getCertificatePoliciesInfo(certificatePolicy);

		if (errorCode != 0) {
			errors.setError(errorCode);
			return null;
		}

		if (certificatePolicy == null) {
			errors.setError(1046l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}

		errors.setError(errorCode);
		String returnValue = new String(certificatePolicy.getData());

		if (returnValue == null || returnValue.length() <= 0) {
			errors.setError(1046l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}

		return returnValue;

	}
	/**
	 * This method retreives the class of the certificate Present in the certificateInfo
	 * @return Certificate Class
	 */

	private String getCertificateClass() {
		DataBlock certificateClass = new DataBlock(null);
		long errorCode = provider.getCertificateClassInfo(certificateClass);

		if (errorCode != 0) {
			errors.setError(errorCode);
			return null;
		}

		if (certificateClass == null) {
			errors.setError(1046l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}

		errors.setError(errorCode);
		String returnValue = new String(certificateClass.getData());

		if (returnValue == null || returnValue.length() <= 0) {
			errors.setError(1046l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}

		return returnValue;
	}

	/**
	 * This method does all the basic checks and creates the provider object.
	 * 
	 * @return Verifier provider object
	 */
	private Verifier createProvider() {
		if (config == null) {
			errors.setError(517l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}

		Class providerClass = null;
		String className = null;

		// The class name comes from the configuration for the current providerName. An empty name
		// is rejected before any reflection.
		ProviderDetails providerDetails = config.getProviderDetails(getProviderName());

		if (providerDetails == null || providerDetails.getClassName() == null || providerDetails.getClassName().length() <= 0) {
			errors.setError(516l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			return null;
		}

		className = providerDetails.getClassName();

		try {
			providerClass = Class.forName(className);

			if (providerClass == null) {
				errors.setError(201l);
				Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
				return null;
			}

			Object providerObject = null;
			Verifier initializedProvider = null;

			providerObject = providerClass.newInstance();

			if (providerObject != null) {
				initializedProvider = (Verifier) providerObject;
			} else {
				return null;
			}

			return initializedProvider;
		}

		catch (ClassNotFoundException e) {
			errors.setError(205l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			Log.log(logSource, e.getMessage(), LogLevel.ERROR);
			return null;
		}

		catch (IllegalAccessException e) {
			errors.setError(206l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			Log.log(logSource, e.getMessage(), LogLevel.ERROR);
			return null;
		}

		catch (InstantiationException e) {
			errors.setError(207l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			Log.log(logSource, e.getMessage(), LogLevel.ERROR);
			return null;
		}

		catch (ClassCastException cce) {
			errors.setError(205l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			Log.log(logSource, cce.toString(), LogLevel.ERROR);
			return null;
		}

		catch (Exception e) {
			errors.setError(533l);
			Log.log(logSource, errors.getErrorMessage(), LogLevel.ERROR);
			Log.log(logSource, e.toString(), LogLevel.ERROR);
			return null;

		}

	}

	/*
	 * This method normalizes the DN since some combinations of DN cant be processed in our case . . For eg., for the values O=Example,CN=Example,OU=Quality
	 * Assurance, Security Services,T=Director this method will take care of some of these by converting the last part to
	 * O=Example,CN=Example,OU="Quality Assurance, Security Services",T=Director
	 * 
	 * @param sdn Subject DN
	 * 
	 * @return sdn Normalized DN
	 */
	private String normalizeDn(String sdn) {
		String[] parts = null;
		String tmp = null;
		String quotedValue = null;
		if (sdn == null) {
			Log.log(logSource, "DN is null", LogLevel.ERROR);
			return null;
		}
		// Splitting on "=" leaves each piece holding the previous value followed by the next
		// attribute name. A piece with more than one comma has a value that contains a comma, and
		// that part is put in quotes.
		parts = sdn.split("=");
		for (int i = 0; i < parts.length; ++i) {
			String part = parts[i];
			String[] commaPieces = part.trim().split(",");
			if (commaPieces.length > 2) {
				int index = part.trim().lastIndexOf(",");
				tmp = part.trim().substring(0, index);
				// if already string has "" around it dont put another set of "s
				if (tmp.contains("\"")) {
					quotedValue = tmp;
				} else {
					quotedValue = "\"" + tmp + "\"";
				}
			}
			// The replacement applies to the first value found. tmp is reset so a later piece
			// without commas does not repeat it.
			if (tmp != null && sdn.contains(tmp)) {

				sdn = sdn.replace(tmp, quotedValue);
				tmp = null;
				continue;
			}
		}
		return sdn;
	}

	SignerDetails getRawSignerCert() {
		return rawSignerCert;
	}

	void setRawSignerCert(SignerDetails rawSignerCert) {
		this.rawSignerCert = rawSignerCert;
	}

	String getSignatureFilePath() {
		return signatureFilePath;
	}

	String getDataFilePath() {
		return dataFilePath;
	}

}
