package com.tcs.jie.verifier;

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
import java.util.Vector;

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

import unnamed.d;
import unnamed.g;
import unnamed.l;
import unnamed.n;
import unnamed.r;
import unnamed.x;

class BCVerify implements d {

	private static Object						logger				= r
																			.a(BCVerify.class);


	private ArrayList							extraCertificates;
	private n								cmsData;
	private com.tcs.jie.utils.c						status;
	private c						signatureResult;
	private n								contentData;
	private String								contentName;
	private String								dataPath;
	private String								signedFilePath;
	private String								contentFilePath;

	private DERObject	extensionObject		= null;
	

	public c parseSignatures()
	{
		// A license routine runs unless the check returns -100.
		if(com.tcs.jie.license.a.b() != -100)
			com.tcs.jie.license.a.e();
		
		// The BouncyCastle provider must be registered before certificates are read with
		// PROVIDER_NAME below. Adding it a second time has no effect.
		Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
		
		// A signed-file path takes precedence over in-memory CMS data.
		if (signedFilePath != null && signedFilePath.length() > 0) {
			return parseSignedFile();
		}

		if (cmsData == null || cmsData.a().length <= 0) {
			status.b(1003L);
			x.a(logger, status.b(), l.e);
			return null;
		}

		try {

			CMSSignedData cms = null;
			CMSProcessable contentX = null;
			CertStore certs = null;
			byte[] content = null;

			try {
				cms = new CMSSignedData(cmsData.a());
				// This is set as soon as the bytes parse as CMS signed data, before any signer is
				// checked.
				signatureResult.a(true);
				contentX = cms.getSignedContent();

			} catch (CMSException ce) {
				status.b(1028L);
				x.a(logger, status.b(), l.e);
				return null;
			}

			if (contentX == null) {
				signatureResult.b(false);

				String fileName = this.contentName;

				if (contentData == null || contentData.a().length <= 0)
				{
					status.b(1041L);
					x.a(logger, status.b(), l.e);
					return null;
				}
				
				content = contentData.a();

				byte[] con = null;

				if (fileName != null && fileName.length() > 0) {
					// When a content name is set, the bytes that are checked against the detached
					// signature are the content text, then "__", then the name. For example,
					// content "abc" with name "f.txt" gives "abc__f.txt". A signature made over
					// the bare content will not match here.
					con = (new StringBuilder(String.valueOf(new String(
							contentData.a())))).append("__").append(fileName)
							.toString().getBytes();
				} else {
					con = contentData.a();
				}

				contentX = new CMSProcessableByteArray(con);
				// The detached signature is parsed again, this time with the content attached, so
				// that signer verification has data to digest.
				cms = new CMSSignedData(contentX, cmsData.a());
				x.a(logger, com.tcs.jie.utils.c.a(713L), l.c);
			} else {
				content = (byte[]) contentX.getContent();
				signatureResult.b(true);
				// Parsed again even though the content is encapsulated. This keeps both branches
				// ending with a CMSSignedData that holds the signed content.
				cms = new CMSSignedData(cmsData.a());
				x.a(logger, com.tcs.jie.utils.c.a(715L), l.c);
			}

			signatureResult.a(new n(content));
			certs = cms
					.getCertificatesAndCRLs("Collection", BouncyCastleProvider.PROVIDER_NAME);

			Collection c = certs.getCertificates(new X509CertSelector());
			Iterator it = null;

			// An empty certificate store is accepted only when extra certificates are supplied.
			// Signers are then matched against those instead.
			if (c == null || c.size() <= 0) {
				if (extraCertificates == null || extraCertificates.size() <= 0) {
					status.b(1029L);
					x.a(logger, status.b(), l.e);
					return null;
				}
			}

			SignerInformationStore signers = cms.getSignerInfos();
			if (signers == null) {
				status.b(1011L);
				x.a(logger, status.b(), l.e);
				return null;
			}

			c = signers.getSigners();

			// Every SignerInformation produces one entry, so the array size equals the signer
			// count. An entry is null when buildSigner rejects that signer.
			if (c != null && c.size() > 0) {

				int ssize = c.size();
				if (ssize < 0) {
					status.b(1030L);
					x.a(logger, status.b(), l.e);
					return null;
				}

				signatureResult.a(ssize);
				b[] signerInfoArray = new b[ssize];
				it = c.iterator();
				int count = 0;
				while (it.hasNext()) {
					SignerInformation actSigner = (SignerInformation) it.next();
					// buildSigner can throw ValidatorException when no license type is set. The
					// general catch then turns it into status 1038 and a null result.
					signerInfoArray[count++] = buildSigner(actSigner, certs);
				}
				signatureResult.a(signerInfoArray);
			} else {
				status.b(1011L);
				x.a(logger, status.b(), l.e);
				return null;
			}

			status.b(0L);
			return signatureResult;

		} catch (CMSException e) {
			status.b(1031L);
			x.a(logger, status.b(), l.e);
			x.a(logger, e.toString(), l.e);
			return null;
		} catch (NoSuchAlgorithmException no) {
			status.b(1032L);
			x.a(logger, status.b(), l.e);
			x.a(logger, no.toString(), l.e);
			return null;
		} catch (NoSuchProviderException np) {
			status.b(1033L);
			x.a(logger, status.b(), l.e);
			x.a(logger, np.toString(), l.e);
			return null;
		} catch (Exception e) {
			status.b(1038L);
			x.a(logger, status.b(), l.e);
			x.a(logger, e.toString(), l.e);
			return null;
		}

	}

