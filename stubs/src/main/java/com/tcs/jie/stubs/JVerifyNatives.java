package com.tcs.jie.stubs;

import static com.tcs.jie.stubs.JSignNatives.base64;
import static com.tcs.jie.stubs.JSignNatives.decodeSignature;
import static com.tcs.jie.stubs.JSignNatives.field;
import static com.tcs.jie.stubs.JSignNatives.isAsn1;
import static com.tcs.jie.stubs.JSignNatives.number;
import static com.tcs.jie.stubs.JSignNatives.openPfx;
import static com.tcs.jie.stubs.JSignNatives.openStore;
import static com.tcs.jie.stubs.JSignNatives.readData;
import static com.tcs.jie.stubs.JSignNatives.setField;
import static com.tcs.jie.stubs.JSignNatives.signedData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERString;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.x509.extension.X509ExtensionUtil;

import com.tcs.jie.stubs.JSignNatives.Code;

/**
 * Stands in for the natives of com.tcs.jie.jverify.JVerify in the native module jverifyjni, which
 * cannot be had. The C layer (jverifyjni.c) forwards each native IEXxx to the static method of the
 * same name here. Like a native module, it reads and fills the parameter objects by field name and
 * calls their callbacks (createSignerDetailsArray, createAttributeArray, ...) by reflection; the
 * work is done with BouncyCastle, with the helpers of JSignNatives. Codes are those of
 * com.tcs.jie.common.ErrorMessages.
 * <p>
 * Decisions on the open points of the native contract: a loaded signature that is not an ASN.1
 * structure at all is taken as a raw signature and parsed with no signers, so that
 * verifyRawSignature, which needs a loaded signature, can be reached. The signingTime attribute is
 * given as "MM/dd/yyyy hh:mm:ss a GMT" (UTC, English), which JVerify parses with new Date(String).
 */
public final class JVerifyNatives {

	private JVerifyNatives() {
	}

	public static long IEParseSignedData(Object dataItem, Object sigDetails) {
		try {
			byte[] der = decode(readData(dataItem));
			CMSSignedData cms = null;
			try {
				cms = new CMSSignedData(der);
			} catch (Exception e) {
				if (isAsn1(der))
					return 1005;
			}
			List signers = cms == null ? new ArrayList() : signers(cms);
			call(sigDetails, "setSignerCount", int.class, signers.size());
			Object[] details = (Object[]) call(sigDetails, "createSignerDetailsArray", int.class, signers.size());
			for (int i = 0; i < details.length; i++)
				fillSigner(details[i], (SignerInformation) signers.get(i), cms);
			return 0;
		} catch (Code c) {
			return c.code;
		} catch (Exception e) {
			e.printStackTrace();
			return 1005;
		}
	}

	public static long IEVerifySignature(Object verificationParams, int signerIndex) {
		try {
			byte[] der = decode(readData(field(verificationParams, "dataItemSig")));
			byte[] content = readData(field(verificationParams, "dataItemData"));
			CMSSignedData cms = signedData(der, content);
			if (cms.getSignedContent() == null)
				return 114;
			SignerInformation signer = signer(cms, signerIndex);
			X509Certificate cert = certOf(cms, signer);
			return cert != null && signer.verify(cert.getPublicKey(), "BC") ? 0 : 1701;
		} catch (Code c) {
			return c.code;
		} catch (Exception e) {
			return 1701;
		}
	}

	public static long IEVerifyRawSignature(Object rawParams) {
		try {
			byte[] data = readData(field(rawParams, "dataItemData"));
			byte[] sig = decode(readData(field(rawParams, "dataItemSig")));
			X509Certificate cert;
			switch ((int) number(rawParams, "certDestination")) {
				case 2: cert = storeCert((String) field(rawParams, "issuerDN"), (String) field(rawParams, "serialNo"));
					break;
				case 3: cert = pfxCert((String) field(rawParams, "certFilePath"), (String) field(rawParams, "certFilePwd"));
					break;
				case 4: cert = parseCert((String) field(rawParams, "certificateString"));
					break;
				default: return 140;
			}
			if (number(rawParams, "verifyCertificate") == 1)
				CertCheck.check(cert, null, number(rawParams, "revCheckLevel"), number(rawParams, "revCheckMode"));
			Signature s = Signature.getInstance(number(rawParams, "hashAlgID") == 1 ? "MD5withRSA" : "SHA1withRSA");
			s.initVerify(cert.getPublicKey());
			s.update(data == null ? new byte[0] : data);
			return s.verify(sig) ? 0 : 2002;
		} catch (Code c) {
			return c.code;
		} catch (Exception e) {
			return 2002;
		}
	}

