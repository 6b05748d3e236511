/*
 * Parses CMS signed data held in memory or streamed from a file, and fills a shared
 * SignatureResult with the content, whether that content was embedded, and one SignerDetails per
 * signer. intialize must run first. It copies the error holder, the inputs, the extra certificates
 * and any earlier result out of a JVerify. Later methods report outcomes by setting a numeric code
 * on that shared status object and returning null, false or the code. Both parse routes pass each
 * SignerInformation to buildSigner, which matches a certificate, verifies the signature, reads
 * signed attributes, builds a chain and applies the license type. Separate helpers copy embedded
 * content to a file, compare two distinguished names, and read policy identifiers after
 * loadCertificateInfo has parsed a certificate.
 */
package com.tcs.jie.verifier;

import com.tcs.jie.common.JSignConstants;
import com.tcs.jie.license.ValidatorException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataParser;
import org.bouncycastle.cms.CMSTypedStream;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import unnamed.Verifier;
import unnamed.UserSuppliedAttribute;
import unnamed.LogLevel;
import unnamed.DataBlock;
import unnamed.LogFactory;
import unnamed.Log;

class BCVerify implements Verifier {

	/**
	 * Passed to every Log.log call in this class.
	 */
	private static Object						logger				= LogFactory
																			.getLogger(BCVerify.class);


	/**
	 * Certificates supplied by the caller. They are used when the CMS structure carries no
	 * certificates, or none that match a signer ID. Entries are cast to X509Certificate, and any
	 * entry that is not one is logged and skipped.
	 */
	private ArrayList							extraCertificates;
	/**
	 * DER-encoded signed data for the in-memory route. It is ignored whenever signedFilePath is
	 * non-empty.
	 */
	private DataBlock								cmsData;
	/**
	 * Shared error holder from JVerify. Each failure path sets a code here before returning, so
	 * callers must read it after a null or false result. It is null until intialize runs.
	 */
	private com.tcs.jie.utils.ErrorMessages						status;
	/**
	 * Reused from JVerify when it already holds one. Flags set by a parse, such as
	 * contentEmbedded, therefore stay visible to later calls like getDecodedDataFromLargeFile.
	 */
	private SignatureResult						signatureResult;
	private DataBlock								contentData;
	/**
	 * Filled from getChallengeResponse. When non-empty it is appended to detached content with
	 * "__" before verification: content "abc" with name "x" is verified as the bytes of "abc__x".
	 */
	private String								contentName;
	private String								signAlgorithm;
	/**
	 * When non-empty, parseSignatures takes the streaming file route and never looks at cmsData.
	 */
	private String								signedFilePath;
	/**
	 * Detached content file, used only by the file route.
	 */
	private String								contentFilePath;

	/**
	 * Set by loadCertificateInfo and read by both policy getters. After a parse that fails
	 * part-way it may hold the outer octet string or the value from an earlier certificate.
	 */
	private DERObject	extensionObject		= null;
	