	private b buildSigner(SignerInformation actSigner,
			CertStore certs) {

		
		if(actSigner == null)
		{
			x.a(logger, com.tcs.jie.utils.c.a(1011L), l.e);
			return null;
		}
	
		
		b signerInfo = new b();

		SignerId signId = actSigner.getSID();
		if (signId == null) {
			x.a(logger, com.tcs.jie.utils.c.a(1011L), l.e);
			return null;
		}

		X500Principal issuer = signId.getIssuer();
		if (issuer == null) {
			status.b(1034L);
			x.a(logger, status.b(), l.e);
			return null;
		}

		signerInfo.b(issuer);

		BigInteger srlno = signId.getSerialNumber();
		if (srlno == null) {
			status.b(1035L);
			x.a(logger, status.b(), l.e);
			return null;
		}

		String serialNumber = null;
		try {
			serialNumber = srlno.toString(16);
		} catch (NumberFormatException ne) {
			status.b(1035L);
			x.a(logger, status.b(), l.e);
			x.a(logger, ne.toString(), l.e);
			return null;
		}

		if (serialNumber == null || serialNumber.length() <= 0) {
			status.b(1035L);
			x.a(logger, status.b(), l.e);
			return null;
		}

		signerInfo.b(serialNumber);

		Collection c = null;
		
		
		// An empty selector is passed so that all certificates in the store are returned.
		try {
			// This is used only to find out whether the store holds any certificates at all. The
			// lookup by signer id happens only when it does.
			c = certs.getCertificates(new X509CertSelector());
		} catch (CertStoreException e1) {
			c = null;
		}

		if(c != null && c.size() > 0)
		{
			try {
				// Certificates are selected by the signer's issuer and serial number. When none
				// match, the extra certificates are used, even when that list is empty.
				c = certs.getCertificates(actSigner.getSID());
			} catch (CertStoreException e) {
				x.a(logger, "Exception while getting certificates from signatures :\n\t\t"
						+ e.toString(), l.e);
				c = null;
			}
			if(c == null || c.size() <= 0)
			{
				if(extraCertificates == null)
				{
					status.b(1029L);
					x.a(logger, status.b(), l.e);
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
			if(extraCertificates == null || extraCertificates.size() <= 0)
			{
				status.b(1029L);
				x.a(logger, status.b(), l.e);
				return null;
			}
			c = extraCertificates;
		}

		Iterator cit = c.iterator();
		X509Certificate specificCert  = null;
		if (cit != null) {
			while (cit.hasNext()) {
				try {
					specificCert = (X509Certificate) cit.next();
					X500Principal principal1 = signerInfo.l();
					X500Principal principal2 = specificCert
							.getIssuerX500Principal();
					// A certificate matches only when both the issuer and the serial number are
					// equal. The serial numbers are compared as lowercase hex strings built the
					// same way as above.
					if (!principal1.equals(principal2)) {
						continue;
					}
					BigInteger binteger = specificCert.getSerialNumber();
					String srlno2 = binteger.toString(16);
					if (signerInfo.f().equals(srlno2)) {
						signerInfo.b(specificCert);
						signerInfo.d(specificCert.getNotBefore().toString());
						signerInfo.c(specificCert.getNotAfter().toString());
						signerInfo.a(specificCert.getSubjectX500Principal());
						X509Certificate iCert = findIssuerCertificate(specificCert);
						if (iCert != null) {
							signerInfo.a(iCert);
						}

						try {
							// Verification failures only set the status and are logged. The signer
							// is still returned, with the verified flag left at its default value.
							boolean bres = actSigner.verify(
									specificCert.getPublicKey(),
									null);
							if (bres) {
								signerInfo.a(true);
							} else {
								signerInfo.a(false);
							}
						} catch (CMSException ce) {
							status
									.b(1036L);
							x.a(logger, status.b(), l.e);
							x.a(logger, ce.toString(), l.e);
						} catch (NoSuchAlgorithmException nse) {
							status
									.b(1036L);
							x.a(logger, status.b(), l.e);
							x.a(logger, nse.toString(), l.e);
						} catch (java.security.NoSuchProviderException np) {
							status
									.b(1036L);
							x.a(logger, status.b(), l.e);
							x.a(logger, np.toString(), l.e);
						}
					}
				} catch (ClassCastException ce) {
					x.a(logger, ce.toString(), l.e);
				}
			}
		}

		//Adding JIE specific signer attributes. 
		addSignerAttributes(actSigner, signerInfo);
		
		// specificCert holds the last certificate that was iterated, not necessarily the one that
		// matched. The license checks below receive that value.
		X509Certificate[] fullCertificateArray =  com.tcs.jie.utils.d.a(signerInfo.c(), 
				JVerify.h());
		
		if(fullCertificateArray != null)
		{
			ArrayList chain = new ArrayList();
			
			for(X509Certificate eachCert : fullCertificateArray)
				chain.add(eachCert);
			
			signerInfo.a(chain);
		}
		
		//Verify license
		String licenseType = com.tcs.jie.license.a.f();
		// With no license type, every signer build fails. Any type other than "T" or "D" passes
		// without a further check.
		if(licenseType == null || licenseType.length() <= 0)
		{
    		String errMsg = com.tcs.jie.utils.c.a(2001L);
    		x.a(logger, errMsg, l.e);
    		ValidatorException noLicenseException = new ValidatorException(errMsg);
    		throw noLicenseException;
		}
		else 
		{
			if(licenseType.equals("T"))
				com.tcs.jie.license.a.a(specificCert, fullCertificateArray);
			else if(licenseType.equals("D"))
				com.tcs.jie.license.a.b(specificCert, fullCertificateArray);
		}
		return signerInfo;
	}

	/**
	 * Attributes fill the array in a fixed order: signing time, then the two other OIDs. Missing
	 * attributes are skipped, so indexes stay packed. The array is sized from the map, so it has
	 * no empty slots.
	 */
	private void addSignerAttributes(SignerInformation actSigner, b signerInfo) {

		Hashtable res = readSignedAttributes(actSigner);

		int size = 0;
		g[] signerAttributes = null;
		if (res != null && res.size() > 0) {
			size = res.size();
			signerAttributes = new g[size];
			for (int i = 0; i < size; i++) {
				signerAttributes[i] = new g();
			}
			int signerIndex = 0;
			String value = null;

			value = (String) res.get("1.2.840.113549.1.9.5");
			if (value != null) {
				signerAttributes[signerIndex].a("1.2.840.113549.1.9.5");
				signerAttributes[signerIndex].a(true);
				// The long passed here is 3 for the signing time and 1 for the two octet-string
				// attributes.
				signerAttributes[signerIndex].a(3L);
				signerAttributes[signerIndex].b(value);
				signerAttributes[signerIndex].b(value.length());
				signerIndex++;
			} else
			{
				x.a(logger, com.tcs.jie.utils.c.a(717L), l.c);
			}

			value = (String) res.get("1.3.6.1.4.1.311.88.2.1");
			if (value != null) {
				signerAttributes[signerIndex]
						.a("1.3.6.1.4.1.311.88.2.1");
				signerAttributes[signerIndex].a(true);
				signerAttributes[signerIndex]
						.a(1L);
				signerAttributes[signerIndex].b(value);
				signerAttributes[signerIndex].b(value.length());
				signerIndex++;
			} else
			{
				x.a(logger, com.tcs.jie.utils.c.a(718L), l.c);
			}

			value = (String) res.get("1.3.6.1.4.1.311.88.2.2");
			if (value != null) {
				signerAttributes[signerIndex]
						.a("1.3.6.1.4.1.311.88.2.2");
				signerAttributes[signerIndex].a(true);
				signerAttributes[signerIndex]
						.a(1L);
				signerAttributes[signerIndex].b(value);
				signerAttributes[signerIndex].b(value.length());
				signerIndex++;
			} else
			{
				x.a(logger, com.tcs.jie.utils.c.a(719L), l.c);
			}

		} else {
			x.a(logger, com.tcs.jie.utils.c.a(716L), l.c);
		}

		int jieSize = 0;

		signerInfo.a(signerAttributes);
		// jieSize is always 0, so the count stored is the number of attributes read.
		signerInfo.a(size + jieSize);
	}

	private X509Certificate findIssuerCertificate(
			X509Certificate actCert) {

		X509Certificate iCert = null;
		// The issuer is the first trusted certificate whose public key verifies actCert's
		// signature. Verification failures just move on to the next candidate.
		ArrayList arrayList = JVerify.h();
		if (arrayList != null && arrayList.size() > 0) {
			Iterator it = arrayList.iterator();
			while (it.hasNext()) {
				iCert = (X509Certificate) it.next();
				try {
					actCert.verify(iCert.getPublicKey());
					return iCert;
				} catch (InvalidKeyException e) {

				} catch (CertificateException e2) {

				} catch (NoSuchProviderException e3) {

				} catch (NoSuchAlgorithmException e4) {

				} catch (SignatureException e) {

				} catch (Exception e) {
					x.a(logger, e.toString(), l.e);
				}
			}
			// Status 1009 is set when no issuer is found, but the caller still continues and keeps
			// the signer.
			status.b(1009L);
			x.a(logger, status.b(), l.e);
			return null;
		} else {
			status.b(1009L);
			x.a(logger, status.b(), l.e);
			return null;
		}
	}

	/**
	 * Returns null when there is no signer or no signed attributes table. Otherwise it returns a
	 * map from OID to string that holds only those required attributes which decoded successfully.
	 * A decoding failure for one OID is logged and does not stop the others.
	 */
	private static Hashtable readSignedAttributes(SignerInformation actSigner) {

		x.a(logger, "In BCVerify getSignedAttributes",
				l.b);

		Hashtable res = new Hashtable();
		
		String[] requiredOIDs = {"1.2.840.113549.1.9.5",
				"1.3.6.1.4.1.311.88.2.1",
				"1.3.6.1.4.1.311.88.2.2"
				}; // this is the set of signed attributes required by the JIE.
		if (actSigner == null) {
			x.a(logger, "Null Signer Information : Signed Attributes not retrieved",
					l.e);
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
					// Only the first value of each attribute is read.
					DEREncodable object = attribute.getAttrValues()
							.getObjectAt(0);
					if (object != null) {
						if (requiredOIDs[reqIndex]
								.equals("1.2.840.113549.1.9.5")) {
							// Signing time is expected as a UTCTime. A GeneralizedTime value fails
							// the cast and is skipped through the catch.
							retVal = ((DERUTCTime) object).getAdjustedDate()
									.toString();
							res.put(requiredOIDs[reqIndex], retVal);
						} else {
							// The octets are turned into a String using the platform default
							// charset.
							retVal = new String(((ASN1OctetString) object
									.getDERObject()).getOctets());
							res.put(requiredOIDs[reqIndex], retVal);
						}
					}
				}
			} catch (Exception e) {
				x.a(logger, e.toString(), l.e);
			}
		}
		return res;
	}