	public static long IEVerifyCounterSignature(Object counterParams) {
		try {
			CMSSignedData cms = parse(field(counterParams, "dataItemSig"));
			SignerInformation signer = signer(cms, (int) number(counterParams, "signerIndex"));
			Collection counters = signer.getCounterSignatures().getSigners();
			if (counters.isEmpty())
				return 2101;
			String given = (String) field(counterParams, "counterSignerCertificate");
			X509Certificate givenCert = given == null ? null : parseCert(given);
			for (Object o : counters) {
				SignerInformation counter = (SignerInformation) o;
				X509Certificate cert = certOf(cms, counter);
				if (givenCert != null) {
					if (!counter.getSID().match(givenCert))
						return 2104;
					cert = givenCert;
				}
				if (cert == null)
					return 2102;
				if (number(counterParams, "verifyCounterCertificate") == 1)
					CertCheck.check(cert, null, number(counterParams, "revCheckLevel"), number(counterParams, "revCheckMode"));
				if (!counter.verify(cert.getPublicKey(), "BC"))
					return 2103;
			}
			return 0;
		} catch (Code c) {
			return c.code;
		} catch (Exception e) {
			return 2103;
		}
	}

	public static long IEGetSignedContent(Object dataItem, String outputFilePath, long outputMode, Object outputData) {
		try {
			CMSProcessable content = parse(dataItem).getSignedContent();
			if (content == null)
				return 1451;
			byte[] bytes = (byte[]) content.getContent();
			if (outputMode == 1) {
				JSignNatives.write(outputFilePath, bytes);
			} else {
				setField(outputData, "binData", bytes);
				setField(outputData, "dataLen", Long.valueOf(bytes.length));
				setField(outputData, "typeOfData", Integer.valueOf(2));
			}
			return 0;
		} catch (Code c) {
			return c.code;
		} catch (Exception e) {
			return 1452;
		}
	}

	/** Prints the certificate's details in place of the system's certificate window and returns 0. */
	public static long IEViewCertificate(String issuerDN, String serialNo, String certFilePath, String certFilePwd, String certificateString) {
		try {
			X509Certificate cert = certificateString != null ? parseCert(certificateString)
					: certFilePath != null ? pfxCert(certFilePath, certFilePwd) : storeCert(issuerDN, serialNo);
			System.out.println(CertStore.describe(cert));
			return 0;
		} catch (Code c) {
			return c.code;
		}
	}

	public static long IEBase64toDER(Object dataItem, String outFilePath) {
		return JSignNatives.IEBase64toDER(dataItem, outFilePath);
	}

	public static String IEDERtoBase64(Object dataItem) {
		return JSignNatives.IEDERtoBase64(dataItem);
	}

	/** Fills one SignerDetails from a SignerInfo and the certificates of the SignedData. */
	private static void fillSigner(Object details, SignerInformation signer, CMSSignedData cms) throws Exception {
		X509Certificate cert = certOf(cms, signer);
		if (cert == null)
			throw new Code(1302);
		setField(details, "signerCert", b64(cert.getEncoded()));
		setField(details, "signerCertSize", Long.valueOf(cert.getEncoded().length));
		for (Object o : certs(cms)) {
			X509Certificate c = (X509Certificate) o;
			if (!c.equals(cert) && c.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
				setField(details, "issuerCert", b64(c.getEncoded()));
				setField(details, "issuerCertSize", Long.valueOf(c.getEncoded().length));
			}
		}
		setField(details, "subjectDN", CertStore.dn(cert.getSubjectX500Principal()));
		setField(details, "issuerDN", CertStore.dn(cert.getIssuerX500Principal()));
		setField(details, "serialNo", CertStore.serial(cert));
		setField(details, "OCSPURL", ocspUrl(cert));
		call(details, "setExpiryDate", long.class, cert.getNotAfter().getTime() / 1000);

		List attrs = new ArrayList();
		List signed = new ArrayList();
		AttributeTable[] tables = {signer.getSignedAttributes(), signer.getUnsignedAttributes()};
		for (int t = 0; t < tables.length; t++) {
			ASN1EncodableVector v = tables[t] == null ? new ASN1EncodableVector() : tables[t].toASN1EncodableVector();
			for (int i = 0; i < v.size(); i++) {
				attrs.add(v.get(i));
				signed.add(Boolean.valueOf(t == 0));
			}
		}
		Object[] params = (Object[]) call(details, "createAttributeArray", int.class, attrs.size());
		call(details, "setAttrCount", long.class, Long.valueOf(attrs.size()));
		for (int i = 0; i < params.length; i++) {
			Attribute a = Attribute.getInstance(attrs.get(i));
			boolean isTime = CMSAttributes.signingTime.equals(a.getAttrType());
			String text = text(a.getAttrValues().getObjectAt(0), isTime);
			setField(params[i], "attributeID", a.getAttrType().getId());
			setField(params[i], "strData", text);
			setField(params[i], "dataType", Long.valueOf(isTime ? 3 : 1));
			setField(params[i], "dataLen", Long.valueOf(text.length()));
			setField(params[i], "authenticated", signed.get(i));
		}
	}