	/**
	 * Builds the result from either route. Any failure sets a status code and returns null; on
	 * success status is reset to 0 and the shared signatureResult is returned.
	 */
	public SignatureResult parseSignatures()
	{
		// The license validation runs only when the license status differs from -100. Its outcome
		// is not examined here.
		if(com.tcs.jie.license.LicenseCheck.getStatus() != -100)
			com.tcs.jie.license.LicenseCheck.validate();
		
		// The certificate store lookups below name the Bouncy Castle provider, so it must be
		// registered. Security.addProvider leaves an already installed provider alone, so repeated
		// calls add no duplicate.
		Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
		
		// A signature file path takes precedence over in-memory signature bytes.
		if (signedFilePath != null && signedFilePath.length() > 0) {
			return parseSignedFile();
		}

		if (cmsData == null || cmsData.getData().length <= 0) {
			status.setError(1003L);
			Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
			return null;
		}

		try {

			CMSSignedData cms = null;
			CMSProcessable signedContent = null;
			CertStore certs = null;
			byte[] content = null;

			try {
				// This first parse only discovers whether the content is embedded. setValid(true)
				// records that the structure parsed, not that any signature checked out.
				cms = new CMSSignedData(cmsData.getData());
				signatureResult.setValid(true);
				signedContent = cms.getSignedContent();

			} catch (CMSException ce) {
				status.setError(1028L);
				Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
				return null;
			}

			if (signedContent == null) {
				signatureResult.setContentEmbedded(false);

				String fileName = this.contentName;

				if (contentData == null || contentData.getData().length <= 0)
				{
					status.setError(1041L);
					Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
					return null;
				}
				
				// The result keeps the raw content, without the "__" name suffix that is used for
				// verification.
				content = contentData.getData();

				byte[] signedBytes = null;

				if (fileName != null && fileName.length() > 0) {
					// The content passes through new String and getBytes, so it is decoded and
					// re-encoded with the platform charset before the name is appended.
					signedBytes = (new String(contentData.getData()) + "__" + fileName).getBytes();
				} else {
					signedBytes = contentData.getData();
				}

				signedContent = new CMSProcessableByteArray(signedBytes);
				// The signature is rebuilt with the detached bytes attached, so each signer's
				// digest is computed over them when buildSigner calls verify.
				cms = new CMSSignedData(signedContent, cmsData.getData());
				Log.log(logger, com.tcs.jie.utils.ErrorMessages.getMessage(713L), LogLevel.INFO);
			} else {
				// The embedded content is cast to byte[]. Any other content type throws
				// ClassCastException, which the generic catch reports as 1038.
				content = (byte[]) signedContent.getContent();
				signatureResult.setContentEmbedded(true);
				cms = new CMSSignedData(cmsData.getData());
				Log.log(logger, com.tcs.jie.utils.ErrorMessages.getMessage(715L), LogLevel.INFO);
			}

			signatureResult.setContent(new DataBlock(content));
			// Opens a "Collection" store over the certificates and CRLs carried inside the CMS
			// structure.
			certs = cms
					.getCertificatesAndCRLs("Collection", BouncyCastleProvider.PROVIDER_NAME);

			Collection c = certs.getCertificates(new X509CertSelector());
			Iterator it = null;

			// The parse fails only when both the embedded certificates and the caller's extra
			// certificates are empty; either source alone is enough.
			if (c == null || c.size() <= 0) {
				if (extraCertificates == null || extraCertificates.size() <= 0) {
					status.setError(1029L);
					Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
					return null;
				}
			}

			SignerInformationStore signers = cms.getSignerInfos();
			if (signers == null) {
				status.setError(1011L);
				Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
				return null;
			}

			// The variable c is reused: from here on it holds signers, not certificates.
			c = signers.getSigners();

			if (c != null && c.size() > 0) {

				int signerCount = c.size();
				if (signerCount < 0) {
					status.setError(1030L);
					Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
					return null;
				}

				signatureResult.setSignerCount(signerCount);
				SignerDetails[] signerInfoArray = new SignerDetails[signerCount];
				it = c.iterator();
				int count = 0;
				while (it.hasNext()) {
					SignerInformation actSigner = (SignerInformation) it.next();
					// A signer that buildSigner rejects leaves a null slot in the array, and the
					// signer count set above still includes it.
					signerInfoArray[count++] = buildSigner(actSigner, certs);
				}
				signatureResult.setSigners(signerInfoArray);
			} else {
				status.setError(1011L);
				Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
				return null;
			}

			status.setError(0L);
			return signatureResult;

		} catch (CMSException e) {
			status.setError(1031L);
			Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
			Log.log(logger, e.toString(), LogLevel.ERROR);
			return null;
		} catch (NoSuchAlgorithmException no) {
			status.setError(1032L);
			Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
			Log.log(logger, no.toString(), LogLevel.ERROR);
			return null;
		} catch (NoSuchProviderException np) {
			status.setError(1033L);
			Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
			Log.log(logger, np.toString(), LogLevel.ERROR);
			return null;
		} catch (Exception e) {
			status.setError(1038L);
			Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
			Log.log(logger, e.toString(), LogLevel.ERROR);
			return null;
		}

	}