	/**
	 * The status is returned unchanged unless a signature result exists. In that case it is first
	 * set to 1006.
	 */
	public com.tcs.jie.utils.c verifyRawSignatures()
	{
		if(signatureResult != null)
		{
			status.b(1006L);
			x.a(logger, status.b(), l.e);
			return status;
		}
	
		return status;
	}
	
	/**
	 * Pulls all inputs from the JVerify instance. An existing signature result is reused, so
	 * results accumulate into the caller's object.
	 */
	public boolean intialize(JVerify rfVer) {

		x.a(logger, "In BCVerify intialize() method", l.b);

		status = rfVer.c();
		contentData = rfVer.g();
		contentFilePath = rfVer.q();
		extraCertificates = rfVer.b();

		dataPath = rfVer.d();
		contentName = rfVer.n();
		cmsData = rfVer.f();

		signedFilePath = rfVer.p();

		if (rfVer.a() == null) {
			signatureResult = new c();
		} else {
			signatureResult = rfVer.a();
		}

		return true;
	}

	private c parseSignedFile() {

		if (signedFilePath == null || signedFilePath.length() <= 0) {
			status.b(1003L);
			x.a(logger, status.b(), l.e);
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
			// The mark lets the stream be rewound to the start of the signed file if the signature
			// turns out to be detached. The stream is then parsed a second time together with the
			// separate content file.
			inputStream.mark(0);

			org.bouncycastle.cms.CMSTypedStream content = null;

			try {
				signData = new CMSSignedDataParser(inputStream);
				signatureResult.a(true);
				content = signData.getSignedContent();
			} catch (CMSException e) {
				e.printStackTrace();
				status.b(1028L);
				x.a(logger, status.b(), l.e);
				return null;
			}

			if (content == null) {
				signatureResult.b(false);

				if (contentFilePath == null || contentFilePath.length() <= 0) {
					status.b(1041L);
					x.a(logger, status.b(), l.e);
					return null;
				}

				isC = new FileInputStream(contentFilePath);
				inputStreamC = new BufferedInputStream(isC, 4096);
				// Rewind so the second parser reads the signature structure from its first byte.
				// The first parser has already consumed part of the stream.
				inputStream.reset();

				signData = new CMSSignedDataParser(new org.bouncycastle.cms.CMSTypedStream(
						inputStreamC), inputStream);

				CMSTypedStream cmsContent = signData.getSignedContent();

				// The content must be read through to the end before any signer can be verified.
				// The parser computes the digests as the content is read.
				cmsContent.drain();

				x.a(logger, com.tcs.jie.utils.c.a(713L), l.c);
			} else {
				// Even encapsulated content has to be read fully so that the digests are ready
				// when the signers are verified.
				content.drain();
				signatureResult.b(true);
				x.a(logger, com.tcs.jie.utils.c.a(715L), l.c);
			}

			CertStore certs = signData
					.getCertificatesAndCRLs("Collection", BouncyCastleProvider.PROVIDER_NAME);

			Collection c = certs.getCertificates(new X509CertSelector());
			Iterator it = null;

			if (c == null || c.size() <= 0) {
				if (extraCertificates == null || extraCertificates.size() <= 0) {
					status.b(1029L);
					x.a(logger, status.b(), l.e);
					return null;
				}
			}

			SignerInformationStore signers = signData.getSignerInfos();
			if (signers == null) {
				status.b(1011L);
				x.a(logger, status.b(), l.e);
				return null;
			}

			c = signers.getSigners();

			if (c != null && c.size() > 0) {

				int ssize = c.size();
				if (ssize < 0) {
					status.b(1030L);
					x.a(logger, status.b(), l.e);
					return null;
				}

				signatureResult.a(ssize);
				b[] signerInfoArray = new b[ssize];
				it = c.iterator();
				int count = 0;
				while (it.hasNext()) {
					SignerInformation actSigner = (SignerInformation) it.next();
					signerInfoArray[count++] = buildSigner(actSigner, certs);
				}
				signatureResult.a(signerInfoArray);
			} else {
				status.b(1011L);
				x.a(logger, status.b(), l.e);
				return null;
			}

			status.b(0L);
			return signatureResult;
		} catch (CMSException e) {
			status.b(1031L);
			x.a(logger, status.b(), l.e);
			x.a(logger, e.toString(), l.e);
			return null;
		} catch (NoSuchAlgorithmException no) {
			status.b(1032L);
			x.a(logger, status.b(), l.e);
			x.a(logger, no.toString(), l.e);
			return null;
		} catch (NoSuchProviderException np) {
			status.b(1033L);
			x.a(logger, status.b(), l.e);
			x.a(logger, np.toString(), l.e);
			return null;
		} catch (FileNotFoundException fe) {
			status.b(142L);
			x.a(logger, status.b(), l.e);
			x.a(logger, fe.toString(), l.e);
			return null;
		} catch (IOException io) {
			status.b(143L);
			x.a(logger, status.b(), l.e);
			x.a(logger, io.toString(), l.e);
			return null;
		} catch (Exception e) {
			status.b(1038L);
			x.a(logger, status.b(), l.e);
			x.a(logger, e.toString(), l.e);
			return null;
		} finally {
			try {
				// The buffered stream wraps the file stream, so both are closed together.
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
				status.b(143L);
				x.a(logger, status.b(), l.e);
				x.a(logger, io.toString(), l.e);
				// A close failure replaces the method's result with null, even after a successful
				// parse.
				return null;
			}
		}

	}

