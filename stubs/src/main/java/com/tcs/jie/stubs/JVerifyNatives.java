package com.tcs.jie.stubs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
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
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.x509.extension.X509ExtensionUtil;

/**
 * Stands in for the natives of com.tcs.jie.jverify.JVerify in the native module jverifyjni, which
 * cannot be had. The C layer (jverifyjni.c) forwards each native IEXxx to the static method of the
 * same name here. Like a native module, it reads and fills the parameter objects by field name and
 * calls their callbacks (createSignerDetailsArray, createAttributeArray, ...) by reflection; the
 * work is done with BouncyCastle. Codes are those of com.tcs.jie.common.ErrorMessages.
 * <p>
 * Decision on the open points of the native contract: a loaded signature that is not an ASN.1
 * structure at all is taken as a raw signature and parsed with no signers, so that
 * verifyRawSignature, which needs a loaded signature, can be reached. The signingTime attribute is
 * given as "MM/dd/yyyy hh:mm:ss a GMT" (UTC, English), which JVerify parses with new Date(String).
 */
public class JVerifyNatives {

	static {
		if (Security.getProvider("BC") == null)
			Security.addProvider(new BouncyCastleProvider());
	}

	/** An error code to hand back to the Java caller. */
	static class Fail extends Exception {
		final long code;
		Fail(long code) {
			this.code = code;
		}
	}

	public static long IEParseSignedData(Object dataItem, Object sigDetails) {
		try {
			byte[] der = decode(read(dataItem));
			CMSSignedData cms;
			try {
				cms = new CMSSignedData(der);
			} catch (Exception e) {
				if (isAsn1(der))
					return 1005;
				cms = null;
			}
			List signers = cms == null ? new ArrayList() : signers(cms);
			call(sigDetails, "setSignerCount", int.class, signers.size());
			Object[] details = (Object[]) call(sigDetails, "createSignerDetailsArray", int.class, signers.size());
			for (int i = 0; i < details.length; i++)
				fillSigner(details[i], (SignerInformation) signers.get(i), cms);
			return 0;
		} catch (Fail f) {
			return f.code;
		} catch (Exception e) {
			return 1005;
		}
	}

	public static long IEVerifySignature(Object verificationParams, int signerIndex) {
		try {
			CMSSignedData cms = parse(get(verificationParams, "dataItemSig"));
			byte[] content = read(get(verificationParams, "dataItemData"));
			if (content != null)
				cms = new CMSSignedData(new CMSProcessableByteArray(content), cms.getEncoded());
			else if (cms.getSignedContent() == null)
				return 114;
			SignerInformation signer = signer(cms, signerIndex);
			X509Certificate cert = certOf(cms, signer);
			return cert != null && signer.verify(cert.getPublicKey(), "BC") ? 0 : 1701;
		} catch (Fail f) {
			return f.code;
		} catch (Exception e) {
			return 1701;
		}
	}

	public static long IEVerifyRawSignature(Object rawParams) {
		try {
			byte[] data = read(get(rawParams, "dataItemData"));
			byte[] sig = decode(read(get(rawParams, "dataItemSig")));
			X509Certificate cert;
			switch (((Integer) get(rawParams, "certDestination")).intValue()) {
				case 2: cert = storeCert((String) get(rawParams, "issuerDN"), (String) get(rawParams, "serialNo"));
					break;
				case 3: cert = pfxCert((String) get(rawParams, "certFilePath"), (String) get(rawParams, "certFilePwd"));
					break;
				case 4: cert = parseCert((String) get(rawParams, "certificateString"));
					break;
				default: return 140;
			}
			if (((Integer) get(rawParams, "verifyCertificate")).intValue() == 1)
				checkValidity(cert);
			int hashAlg = ((Integer) get(rawParams, "hashAlgID")).intValue();
			Signature s = Signature.getInstance(hashAlg == 1 ? "MD5withRSA" : "SHA1withRSA");
			s.initVerify(cert.getPublicKey());
			s.update(data == null ? new byte[0] : data);
			return s.verify(sig) ? 0 : 2002;
		} catch (Fail f) {
			return f.code;
		} catch (Exception e) {
			return 2002;
		}
	}