	/**
	 * Fills a SignerDetails from the signer ID's issuer and serial, finds the certificate with
	 * both, and verifies the signature with its key. It then adds signed attributes, builds a
	 * chain and applies the license type. It returns null when the ID is incomplete or no
	 * certificate source exists, and throws ValidatorException when no license type is set.
	 */
	private SignerDetails buildSigner(SignerInformation actSigner,
			CertStore certs) {

		
		if(actSigner == null)
		{
			// Unlike the checks below, this path and the missing-ID path log 1011 without setting
			// status.
			Log.log(logger, com.tcs.jie.utils.ErrorMessages.getMessage(1011L), LogLevel.ERROR);
			return null;
		}
	
		
		SignerDetails signerInfo = new SignerDetails();

		SignerId signId = actSigner.getSID();
		if (signId == null) {
			Log.log(logger, com.tcs.jie.utils.ErrorMessages.getMessage(1011L), LogLevel.ERROR);
			return null;
		}

		X500Principal issuer = signId.getIssuer();
		if (issuer == null) {
			status.setError(1034L);
			Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
			return null;
		}

		signerInfo.setIssuerPrincipal(issuer);

		BigInteger srlno = signId.getSerialNumber();
		if (srlno == null) {
			status.setError(1035L);
			Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
			return null;
		}

		String serialNumber = null;
		try {
			// The serial becomes lowercase hex without leading zeros, e.g. 255 becomes "ff".
			// Certificate serials are converted the same way in the loop below, so the plain
			// string comparison lines up.
			serialNumber = srlno.toString(16);
		} catch (NumberFormatException ne) {
			status.setError(1035L);
			Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
			Log.log(logger, ne.toString(), LogLevel.ERROR);
			return null;
		}

		if (serialNumber == null || serialNumber.length() <= 0) {
			status.setError(1035L);
			Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
			return null;
		}

		signerInfo.setSerialNumber(serialNumber);

		Collection c = null;
		
		
		// An empty selector is passed so that all certificates in the store are returned.
		try {
			c = certs.getCertificates(new X509CertSelector());
		} catch (CertStoreException e) {
			c = null;
		}

		if(c != null && c.size() > 0)
		{
			try {
				// The SignerId is passed as the selector, so only certificates matching this
				// signer are requested from the embedded store.
				c = certs.getCertificates(actSigner.getSID());
			} catch (CertStoreException e) {
				Log.log(logger, "Exception while getting certificates from signatures :\n\t\t"
						+ e.toString(), LogLevel.ERROR);
				c = null;
			}
			if(c == null || c.size() <= 0)
			{
				// Only a null extra list is rejected here. An empty one is accepted, and the loop
				// below then finds no match, leaving the signer certificate unset.
				if(extraCertificates == null)
				{
					status.setError(1029L);
					Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
					return null;
				}
				else
				{
					c = extraCertificates;
				}
			}
		}
		else
		{
			// When the embedded store is empty, the extra certificates are the only source, and
			// they must be non-empty.
			if(extraCertificates == null || extraCertificates.size() <= 0)
			{
				status.setError(1029L);
				Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
				return null;
			}
			c = extraCertificates;
		}

		// Issuer and hex serial are compared again for every candidate. This is what filters the
		// unselected extra-certificate list, and it also repeats the selector's check for store
		// results.
		Iterator certIterator = c.iterator();
		X509Certificate specificCert  = null;
		if (certIterator != null) {
			while (certIterator.hasNext()) {
				try {
					specificCert = (X509Certificate) certIterator.next();
					X500Principal signerIssuer = signerInfo.getIssuerPrincipal();
					X500Principal certIssuer = specificCert
							.getIssuerX500Principal();
					if (!signerIssuer.equals(certIssuer)) {
						continue;
					}
					BigInteger certSerial = specificCert.getSerialNumber();
					String certSerialHex = certSerial.toString(16);
					if (signerInfo.getSerialNumber().equals(certSerialHex)) {
						signerInfo.setSignerCertificate(specificCert);
						signerInfo.setNotBefore(specificCert.getNotBefore().toString());
						signerInfo.setNotAfter(specificCert.getNotAfter().toString());
						signerInfo.setSubjectPrincipal(specificCert.getSubjectX500Principal());
						// A missing issuer sets status 1009 inside findIssuerCertificate, but this
						// signer is still processed and returned.
						X509Certificate issuerCert = findIssuerCertificate(specificCert);
						if (issuerCert != null) {
							signerInfo.setRootCertificate(issuerCert);
						}

						try {
							// Verification exceptions set status 1036 and leave verified unset.
							// The loop goes on to the remaining certificates, so one bad signature
							// does not stop the others.
							boolean verified = actSigner.verify(
									specificCert.getPublicKey(),
									(String) null);
							if (verified) {
								signerInfo.setVerified(true);
							} else {
								signerInfo.setVerified(false);
							}
						} catch (CMSException ce) {
							status
									.setError(1036L);
							Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
							Log.log(logger, ce.toString(), LogLevel.ERROR);
						} catch (NoSuchAlgorithmException nse) {
							status
									.setError(1036L);
							Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
							Log.log(logger, nse.toString(), LogLevel.ERROR);
						} catch (java.security.NoSuchProviderException np) {
							status
									.setError(1036L);
							Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
							Log.log(logger, np.toString(), LogLevel.ERROR);
						}
					}
				} catch (ClassCastException ce) {
					Log.log(logger, ce.toString(), LogLevel.ERROR);
				}
			}
		}

		//Adding JIE specific signer attributes. 
		addSignerAttributes(actSigner, signerInfo);
		
		// The chain is built from the matched signer certificate and the certificate list JVerify
		// holds. A null array leaves the signer's chain unset.
		X509Certificate[] fullCertificateArray =  com.tcs.jie.utils.CertificateChainBuilder.buildChain(signerInfo.getSignerCertificate(), 
				JVerify.getCertificates());
		
		if(fullCertificateArray != null)
		{
			ArrayList chain = new ArrayList();
			
			for(X509Certificate eachCert : fullCertificateArray)
				chain.add(eachCert);
			
			signerInfo.setCertificateChain(chain);
		}
		
		//Verify license
		String licenseType = com.tcs.jie.license.LicenseCheck.getLicenseType();
		// The ValidatorException escapes buildSigner and ends the whole parse through the generic
		// catch in the caller.
		if(licenseType == null || licenseType.length() <= 0)
		{
    		String errMsg = com.tcs.jie.utils.ErrorMessages.getMessage(2001L);
    		Log.log(logger, errMsg, LogLevel.ERROR);
    		ValidatorException noLicenseException = new ValidatorException(errMsg);
    		throw noLicenseException;
		}
		else 
		{
			// Only types "T" and "D" get extra validation, and any other non-empty type passes
			// unchecked. specificCert here is the last certificate the loop read.
			if(licenseType.equals("T"))
				com.tcs.jie.license.LicenseCheck.validateTypeT(specificCert, fullCertificateArray);
			else if(licenseType.equals("D"))
				com.tcs.jie.license.LicenseCheck.validateTypeD(specificCert, fullCertificateArray);
		}
		return signerInfo;
	}