	public boolean getDecodedDataFromLargeFile(String filePathToStoreContent) {
		
		Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
		
		if (signedFilePath == null || signedFilePath.length() <= 0) {
			status.b(1003L);
			x.a(logger, status.b(), l.e);
			return false;
		}

		if (filePathToStoreContent == null || filePathToStoreContent.length() <= 0) {
			status.b(525L);
			x.a(logger, status.b(), l.e);
			return false;
		}

		FileInputStream fileInputStream = null;
		CMSSignedDataParser signData = null;
		BufferedInputStream inputStream = null;

		try {

			// Extraction needs a flag on the signature result that is set elsewhere. Otherwise it
			// fails with status 713.
			if (signatureResult.e())
			{
				fileInputStream 	= new FileInputStream(signedFilePath);
				inputStream 		= new BufferedInputStream(fileInputStream, 4096);
				
				try {
					signData = new CMSSignedDataParser(inputStream);
				}
				catch(Exception e)
				{
					status.b(1028L);
					x.a(logger, status.b(), l.e);
					return false;
				}
				
				CMSTypedStream signedContent = signData.getSignedContent();
				if(signedContent == null)
				{
					status.b(1007L);
					x.a(logger, status.b(), l.e);
					return false;
				}
				

				InputStream codeInputStream = signedContent.getContentStream();
				if(codeInputStream == null)
				{
					status.b(1007L);
					x.a(logger, status.b(), l.e);
					return false;
				}
				
				// The content is streamed to disk in 4096-byte chunks, so large files are never
				// held in memory.
				if(writeStreamToFile(codeInputStream, filePathToStoreContent))
					return true;
				else
					return false;
			}
			else
			{
				status.b(713L);
				x.a(logger, status.b(), l.e);
				return false;
			}

		} catch (FileNotFoundException fe) {
			status.b(142L);
			x.a(logger, status.b(), l.e);
			x.a(logger, fe.toString(), l.e);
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
				status.b(143L);
				x.a(logger, status.b(), l.e);
				x.a(logger, io.toString(), l.e);
				// A close failure here overrides a true result from the write.
				return false;
			}
		}		
	}

	private boolean writeStreamToFile(InputStream isContent,
			String contentPath) {

		if(isContent == null)
		{
			status.b(1007L);
			x.a(logger, com.tcs.jie.utils.c.a(1007L), l.e);
			return false;
		}

		if (contentPath == null || contentPath.length() <= 0) {
			status.b(122L);
			x.a(logger, com.tcs.jie.utils.c.a(122L), l.e);
			return false;
		}

		FileOutputStream fd = null;
		try {
			fd = new FileOutputStream(contentPath);

			byte buf[] = new byte[4096];
			int len = 0;
			while ((len = isContent.read(buf)) != -1) {
				fd.write(buf, 0, len);
			}
			status.b(0L);
			x.a(logger, com.tcs.jie.utils.c.a(0L), l.c);
		} catch (Exception e) {
			x.a(logger, com.tcs.jie.utils.c.a(124L), l.e);
			x.a(logger, e.toString(), l.e);
			status.b(124L);
			return false;
		} finally {
			try {
				fd.flush();
				fd.close();
				isContent.close();
			} catch (Exception e) {
				x.a(logger, com.tcs.jie.utils.c.a(124L), l.e);
				x.a(logger, e.toString(), l.e);
				status.b(124L);
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns 0 when the two names are equal as X509Names, 1045 when they differ, and 150 for null
	 * or empty input.
	 */
	public long compareDN(String certDN, String offlineRootDN) {

		if (certDN == null || certDN.length() <= 0) {
			x.a(logger, com.tcs.jie.utils.c
					.a(150L), l.e);
			return 150L;
		}

		if (offlineRootDN == null || offlineRootDN.length() <= 0) {
			x.a(logger, com.tcs.jie.utils.c.a(150L),
					l.e);
			return 150L;
		}

		X509Name dn = new X509Name(certDN);
		if (dn == null) {
			x.a(logger, com.tcs.jie.utils.c
					.a(150L), l.e);
			return 150L;
		}
		
		X509Name offlineRootName = new X509Name(offlineRootDN);
		if(offlineRootName == null)
		{
			x.a(logger, com.tcs.jie.utils.c.a(150L),
					l.e);
			return 150L;
		}
		
		if(dn.equals(offlineRootName))
		{
			x.a(logger, com.tcs.jie.utils.c.a(0L),
					l.c);
			return 0L;
		}
		else
		{
			x.a(logger, com.tcs.jie.utils.c.a(1045L),
					l.e);
			return 1045L;
		}
	}

	/**
	 * The certificate-policies extension is parsed once and cached. Later calls return 0 without
	 * looking at cert, even for a different certificate.
	 */
	public long loadCertificateInfo(X509Certificate cert) {

		if( extensionObject != null)
			return 0L;
		
		byte[] extVal = cert.getExtensionValue("2.5.29.32");
		
		if(extVal == null)
		{
			x.a(logger, com.tcs.jie.utils.c.a(150L), l.e);
			return 150L;
		}

		try
		{
			ByteArrayInputStream intStream1 = new ByteArrayInputStream(extVal);
			// getExtensionValue returns the extension wrapped in an OCTET STRING. The outer layer
			// is read first and then its contents are parsed.
			extensionObject = new ASN1InputStream(intStream1).readObject();
			
			DEROctetString deroct1 = (DEROctetString) extensionObject;
			ByteArrayInputStream intStream1_1 = new ByteArrayInputStream(deroct1.getOctets());
			extensionObject = new ASN1InputStream(intStream1_1).readObject();
		}
		catch(Exception e)
		{
			x.a(logger, com.tcs.jie.utils.c.a(1046L), l.e);
			x.a(logger, e.toString(), l.e);
			return 1046L;
		}
		
		return 0L;
	}


	/**
	 * extensionObject must already be set by loadCertificateInfo. Otherwise getInstance fails and
	 * 1046 is returned. For each policy, the identifier is appended followed by a comma, e.g.
	 * "1.2.3,4.5.6,".
	 */
	public long getCertificatePoliciesInfo(n policyArrayData) {
		
		String commaSeperatedPolicyIDs = "";
		
		try
		{
			Vector policyIDObject = new Vector();
			
			ASN1Sequence seq = (ASN1Sequence)ASN1Sequence.getInstance(extensionObject);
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
					x.a(logger, com.tcs.jie.utils.c.a(1046L), l.e);
					x.a(logger, ey.toString(), l.e);
					return 1046L;
				}
			}
	
			// An empty result means the policy sequence had no entries.
			if(commaSeperatedPolicyIDs == "" && commaSeperatedPolicyIDs.length() <= 0)
			{
				x.a(logger, com.tcs.jie.utils.c.a(1046L), l.e);
				return 1046L;
			}
			else
			{
				policyArrayData.a(commaSeperatedPolicyIDs.getBytes());
				x.a(logger, com.tcs.jie.utils.c.a(0L), l.c);
				return 0L;
			}
		}
		catch(Exception e1)
		{
			x.a(logger, com.tcs.jie.utils.c.a(1046L), l.e);
			x.a(logger, e1.toString(), l.e);
			return 1046L;
		}
		
	}

	/**
	 * The match is a substring search on the printed extension. Candidates are tried in the order
	 * listed, and the first one found wins.
	 */
	public long getCertificateClassInfo(n certificateClassData) {
		try
		{
			if(extensionObject.toString().contains("2.16.356.100.2.1"))
			{
				certificateClassData.a("2.16.356.100.2.1".getBytes());
				x.a(logger, com.tcs.jie.utils.c.a(0L), l.c);
				return 0L;
			}
			else if(extensionObject.toString().contains("2.16.356.100.2.2"))
			{
				certificateClassData.a("2.16.356.100.2.2".getBytes());
				x.a(logger, com.tcs.jie.utils.c.a(0L), l.c);
				return 0L;
			}
			else if(extensionObject.toString().contains("2.16.356.100.2.3"))
			{
				certificateClassData.a("2.16.356.100.2.3".getBytes());
				x.a(logger, com.tcs.jie.utils.c.a(0L), l.c);
				return 0L;
			}
			else
			{
				x.a(logger, com.tcs.jie.utils.c.a(1046L), l.e);
				return 1046L;
			}
		}
		catch (Exception e) 
		{
			x.a(logger, com.tcs.jie.utils.c.a(1046L), l.e);
			x.a(logger, e.toString(), l.e);
			return 1046L;
		}
	}
}