	/** An attribute value as text: the signing time formatted, strings and octets as text, else Base64 DER. */
	private static String text(DEREncodable value, boolean isTime) throws IOException {
		if (isTime) {
			SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a 'GMT'", Locale.ENGLISH);
			f.setTimeZone(TimeZone.getTimeZone("GMT"));
			return f.format(Time.getInstance(value).getDate());
		}
		if (value instanceof DERString)
			return ((DERString) value).getString();
		if (value instanceof ASN1OctetString)
			return new String(((ASN1OctetString) value).getOctets(), StandardCharsets.UTF_8);
		if (value instanceof DERObjectIdentifier)
			return ((DERObjectIdentifier) value).getId();
		return b64(value.getDERObject().getEncoded());
	}

	private static String ocspUrl(X509Certificate cert) throws IOException {
		byte[] ext = cert.getExtensionValue(X509Extensions.AuthorityInfoAccess.getId());
		if (ext == null)
			return null;
		AccessDescription[] ads = AuthorityInformationAccess.getInstance(X509ExtensionUtil.fromExtensionValue(ext)).getAccessDescriptions();
		for (int i = 0; i < ads.length; i++)
			if (ads[i].getAccessMethod().equals(AccessDescription.id_ad_ocsp))
				return DERIA5String.getInstance(ads[i].getAccessLocation().getName()).getString();
		return null;
	}

	/** DER or Base64 text is decoded as JSignNatives does; other bytes are kept as binary (a raw signature). */
	private static byte[] decode(byte[] in) throws Code {
		try {
			return decodeSignature(in);
		} catch (Code c) {
			if (c.code == 2501)
				return in;
			throw c;
		}
	}

	private static CMSSignedData parse(Object sigItem) throws Exception {
		return signedData(decode(readData(sigItem)), null);
	}

	private static List signers(CMSSignedData cms) {
		return new ArrayList(cms.getSignerInfos().getSigners());
	}

	private static SignerInformation signer(CMSSignedData cms, int index) throws Code {
		List signers = signers(cms);
		if (index < 0 || index >= signers.size())
			throw new Code(1601);
		return (SignerInformation) signers.get(index);
	}

	private static Collection certs(CMSSignedData cms) throws Exception {
		return cms.getCertificates("Collection", "BC").getMatches(null);
	}

	private static X509Certificate certOf(CMSSignedData cms, SignerInformation signer) throws Exception {
		for (Object c : certs(cms))
			if (signer.getSID().match((X509Certificate) c))
				return (X509Certificate) c;
		return null;
	}

	private static X509Certificate parseCert(String text) throws Code {
		try {
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(base64(text)));
		} catch (Exception e) {
			throw new Code(145);
		}
	}

	/** The certificate of the first key entry of a PKCS#12 file. */
	private static X509Certificate pfxCert(String path, String password) throws Code {
		KeyStore ks = openPfx(path, password);
		try {
			String alias = CertStore.keyAlias(ks);
			if (alias == null)
				throw new Code(306);
			return CertStore.certificate(ks, alias);
		} catch (Code c) {
			throw c;
		} catch (Exception e) {
			throw new Code(306);
		}
	}

	private static X509Certificate storeCert(String issuerDN, String serialNo) throws Code {
		KeyStore ks = openStore();
		try {
			String alias = CertStore.findAlias(ks, issuerDN, serialNo);
			if (alias == null)
				throw new Code(121);
			return CertStore.certificate(ks, alias);
		} catch (Code c) {
			throw c;
		} catch (Exception e) {
			throw new Code(308);
		}
	}

	private static String b64(byte[] der) {
		return Base64.getEncoder().encodeToString(der);
	}

	/** Calls a one-argument method by name, private ones included, as a native's callback does. */
	private static Object call(Object o, String name, Class type, Object arg) throws Exception {
		Method m = o.getClass().getDeclaredMethod(name, type);
		m.setAccessible(true);
		return m.invoke(o, arg);
	}
}