	/**
	 * Builds an array sized to the number of attributes found, filled in the fixed order signing
	 * time, document name, comments, so the used slots stay contiguous. For example, if only the
	 * name and comments are present, size is 2 with the name at 0 and comments at 1.
	 */
	private void addSignerAttributes(SignerInformation actSigner, SignerDetails signerInfo) {

		Hashtable res = readSignedAttributes(actSigner);

		int size = 0;
		// With no attributes, the signer gets a null array and a count of 0.
		UserSuppliedAttribute[] signerAttributes = null;
		if (res != null && res.size() > 0) {
			size = res.size();
			signerAttributes = new UserSuppliedAttribute[size];
			for (int i = 0; i < size; i++) {
				signerAttributes[i] = new UserSuppliedAttribute();
			}
			int signerIndex = 0;
			String value = null;

			value = (String) res.get(JSignConstants.OID_SIGNING_TIME);
			if (value != null) {
				signerAttributes[signerIndex].setOid(JSignConstants.OID_SIGNING_TIME);
				signerAttributes[signerIndex].setSigned(true);
				signerAttributes[signerIndex].setValueType(3L);
				signerAttributes[signerIndex].setValue(value);
				// The recorded length is the character count of the decoded string.
				signerAttributes[signerIndex].setValueLength(value.length());
				signerIndex++;
			} else
			{
				Log.log(logger, com.tcs.jie.utils.ErrorMessages.getMessage(717L), LogLevel.INFO);
			}

			value = (String) res.get(JSignConstants.OID_DOCUMENT_NAME);
			if (value != null) {
				signerAttributes[signerIndex]
						.setOid(JSignConstants.OID_DOCUMENT_NAME);
				signerAttributes[signerIndex].setSigned(true);
				signerAttributes[signerIndex]
						.setValueType(1L);
				signerAttributes[signerIndex].setValue(value);
				signerAttributes[signerIndex].setValueLength(value.length());
				signerIndex++;
			} else
			{
				Log.log(logger, com.tcs.jie.utils.ErrorMessages.getMessage(718L), LogLevel.INFO);
			}

			value = (String) res.get(JSignConstants.OID_SIGNER_COMMENTS);
			if (value != null) {
				signerAttributes[signerIndex]
						.setOid(JSignConstants.OID_SIGNER_COMMENTS);
				signerAttributes[signerIndex].setSigned(true);
				signerAttributes[signerIndex]
						.setValueType(1L);
				signerAttributes[signerIndex].setValue(value);
				signerAttributes[signerIndex].setValueLength(value.length());
				signerIndex++;
			} else
			{
				Log.log(logger, com.tcs.jie.utils.ErrorMessages.getMessage(719L), LogLevel.INFO);
			}

		} else {
			Log.log(logger, com.tcs.jie.utils.ErrorMessages.getMessage(716L), LogLevel.INFO);
		}

		signerInfo.setAttributes(signerAttributes);
		signerInfo.setAttributeCount(size);
	}

	/**
	 * Tries each certificate in JVerify's list as the issuer by verifying actCert's signature with
	 * that certificate's key, and returns the first that succeeds. List order therefore decides
	 * the result when several keys verify. The expected mismatch exceptions are swallowed; only
	 * unexpected ones are logged.
	 */
	private X509Certificate findIssuerCertificate(
			X509Certificate actCert) {

		X509Certificate issuerCert = null;
		ArrayList arrayList = JVerify.getCertificates();
		if (arrayList != null && arrayList.size() > 0) {
			Iterator it = arrayList.iterator();
			while (it.hasNext()) {
				issuerCert = (X509Certificate) it.next();
				try {
					actCert.verify(issuerCert.getPublicKey());
					return issuerCert;
				} catch (InvalidKeyException e) {

				} catch (CertificateException e) {

				} catch (NoSuchProviderException e) {

				} catch (NoSuchAlgorithmException e) {

				} catch (SignatureException e) {

				} catch (Exception e) {
					Log.log(logger, e.toString(), LogLevel.ERROR);
				}
			}
			// Every candidate failed to verify actCert.
			status.setError(1009L);
			Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
			return null;
		} else {
			status.setError(1009L);
			Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
			return null;
		}
	}