	public static long IEVerifyCounterSignature(Object counterParams) {
		try {
			CMSSignedData cms = parse(get(counterParams, "dataItemSig"));
			SignerInformation signer = signer(cms, ((Integer) get(counterParams, "signerIndex")).intValue());
			Collection counters = signer.getCounterSignatures().getSigners();
			if (counters.isEmpty())
				return 2101;
			String given = (String) get(counterParams, "counterSignerCertificate");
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
				if (((Integer) get(counterParams, "verifyCounterCertificate")).intValue() == 1)
					checkValidity(cert);
				if (!counter.verify(cert.getPublicKey(), "BC"))
					return 2103;
			}
			return 0;
		} catch (Fail f) {
			return f.code;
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
			if (outputMode == 1)
				return write(outputFilePath, bytes);
			set(outputData, "binData", bytes);
			set(outputData, "dataLen", (long) bytes.length);
			set(outputData, "typeOfData", 2);
			return 0;
		} catch (Fail f) {
			return f.code;
		} catch (Exception e) {
			return 1452;
		}
	}

	/** Prints the certificate's details in place of the system viewer and returns 0. */
	public static long IEViewCertificate(String issuerDN, String serialNo, String certFilePath, String certFilePwd, String certificateString) {
		try {
			X509Certificate cert = certificateString != null ? parseCert(certificateString)
					: certFilePath != null ? pfxCert(certFilePath, certFilePwd) : storeCert(issuerDN, serialNo);
			System.out.println("Subject: " + cert.getSubjectX500Principal() + "\nIssuer: " + cert.getIssuerX500Principal()
					+ "\nSerial No: " + CertStore.serial(cert) + "\nValid from " + cert.getNotBefore() + " to " + cert.getNotAfter());
			return 0;
		} catch (Fail f) {
			return f.code;
		}
	}

	public static long IEBase64toDER(Object dataItem, String outFilePath) {
		byte[] der;
		try {
			der = Base64.decode(unarmour(new String((byte[]) get(dataItem, "binData"), StandardCharsets.ISO_8859_1)));
		} catch (Exception e) {
			return 1201;
		}
		return der.length == 0 ? 144 : write(outFilePath, der);
	}

	public static String IEDERtoBase64(Object dataItem) {
		try {
			return new String(Base64.encode(read(dataItem)), StandardCharsets.US_ASCII);
		} catch (Exception e) {
			return null;
		}
	}

	/** Fills one SignerDetails from a SignerInfo and the certificates of the SignedData. */
	private static void fillSigner(Object details, SignerInformation signer, CMSSignedData cms) throws Exception {
		X509Certificate cert = certOf(cms, signer);
		if (cert == null)
			throw new Fail(1302);
		set(details, "signerCert", b64(cert.getEncoded()));
		set(details, "signerCertSize", (long) cert.getEncoded().length);
		for (Object o : certs(cms)) {
			X509Certificate c = (X509Certificate) o;
			if (!c.equals(cert) && c.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
				set(details, "issuerCert", b64(c.getEncoded()));
				set(details, "issuerCertSize", (long) c.getEncoded().length);
			}
		}
		set(details, "subjectDN", CertStore.dn(cert.getSubjectX500Principal()));
		set(details, "issuerDN", CertStore.dn(cert.getIssuerX500Principal()));
		set(details, "serialNo", CertStore.serial(cert));
		set(details, "OCSPURL", ocspUrl(cert));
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
		call(details, "setAttrCount", long.class, (long) attrs.size());
		for (int i = 0; i < params.length; i++) {
			Attribute a = Attribute.getInstance(attrs.get(i));
			boolean isTime = CMSAttributes.signingTime.equals(a.getAttrType());
			String text = text(a.getAttrValues().getObjectAt(0), isTime);
			set(params[i], "attributeID", a.getAttrType().getId());
			set(params[i], "strData", text);
			set(params[i], "dataType", isTime ? 3L : 1L);
			set(params[i], "dataLen", (long) text.length());
			set(params[i], "authenticated", signed.get(i));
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

	/** The bytes of a DataItem: binData for type 2, the file's bytes for type 1, null when unset. */
	static byte[] read(Object dataItem) throws Exception {
		if (dataItem == null)
			return null;
		int type = ((Integer) get(dataItem, "typeOfData")).intValue();
		if (type == 2)
			return (byte[]) get(dataItem, "binData");
		if (type != 1)
			return null;
		try {
			byte[] bytes = Files.readAllBytes(new File((String) get(dataItem, "filePath")).toPath());
			if (bytes.length == 0)
				throw new Fail(201);
			return bytes;
		} catch (IOException e) {
			throw new Fail(202);
		}
	}

	/** Base64 text (with or without PEM armour) is decoded; anything else is taken as binary. */
	static byte[] decode(byte[] in) throws Fail {
		if (in == null || in.length == 0)
			throw new Fail(1001);
		String s = new String(in, StandardCharsets.ISO_8859_1);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (!(Character.isLetterOrDigit(c) && c < 128) && "+/=- \r\n\t".indexOf(c) < 0)
				return in;
		}
		return Base64.decode(unarmour(s));
	}

	private static String unarmour(String s) {
		return s.replaceAll("-----[A-Z0-9 ]+-----", "").trim();
	}

	private static boolean isAsn1(byte[] der) {
		try {
			return ASN1Object.fromByteArray(der) instanceof ASN1Sequence;
		} catch (Exception e) {
			return false;
		}
	}

	private static CMSSignedData parse(Object sigItem) throws Fail {
		try {
			return new CMSSignedData(decode(read(sigItem)));
		} catch (Fail f) {
			throw f;
		} catch (Exception e) {
			throw new Fail(1005);
		}
	}

	private static List signers(CMSSignedData cms) {
		return new ArrayList(cms.getSignerInfos().getSigners());
	}

	private static SignerInformation signer(CMSSignedData cms, int index) throws Fail {
		List signers = signers(cms);
		if (index < 0 || index >= signers.size())
			throw new Fail(1601);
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

	private static void checkValidity(X509Certificate cert) throws Fail {
		try {
			cert.checkValidity();
		} catch (CertificateExpiredException e) {
			throw new Fail(1421);
		} catch (CertificateNotYetValidException e) {
			throw new Fail(1422);
		}
	}

	static X509Certificate parseCert(String text) throws Fail {
		try {
			byte[] der = Base64.decode(unarmour(text));
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
		} catch (Exception e) {
			throw new Fail(145);
		}
	}

	/** The certificate of the first key entry of a PKCS#12 file. */
	static X509Certificate pfxCert(String path, String password) throws Fail {
		try {
			KeyStore ks = CertStore.loadFile(path, password);
			if (CertStore.keyAlias(ks) == null)
				throw new Fail(306);
			return CertStore.certificate(ks, CertStore.keyAlias(ks));
		} catch (FileNotFoundException e) {
			throw new Fail(202);
		} catch (Fail f) {
			throw f;
		} catch (Exception e) {
			throw new Fail(122);
		}
	}

	static X509Certificate storeCert(String issuerDN, String serialNo) throws Fail {
		KeyStore ks;
		try {
			ks = CertStore.load();
		} catch (Exception e) {
			throw new Fail(304);
		}
		try {
			String alias = CertStore.findAlias(ks, issuerDN, serialNo);
			if (alias == null)
				throw new Fail(121);
			return CertStore.certificate(ks, alias);
		} catch (Fail f) {
			throw f;
		} catch (Exception e) {
			throw new Fail(308);
		}
	}

	private static String b64(byte[] der) {
		return new String(Base64.encode(der), StandardCharsets.US_ASCII);
	}

	private static long write(String path, byte[] bytes) {
		File f = new File(path);
		if (f.getAbsoluteFile().getParentFile() == null || !f.getAbsoluteFile().getParentFile().isDirectory())
			return 205;
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(bytes);
			return 0;
		} catch (IOException e) {
			return 204;
		}
	}

	private static Field field(Object o, String name) throws NoSuchFieldException {
		for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	static Object get(Object o, String name) throws Exception {
		return field(o, name).get(o);
	}

	static void set(Object o, String name, Object value) throws Exception {
		field(o, name).set(o, value);
	}

	/** Calls a one-argument method by name, private ones included, as a native's callback does. */
	static Object call(Object o, String name, Class type, Object arg) throws Exception {
		Method m = o.getClass().getDeclaredMethod(name, type);
		m.setAccessible(true);
		return m.invoke(o, arg);
	}
}
