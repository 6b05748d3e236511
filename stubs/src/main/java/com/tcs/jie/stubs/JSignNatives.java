package com.tcs.jie.stubs;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Stands in for the signing natives of libjsignjni (com.tcs.jie.jsign.JSign): the C layer forwards
 * each native here under the same name. Parameter objects are read and filled by field name, and
 * JSign's callbacks are called, through reflection, as a native module does. Signatures are CMS
 * SignedData made with BouncyCastle; the certificate comes from a PKCS#12 file or from CertStore.
 * Codes are those of com.tcs.jie.common.ErrorMessages. Attributes other than signingTime are
 * written as an OCTET STRING holding the UTF-8 text.
 */
public final class JSignNatives {

	public static final String SIGNING_TIME = "1.2.840.113549.1.9.5";

	static {
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	/** A failure carrying the error code that the native returns. */
	public static class Code extends Exception {
		private static final long serialVersionUID = 1L;

		public final int code;

		public Code(int code) {
			super("error " + code);
			this.code = code;
		}
	}

	private JSignNatives() {
	}

	public static long IESign(Object sigParams, Object signatureOutput) {
		try {
			byte[] data = readData(field(sigParams, "dataItemData"));
			if (data == null) {
				return 139;
			}
			boolean attached = number(sigParams, "sigMode") != 2;
			CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
			addSigner(gen, sigParams, null);
			CMSSignedData sd = gen.generate(new CMSProcessableByteArray(data), attached, "BC");
			return output(sigParams, sd.getEncoded(), signatureOutput);
		} catch (Code c) {
			return c.code;
		} catch (Exception e) {
			e.printStackTrace();
			return 1808;
		}
	}

	public static long IECoSign(Object sigParams, Object signatureInput, Object signatureOutput) {
		try {
			CMSSignedData sd = signedData(decodeSignature(readData(signatureInput)), null);
			CMSProcessable content = sd.getSignedContent();
			boolean attached = content != null;
			if (!attached) {
				byte[] data = readData(field(sigParams, "dataItemData"));
				if (data == null) {
					return 114;
				}
				content = new CMSProcessableByteArray(data);
			}
			CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
			gen.addSigners(sd.getSignerInfos());
			addSigner(gen, sigParams, sd);
			return output(sigParams, gen.generate(content, attached, "BC").getEncoded(), signatureOutput);
		} catch (Code c) {
			return c.code;
		} catch (Exception e) {
			e.printStackTrace();
			return 1804;
		}
	}

	public static long IERawSign(Object rawSigParams, Object signatureOutput) {
		try {
			byte[] data = readData(field(rawSigParams, "dataItemData"));
			if (data == null) {
				return 139;
			}
			Object[] cred = credential(rawSigParams);
			Signature sig = Signature.getInstance(number(rawSigParams, "hashAlgId") == 1 ? "MD5withRSA" : "SHA1withRSA");
			sig.initSign((PrivateKey) cred[0]);
			sig.update(data);
			return output(rawSigParams, sig.sign(), signatureOutput);
		} catch (Code c) {
			return c.code;
		} catch (Exception e) {
			e.printStackTrace();
			return 1902;
		}
	}

	public static long IECounterSign(Object counterSigParams, Object signatureInput, int signerIndex, Object signatureOutput) {
		try {
			CMSSignedData sd = signedData(decodeSignature(readData(signatureInput)), null);
			List signers = new ArrayList(sd.getSignerInfos().getSigners());
			if (signerIndex < 0 || signerIndex >= signers.size()) {
				return 1601;
			}
			Object[] cred = credential(counterSigParams);
			CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
			gen.addSigner((PrivateKey) cred[0], (X509Certificate) cred[1], digest(counterSigParams));
			SignerInformation target = (SignerInformation) signers.get(signerIndex);
			signers.set(signerIndex, SignerInformation.addCounterSigners(target, gen.generateCounterSigners(target, "BC")));
			sd = CMSSignedData.replaceSigners(sd, new org.bouncycastle.cms.SignerInformationStore(signers));
			sd = CMSSignedData.replaceCertificatesAndCRLs(sd, certificates(sd, (List) cred[2]));
			return output(counterSigParams, sd.getEncoded(), signatureOutput);
		} catch (Code c) {
			return c.code;
		} catch (Exception e) {
			e.printStackTrace();
			return 2100;
		}
	}

	/** Prints the certificate's details in place of the system's certificate window. */
	public static long IEViewSignerCert(String issuerDN, String serialNo, String certFile, String passWd, String reserved) {
		try {
			X509Certificate cert;
			if (certFile != null) {
				KeyStore ks = openPfx(certFile, passWd);
				String alias = CertStore.keyAlias(ks);
				cert = CertStore.certificate(ks, alias != null ? alias : (String) ks.aliases().nextElement());
			} else {
				KeyStore ks = openStore();
				String alias = CertStore.findAlias(ks, issuerDN, serialNo);
				if (alias == null) {
					return 308;
				}
				cert = CertStore.certificate(ks, alias);
			}
			System.out.println(CertStore.describe(cert));
			return 0;
		} catch (Code c) {
			return c.code;
		} catch (Exception e) {
			e.printStackTrace();
			return 308;
		}
	}

	/** Lists the store's certificates that have a private key into jsign through setCertDetailsArray. */
	public static int IEListAllSignerCertsFromStore(Object jsign) {
		try {
			KeyStore ks = openStore();
			List certs = new ArrayList();
			for (Enumeration e = ks.aliases(); e.hasMoreElements();) {
				String alias = (String) e.nextElement();
				if (ks.isKeyEntry(alias)) {
					certs.add(CertStore.certificate(ks, alias));
				}
			}
			Method m = jsign.getClass().getDeclaredMethod("setCertDetailsArray", int.class);
			m.setAccessible(true);
			Object[] details = (Object[]) m.invoke(jsign, certs.size());
			for (int i = 0; i < details.length; i++) {
				fillDetails((X509Certificate) certs.get(i), details[i]);
			}
			return 0;
		} catch (Code c) {
			return c.code;
		} catch (Exception e) {
			e.printStackTrace();
			return 304;
		}
	}

	public static long IEGetCertificateDetailsFromFile(String certFile, String certPwd, long detailLevel, Object certDetails) {
		try {
			KeyStore ks = openPfx(certFile, certPwd);
			String alias = CertStore.keyAlias(ks);
			if (alias == null) {
				return 1806;
			}
			fillDetails(CertStore.certificate(ks, alias), certDetails);
			return 0;
		} catch (Code c) {
			return c.code;
		} catch (Exception e) {
			e.printStackTrace();
			return 306;
		}
	}

	public static long IEGetCertificateDetailsFromStore(String issuerDN, String serialNo, long detailLevel, Object certDetails) {
		try {
			KeyStore ks = openStore();
			String alias = CertStore.findAlias(ks, issuerDN, serialNo);
			if (alias == null) {
				return 308;
			}
			fillDetails(CertStore.certificate(ks, alias), certDetails);
			return 0;
		} catch (Code c) {
			return c.code;
		} catch (Exception e) {
			e.printStackTrace();
			return 308;
		}
	}

	/** Decodes the Base64 text in dataItem (PEM armour and line breaks allowed) into outFilePath. */
	public static long IEBase64toDER(Object dataItem, String outFilePath) {
		try {
			byte[] der;
			try {
				der = base64(new String(readData(dataItem), StandardCharsets.ISO_8859_1));
			} catch (IllegalArgumentException e) {
				return 144;
			}
			write(outFilePath, der);
			return 0;
		} catch (Code c) {
			return c.code;
		} catch (Exception e) {
			e.printStackTrace();
			return 1201;
		}
	}

	/** The Base64 text of the file in dataItem, or null. */
	public static String IEDERtoBase64(Object dataItem) {
		try {
			return Base64.getEncoder().encodeToString(readData(dataItem));
		} catch (Exception e) {
			return null;
		}
	}

	// ---- helpers, also usable by JVerifyNatives ----

	/** A field of a parameter object, of any access, looked up through its class hierarchy. */
	public static Object field(Object o, String name) throws Exception {
		return declared(o.getClass(), name).get(o);
	}

	public static void setField(Object o, String name, Object value) throws Exception {
		declared(o.getClass(), name).set(o, value);
	}

	private static Field declared(Class c, String name) throws NoSuchFieldException {
		for (; c != null; c = c.getSuperclass()) {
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

	public static long number(Object o, String name) throws Exception {
		return ((Number) field(o, name)).longValue();
	}

	/**
	 * The bytes a DataItem describes: binData for typeOfData 2, the file filePath for 1, null for
	 * any other type.
	 */
	public static byte[] readData(Object dataItem) throws Exception {
		if (dataItem == null) {
			return null;
		}
		long type = number(dataItem, "typeOfData");
		if (type == 2) {
			return (byte[]) field(dataItem, "binData");
		}
		if (type != 1) {
			return null;
		}
		String path = (String) field(dataItem, "filePath");
		if (path == null || !new File(path).isFile()) {
			throw new Code(202);
		}
		byte[] b;
		try {
			b = Files.readAllBytes(new File(path).toPath());
		} catch (IOException e) {
			throw new Code(203);
		}
		if (b.length == 0) {
			throw new Code(201);
		}
		return b;
	}

	/** A signature given as DER or as Base64 text (with or without PEM armour); 1001 or 2501 otherwise. */
	public static byte[] decodeSignature(byte[] sig) throws Code {
		if (sig == null || sig.length == 0) {
			throw new Code(1001);
		}
		if (isAsn1(sig)) {
			return sig;
		}
		try {
			return base64(new String(sig, StandardCharsets.ISO_8859_1));
		} catch (IllegalArgumentException e) {
			throw new Code(2501);
		}
	}

	/** Whether the bytes are exactly one ASN.1 SEQUENCE. */
	static boolean isAsn1(byte[] der) {
		try {
			ASN1Object o = ASN1Object.fromByteArray(der);
			return o instanceof ASN1Sequence && o.getEncoded().length == der.length;
		} catch (Exception e) {
			return false;
		}
	}

	/** Parses a SignedData; detached content may be given. 1005 if it is not one. */
	public static CMSSignedData signedData(byte[] der, byte[] content) throws Code {
		try {
			return content == null ? new CMSSignedData(der) : new CMSSignedData(new CMSProcessableByteArray(content), der);
		} catch (Exception e) {
			throw new Code(1005);
		}
	}

	public static byte[] base64(String text) {
		return Base64.getDecoder().decode(text.replaceAll("-----[^-]*-----", "").replaceAll("\\s", ""));
	}

	/** Writes a file; 208 without a path, 205 when its folder is missing, 204 when writing fails. */
	public static void write(String path, byte[] b) throws Code {
		if (path == null || path.length() == 0) {
			throw new Code(208);
		}
		File parent = new File(path).getAbsoluteFile().getParentFile();
		if (parent == null || !parent.isDirectory()) {
			throw new Code(205);
		}
		try {
			Files.write(new File(path).toPath(), b);
		} catch (IOException e) {
			throw new Code(204);
		}
	}

	public static KeyStore openStore() throws Code {
		try {
			return CertStore.load();
		} catch (Exception e) {
			throw new Code(304);
		}
	}

	/** Opens a PFX file: 305 when it is missing, 122 for a wrong password, 306 when it is no PFX. */
	public static KeyStore openPfx(String path, String password) throws Code {
		if (path == null || !new File(path).isFile()) {
			throw new Code(305);
		}
		try {
			return CertStore.loadFile(path, password);
		} catch (IOException e) {
			throw new Code(e.getCause() instanceof UnrecoverableKeyException ? 122 : 306);
		} catch (Exception e) {
			throw new Code(306);
		}
	}

	/** Fills a CertDetails (subject, issuer, serial, expiry in epoch seconds, type 1) through its setters. */
	private static void fillDetails(X509Certificate cert, Object cd) throws Exception {
		Class c = cd.getClass();
		c.getMethod("setSubjectDN", String.class).invoke(cd, CertStore.dn(cert.getSubjectX500Principal()));
		c.getMethod("setIssuerDN", String.class).invoke(cd, CertStore.dn(cert.getIssuerX500Principal()));
		c.getMethod("setSerialNo", String.class).invoke(cd, CertStore.serial(cert));
		c.getMethod("setExpiryDate", long.class).invoke(cd, cert.getNotAfter().getTime() / 1000);
		c.getMethod("setTypeOfCertificate", int.class).invoke(cd, 1);
	}

	/**
	 * The signing key, certificate and chain (as a List) that the CertParams of params names; the
	 * certificate is checked first when params ask for validateCertBeforeSigning.
	 */
	private static Object[] credential(Object params) throws Exception {
		Object certParams = field(params, "cert");
		KeyStore ks;
		String alias;
		char[] password;
		if (number(certParams, "certDestination") == 1) {
			String pwd = (String) field(certParams, "certFilePwd");
			ks = openPfx((String) field(certParams, "certFilePath"), pwd);
			alias = CertStore.keyAlias(ks);
			password = CertStore.password(pwd);
		} else {
			ks = openStore();
			alias = CertStore.findAlias(ks, (String) field(certParams, "issuerDN"), (String) field(certParams, "serialNo"));
			if (alias == null) {
				throw new Code(308);
			}
			password = CertStore.password(System.getProperty(CertStore.PASSWORD_PROPERTY));
		}
		if (alias == null || !ks.isKeyEntry(alias)) {
			throw new Code(1806);
		}
		List chain = new ArrayList();
		Certificate[] certs = ks.getCertificateChain(alias);
		for (int i = 0; certs != null && i < certs.length; i++) {
			chain.add(certs[i]);
		}
		X509Certificate cert = CertStore.certificate(ks, alias);
		if (Boolean.TRUE.equals(field(params, "validateCertBeforeSigning"))) {
			CertCheck.check(cert, chain, number(params, "revCheckLevel"), number(params, "revCheckMode"));
		}
		return new Object[] { ks.getKey(alias, password), cert, chain };
	}

	private static String digest(Object params) throws Exception {
		long id = number(params, "hashAlgId");
		if (id != 0 && id != 1) {
			throw new Code(107);
		}
		return id == 1 ? CMSSignedDataGenerator.DIGEST_MD5 : CMSSignedDataGenerator.DIGEST_SHA1;
	}

	/** Adds the signer of sigParams, with its attributes and certificates, to gen (merging those of sd). */
	private static void addSigner(CMSSignedDataGenerator gen, Object sigParams, CMSSignedData sd) throws Exception {
		if (number(sigParams, "sigAlgId") != 1) {
			throw new Code(108);
		}
		Object[] cred = credential(sigParams);
		ASN1EncodableVector signed = new ASN1EncodableVector();
		ASN1EncodableVector unsigned = new ASN1EncodableVector();
		List attrs = (List) field(sigParams, "attribute");
		for (int i = 0; attrs != null && i < attrs.size(); i++) {
			Object a = attrs.get(i);
			String oid = (String) field(a, "attributeID");
			String text = (String) field(a, "strData");
			if (oid == null || text == null) {
				throw new Code(1802);
			}
			ASN1Encodable value;
			if (SIGNING_TIME.equals(oid)) {
				try {
					value = new Time(new Date(Long.parseLong(text.trim()) * 1000));
				} catch (NumberFormatException e) {
					throw new Code(1801);
				}
			} else {
				value = new DEROctetString(text.getBytes(StandardCharsets.UTF_8));
			}
			Attribute attr = new Attribute(new DERObjectIdentifier(oid), new DERSet(value));
			if (Boolean.TRUE.equals(field(a, "authenticated"))) {
				signed.add(attr);
			} else {
				unsigned.add(attr);
			}
		}
		gen.addSigner((PrivateKey) cred[0], (X509Certificate) cred[1], digest(sigParams), new AttributeTable(signed),
				unsigned.size() == 0 ? null : new AttributeTable(unsigned));
		gen.addCertificatesAndCRLs(certificates(sd, (List) cred[2]));
	}

	/** The certificates of sd (if any) together with chain, without repeats. */
	private static java.security.cert.CertStore certificates(CMSSignedData sd, List chain) throws Exception {
		List all = new ArrayList();
		if (sd != null) {
			all.addAll(sd.getCertificatesAndCRLs("Collection", "BC").getCertificates(null));
		}
		for (int i = 0; i < chain.size(); i++) {
			if (!all.contains(chain.get(i))) {
				all.add(chain.get(i));
			}
		}
		return java.security.cert.CertStore.getInstance("Collection", new CollectionCertStoreParameters(all), "BC");
	}

	/**
	 * Hands a result back as sigFormat says (1 Base64 text, 2 DER) and sigDest says (1 the file
	 * outputFilePath, 2 the output DataItem's binData).
	 */
	private static long output(Object params, byte[] der, Object out) throws Exception {
		long format = number(params, "sigFormat");
		if (format != 1 && format != 2) {
			return 113;
		}
		byte[] result = format == 1 ? Base64.getEncoder().encode(der) : der;
		long dest = number(params, "sigDest");
		if (dest == 1) {
			write((String) field(params, "outputFilePath"), result);
		} else if (dest == 2) {
			setField(out, "binData", result);
			setField(out, "dataLen", Long.valueOf(result.length));
			setField(out, "typeOfData", Integer.valueOf(2));
		} else {
			return 110;
		}
		return 0;
	}
}