	/**
	 * Returns null for a null signer or a signer without signed attributes. Otherwise it maps each
	 * of the three OID strings that is present to a string value. An attribute that fails to
	 * decode is logged and left out of the map.
	 */
	private static Hashtable readSignedAttributes(SignerInformation actSigner) {

		Log.log(logger, "In BCVerify getSignedAttributes",
				LogLevel.DEBUG);

		Hashtable res = new Hashtable();
		
		String[] requiredOIDs = {JSignConstants.OID_SIGNING_TIME,
				JSignConstants.OID_DOCUMENT_NAME,
				JSignConstants.OID_SIGNER_COMMENTS
				}; // this is the set of signed attributes required by the JIE.
		if (actSigner == null) {
			Log.log(logger, "Null Signer Information : Signed Attributes not retrieved",
					LogLevel.ERROR);
			return null;
		}

		AttributeTable attributeTable = actSigner.getSignedAttributes();
		if (attributeTable == null)
			return null;

		int reqIndex;
		String retVal = null;

		for (reqIndex = 0; reqIndex < requiredOIDs.length; reqIndex++) {
			try {
				Attribute attribute = attributeTable
						.get(new DERObjectIdentifier(requiredOIDs[reqIndex]));
				retVal = null;
				if (attribute != null) {
					// Only the first value in the attribute's value set is read.
					DEREncodable object = attribute.getAttrValues()
							.getObjectAt(0);
					if (object != null) {
						if (requiredOIDs[reqIndex]
								.equals(JSignConstants.OID_SIGNING_TIME)) {
							// The signing time must be encoded as UTCTime; another time type fails
							// the cast and is skipped. The value stored is Date.toString output in
							// the default time zone.
							retVal = ((DERUTCTime) object).getAdjustedDate()
									.toString();
							res.put(requiredOIDs[reqIndex], retVal);
						} else {
							// The document name and comments are read as octet strings and decoded
							// with the platform charset.
							retVal = new String(((ASN1OctetString) object
									.getDERObject()).getOctets());
							res.put(requiredOIDs[reqIndex], retVal);
						}
					}
				}
			} catch (Exception e) {
				Log.log(logger, e.toString(), LogLevel.ERROR);
			}
		}
		return res;
	}

	/**
	 * intialize always leaves signatureResult non-null, so after it this method always sets 1006
	 * and returns the status.
	 */
	public com.tcs.jie.utils.ErrorMessages verifyRawSignatures()
	{
		if(signatureResult != null)
		{
			status.setError(1006L);
			Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
			return status;
		}
	
		return status;
	}
	
	/**
	 * Must be called before any other method, since status and every input field are only set
	 * here. It always returns true.
	 */
	public boolean intialize(JVerify jVerify) {

		Log.log(logger, "In BCVerify intialize() method", LogLevel.DEBUG);

		status = jVerify.getErrorHandler();
		contentData = jVerify.getDataBytes();
		contentFilePath = jVerify.getDataFilePath();
		extraCertificates = jVerify.getSignerCertificates();

		signAlgorithm = jVerify.getSignAlgorithm();
		contentName = jVerify.getChallengeResponse();
		cmsData = jVerify.getSignatureBytes();

		signedFilePath = jVerify.getSignatureFilePath();

		if (jVerify.getSignatureResult() == null) {
			signatureResult = new SignatureResult();
		} else {
			signatureResult = jVerify.getSignatureResult();
		}

		return true;
	}

	/**
	 * Streams the signature file instead of loading it into memory. It follows the same steps and
	 * error codes as the in-memory route, plus 142 for a missing file and 143 for I/O errors.
	 */
	private SignatureResult parseSignedFile() {

		if (signedFilePath == null || signedFilePath.length() <= 0) {
			status.setError(1003L);
			Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
			return null;
		}

		FileInputStream fileInputStream = null;
		CMSSignedDataParser signData = null;
		BufferedInputStream inputStream = null;

		InputStream isC = null;
		BufferedInputStream inputStreamC = null;

		try {

			fileInputStream = new FileInputStream(signedFilePath);
			inputStream = new BufferedInputStream(fileInputStream, 4096);
			// A Base64 file is swapped for a decoding stream here. The mark is set at its start so
			// that inputStream.reset() further down can rewind it for the detached case.
			inputStream = derOrBase64(inputStream);
			inputStream.mark(0);

			org.bouncycastle.cms.CMSTypedStream content = null;

			try {
				// The streaming parser returns null content when the content is detached.
				signData = new CMSSignedDataParser(inputStream);
				signatureResult.setValid(true);
				content = signData.getSignedContent();
			} catch (CMSException e) {
				e.printStackTrace();
				status.setError(1028L);
				Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
				return null;
			}

			if (content == null) {
				signatureResult.setContentEmbedded(false);

				if (contentFilePath == null || contentFilePath.length() <= 0) {
					status.setError(1041L);
					Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
					return null;
				}

				// The content file and the rewound signature stream are combined into a second
				// parser that carries the detached content.
				isC = new FileInputStream(contentFilePath);
				inputStreamC = new BufferedInputStream(isC, 4096);
				inputStream.reset();

				signData = new CMSSignedDataParser(new org.bouncycastle.cms.CMSTypedStream(
						inputStreamC), inputStream);

				CMSTypedStream cmsContent = signData.getSignedContent();

				// The streaming parser computes digests while content is read, so the content must
				// be fully drained before signer information is used for verification.
				cmsContent.drain();

				Log.log(logger, com.tcs.jie.utils.ErrorMessages.getMessage(713L), LogLevel.INFO);
			} else {
				content.drain();
				signatureResult.setContentEmbedded(true);
				Log.log(logger, com.tcs.jie.utils.ErrorMessages.getMessage(715L), LogLevel.INFO);
			}

			CertStore certs = signData
					.getCertificatesAndCRLs("Collection", BouncyCastleProvider.PROVIDER_NAME);

			Collection c = certs.getCertificates(new X509CertSelector());
			Iterator it = null;

			if (c == null || c.size() <= 0) {
				if (extraCertificates == null || extraCertificates.size() <= 0) {
					status.setError(1029L);
					Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
					return null;
				}
			}

			SignerInformationStore signers = signData.getSignerInfos();
			if (signers == null) {
				status.setError(1011L);
				Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
				return null;
			}

			c = signers.getSigners();

			if (c != null && c.size() > 0) {

				int signerCount = c.size();
				if (signerCount < 0) {
					status.setError(1030L);
					Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
					return null;
				}

				signatureResult.setSignerCount(signerCount);
				SignerDetails[] signerInfoArray = new SignerDetails[signerCount];
				it = c.iterator();
				int count = 0;
				while (it.hasNext()) {
					SignerInformation actSigner = (SignerInformation) it.next();
					signerInfoArray[count++] = buildSigner(actSigner, certs);
				}
				signatureResult.setSigners(signerInfoArray);
			} else {
				status.setError(1011L);
				Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
				return null;
			}

			status.setError(0L);
			return signatureResult;
		} catch (CMSException e) {
			status.setError(1031L);
			Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
			Log.log(logger, e.toString(), LogLevel.ERROR);
			return null;
		} catch (NoSuchAlgorithmException no) {
			status.setError(1032L);
			Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
			Log.log(logger, no.toString(), LogLevel.ERROR);
			return null;
		} catch (NoSuchProviderException np) {
			status.setError(1033L);
			Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
			Log.log(logger, np.toString(), LogLevel.ERROR);
			return null;
		} catch (FileNotFoundException fe) {
			status.setError(142L);
			Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
			Log.log(logger, fe.toString(), LogLevel.ERROR);
			return null;
		} catch (IOException io) {
			status.setError(143L);
			Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
			Log.log(logger, io.toString(), LogLevel.ERROR);
			return null;
		} catch (Exception e) {
			status.setError(1038L);
			Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
			Log.log(logger, e.toString(), LogLevel.ERROR);
			return null;
		} finally {
			try {
				if (fileInputStream != null && inputStream != null) {
					fileInputStream.close();
					inputStream.close();
				}

				if (isC != null && inputStreamC != null) {
					isC.close();
					inputStreamC.close();
				}

				if (signData != null)
					signData.close();
			} catch (IOException io) {
				status.setError(143L);
				Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
				Log.log(logger, io.toString(), LogLevel.ERROR);
				return null;
			}
		}

	}

	/**
	 * Copies the embedded content of the signature file into filePathToStoreContent. It relies on
	 * isContentEmbedded having been set by an earlier parse, or by a result passed in through
	 * JVerify. Detached content gives status 713 and false.
	 */
	public boolean getDecodedDataFromLargeFile(String filePathToStoreContent) {
		
		Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
		
		if (signedFilePath == null || signedFilePath.length() <= 0) {
			status.setError(1003L);
			Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
			return false;
		}

		if (filePathToStoreContent == null || filePathToStoreContent.length() <= 0) {
			status.setError(525L);
			Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
			return false;
		}

		FileInputStream fileInputStream = null;
		CMSSignedDataParser signData = null;
		BufferedInputStream inputStream = null;

		try {

			if (signatureResult.isContentEmbedded())
			{
				fileInputStream 	= new FileInputStream(signedFilePath);
				inputStream 		= new BufferedInputStream(fileInputStream, 4096);
				
				try {
					// Any failure to start parsing, including the Base64 check, is reported as
					// 1028.
					signData = new CMSSignedDataParser(derOrBase64(inputStream));
				}
				catch(Exception e)
				{
					status.setError(1028L);
					Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
					return false;
				}
				
				CMSTypedStream signedContent = signData.getSignedContent();
				if(signedContent == null)
				{
					status.setError(1007L);
					Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
					return false;
				}
				

				InputStream codeInputStream = signedContent.getContentStream();
				if(codeInputStream == null)
				{
					status.setError(1007L);
					Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
					return false;
				}
				
				// writeStreamToFile has already set status 0 on success or an error code on
				// failure.
				if(writeStreamToFile(codeInputStream, filePathToStoreContent))
					return true;
				else
					return false;
			}
			else
			{
				status.setError(713L);
				Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
				return false;
			}

		} catch (FileNotFoundException fe) {
			status.setError(142L);
			Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
			Log.log(logger, fe.toString(), LogLevel.ERROR);
			return false;
		} finally {
			try {
				
				if (inputStream != null && fileInputStream != null) {
					fileInputStream.close();
					inputStream.close();
				}
				
				if (signData != null)
					signData.close();
			} catch (IOException io) {
				status.setError(143L);
				Log.log(logger, status.getErrorMessage(), LogLevel.ERROR);
				Log.log(logger, io.toString(), LogLevel.ERROR);
				return false;
			}
		}		
	}

	/**
	 * A signature file that does not begin with a DER SEQUENCE is read as Base64, on one line or
	 * wrapped.
	 */
	private static BufferedInputStream derOrBase64(BufferedInputStream in) throws IOException {
		in.mark(1);
		// An empty file makes read return -1, which takes the Base64 route.
		int tag = in.read();
		in.reset();
		if (tag == 0x30)
			return in;
		return new BufferedInputStream(java.util.Base64.getMimeDecoder().wrap(in), 4096);
	}

	/**
	 * Copies the stream in 4096-byte chunks into contentPath, replacing any existing file, and
	 * closes both streams. Status ends as 0 on success, 1007 for a null stream, 122 for an empty
	 * path and 124 for a write or close error.
	 */
	private boolean writeStreamToFile(InputStream isContent,
			String contentPath) {

		if(isContent == null)
		{
			status.setError(1007L);
			Log.log(logger, com.tcs.jie.utils.ErrorMessages.getMessage(1007L), LogLevel.ERROR);
			return false;
		}

		if (contentPath == null || contentPath.length() <= 0) {
			status.setError(122L);
			Log.log(logger, com.tcs.jie.utils.ErrorMessages.getMessage(122L), LogLevel.ERROR);
			return false;
		}

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(contentPath);

			byte buf[] = new byte[4096];
			int len = 0;
			while ((len = isContent.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			status.setError(0L);
			Log.log(logger, com.tcs.jie.utils.ErrorMessages.getMessage(0L), LogLevel.INFO);
		} catch (Exception e) {
			Log.log(logger, com.tcs.jie.utils.ErrorMessages.getMessage(124L), LogLevel.ERROR);
			Log.log(logger, e.toString(), LogLevel.ERROR);
			status.setError(124L);
			return false;
		} finally {
			try {
				// If opening the output failed, out is still null, so flush throws and the catch
				// returns false with 124.
				out.flush();
				out.close();
				isContent.close();
			} catch (Exception e) {
				Log.log(logger, com.tcs.jie.utils.ErrorMessages.getMessage(124L), LogLevel.ERROR);
				Log.log(logger, e.toString(), LogLevel.ERROR);
				status.setError(124L);
				return false;
			}
		}
		return true;
	}

	/**
	 * Parses both strings as X509Name and compares them. It returns 0 when they are equal, 1045
	 * when they differ, and 150 when either string is null or empty.
	 */
	public long compareDN(String certDN, String offlineRootDN) {

		if (certDN == null || certDN.length() <= 0) {
			Log.log(logger, com.tcs.jie.utils.ErrorMessages
					.getMessage(150L), LogLevel.ERROR);
			return 150L;
		}

		if (offlineRootDN == null || offlineRootDN.length() <= 0) {
			Log.log(logger, com.tcs.jie.utils.ErrorMessages.getMessage(150L),
					LogLevel.ERROR);
			return 150L;
		}

		X509Name dn = new X509Name(certDN);
		if (dn == null) {
			Log.log(logger, com.tcs.jie.utils.ErrorMessages
					.getMessage(150L), LogLevel.ERROR);
			return 150L;
		}
		
		X509Name offlineRootName = new X509Name(offlineRootDN);
		if(offlineRootName == null)
		{
			Log.log(logger, com.tcs.jie.utils.ErrorMessages.getMessage(150L),
					LogLevel.ERROR);
			return 150L;
		}
		
		if(dn.equals(offlineRootName))
		{
			Log.log(logger, com.tcs.jie.utils.ErrorMessages.getMessage(0L),
					LogLevel.INFO);
			return 0L;
		}
		else
		{
			Log.log(logger, com.tcs.jie.utils.ErrorMessages.getMessage(1045L),
					LogLevel.ERROR);
			return 1045L;
		}
	}

	/**
	 * The certificate-policies extension of cert is parsed on each call and kept for the two
	 * getters below.
	 */
	public long loadCertificateInfo(X509Certificate cert) {

		// getExtensionValue returns the extension wrapped in a DER OCTET STRING, which is why two
		// ASN.1 reads follow. A missing extension returns 150 and leaves extensionObject as it
		// was.
		byte[] extVal = cert.getExtensionValue("2.5.29.32");
		
		if(extVal == null)
		{
			Log.log(logger, com.tcs.jie.utils.ErrorMessages.getMessage(150L), LogLevel.ERROR);
			return 150L;
		}

		try
		{
			ByteArrayInputStream outerStream = new ByteArrayInputStream(extVal);
			extensionObject = new ASN1InputStream(outerStream).readObject();
			
			DEROctetString octetString = (DEROctetString) extensionObject;
			ByteArrayInputStream innerStream = new ByteArrayInputStream(octetString.getOctets());
			// The second read decodes the octet string's contents, the policies SEQUENCE, and
			// stores it for the getters.
			extensionObject = new ASN1InputStream(innerStream).readObject();
		}
		catch(Exception e)
		{
			Log.log(logger, com.tcs.jie.utils.ErrorMessages.getMessage(1046L), LogLevel.ERROR);
			Log.log(logger, e.toString(), LogLevel.ERROR);
			return 1046L;
		}
		
		return 0L;
	}


	/**
	 * Reads extensionObject, so loadCertificateInfo must have succeeded first. Each policy entry
	 * contributes its first element, the policy identifier, followed by a comma: policies A and B
	 * give "A,B,". Any decode failure returns 1046.
	 */
	public long getCertificatePoliciesInfo(DataBlock policyArrayData) {
		
		String commaSeperatedPolicyIDs = "";
		
		try
		{
			ASN1Sequence seq = ASN1Sequence.getInstance(extensionObject);
			Enumeration e = seq.getObjects();
			
			while (e.hasMoreElements())
			{
				try
				{
					ASN1Sequence policyInformation = ASN1Sequence.getInstance(e.nextElement());
					commaSeperatedPolicyIDs += (policyInformation.getObjectAt(0) + ",");
				}
				catch(Exception ey)
				{
					Log.log(logger, com.tcs.jie.utils.ErrorMessages.getMessage(1046L), LogLevel.ERROR);
					Log.log(logger, ey.toString(), LogLevel.ERROR);
					return 1046L;
				}
			}
	
			// A policy sequence with no entries leaves the string empty and returns 1046.
			if(commaSeperatedPolicyIDs == "" && commaSeperatedPolicyIDs.length() <= 0)
			{
				Log.log(logger, com.tcs.jie.utils.ErrorMessages.getMessage(1046L), LogLevel.ERROR);
				return 1046L;
			}
			else
			{
				// The identifier list is stored as platform-charset bytes in the caller's
				// DataBlock.
				policyArrayData.setData(commaSeperatedPolicyIDs.getBytes());
				Log.log(logger, com.tcs.jie.utils.ErrorMessages.getMessage(0L), LogLevel.INFO);
				return 0L;
			}
		}
		catch(Exception e)
		{
			Log.log(logger, com.tcs.jie.utils.ErrorMessages.getMessage(1046L), LogLevel.ERROR);
			Log.log(logger, e.toString(), LogLevel.ERROR);
			return 1046L;
		}
		
	}

	/**
	 * Searches the text form of extensionObject for three fixed identifiers in order, and the
	 * first one found wins. Because the match is a substring check, a longer identifier that
	 * begins with one of these strings also matches it. A null extensionObject throws inside the
	 * try and returns 1046.
	 */
	public long getCertificateClassInfo(DataBlock certificateClassData) {
		try
		{
			if(extensionObject.toString().contains("2.16.356.100.2.1"))
			{
				certificateClassData.setData("2.16.356.100.2.1".getBytes());
				Log.log(logger, com.tcs.jie.utils.ErrorMessages.getMessage(0L), LogLevel.INFO);
				return 0L;
			}
			else if(extensionObject.toString().contains("2.16.356.100.2.2"))
			{
				certificateClassData.setData("2.16.356.100.2.2".getBytes());
				Log.log(logger, com.tcs.jie.utils.ErrorMessages.getMessage(0L), LogLevel.INFO);
				return 0L;
			}
			else if(extensionObject.toString().contains("2.16.356.100.2.3"))
			{
				certificateClassData.setData("2.16.356.100.2.3".getBytes());
				Log.log(logger, com.tcs.jie.utils.ErrorMessages.getMessage(0L), LogLevel.INFO);
				return 0L;
			}
			else
			{
				Log.log(logger, com.tcs.jie.utils.ErrorMessages.getMessage(1046L), LogLevel.ERROR);
				return 1046L;
			}
		}
		catch (Exception e) 
		{
			Log.log(logger, com.tcs.jie.utils.ErrorMessages.getMessage(1046L), LogLevel.ERROR);
			Log.log(logger, e.toString(), LogLevel.ERROR);
			return 1046L;
		}
	}
}
