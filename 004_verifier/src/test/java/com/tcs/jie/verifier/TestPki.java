/*
 * Builds a small RSA PKI and CMS signatures for the verifier tests, once per JVM. setUp registers
 * Bouncy Castle and writes the licence fields. It then creates a temporary folder with certs and
 * crls subfolders and issues four certificates through cert(): the CA is self-signed and the rest
 * are signed by the CA key. It stores the CA certificate and a CRL revoking the revoked signer.
 * The sign methods read the static keys and certificates that setUp fills, so they must run after
 * it, and file() resolves names inside the same temporary folder.
 */
package com.tcs.jie.verifier;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SimpleAttributeTableGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * Test PKI made at run time: a CA, a good signer (with a certificate policy), an expired and a
 * revoked signer (with another policy), the CA in a certificates folder and its CRL in a CRL
 * folder. It also sets the licence state of LicenseCheck by reflection, as the tests must before
 * touching JVerify.
 */
final class TestPki {
	/**
	 * Milliseconds in a day. The 24L makes the product long, so multiples such as 3650 * DAY do
	 * not overflow int.
	 */
	static final long DAY = 24L * 3600 * 1000;
	/**
	 * Policy OID of every end-entity certificate except the one with serial 4, which gets
	 * REVOKED_POLICY instead.
	 */
	static final String POLICY = "2.16.356.100.2.2";
	static final String REVOKED_POLICY = "2.16.356.100.2.3";
	/**
	 * Filled by setUp; a non-null dir also marks that setUp has already run.
	 */
	static File dir, certsDir, crlDir;
	static KeyPair caKeys, goodKeys, expiredKeys, revokedKeys;
	static X509Certificate ca, good, expired, revoked;

	static synchronized void setUp() throws Exception {
		// Later calls return at once, so every caller shares the first call's keys and
		// certificates. synchronized keeps concurrent callers from building two sets.
		if (dir != null)
			return;
		// Must come before the certificate and CRL generation below, which ask for the "BC"
		// provider by name.
		Security.addProvider(new BouncyCastleProvider());
		setLicence("status", -100);
		setLicence("licenseType", "I");
		dir = Files.createTempDirectory("verifier").toFile();
		certsDir = new File(dir, "certs");
		crlDir = new File(dir, "crls");
		certsDir.mkdir();
		crlDir.mkdir();
		// One reference time for every validity window: the CA runs from a day ago for 3650 days,
		// and the good and revoked signers from a day ago to 365 days ahead. The expired signer
		// runs from 730 to 365 days ago, so it is already past its notAfter.
		long now = System.currentTimeMillis();
		caKeys = keys();
		// Self-issued: subject and issuer names are equal and it is signed with its own key, so a
		// chain walk stops here as the root.
		ca = cert("CN=Test CA,O=Test", caKeys, "CN=Test CA,O=Test", caKeys, 1, now - DAY, now + 3650 * DAY, true);
		goodKeys = keys();
		good = cert("CN=Good Signer,O=Test,E=good@example.com", goodKeys, "CN=Test CA,O=Test", caKeys, 2, now - DAY, now + 365 * DAY, false);
		expiredKeys = keys();
		expired = cert("CN=Expired Signer,O=Test", expiredKeys, "CN=Test CA,O=Test", caKeys, 3, now - 730 * DAY, now - 365 * DAY, false);
		revokedKeys = keys();
		// Serial 4 makes cert() give this certificate REVOKED_POLICY, and the CRL below lists it
		// by that same serial.
		revoked = cert("CN=Revoked Signer,O=Test", revokedKeys, "CN=Test CA,O=Test", caKeys, 4, now - DAY, now + 365 * DAY, false);
		// Only the CA certificate is written to disk; the signer certificates are not saved here.
		write(new File(certsDir, "ca.cer"), ca.getEncoded());
		writeCrl(new File(crlDir, "ca.crl"), "CN=Test CA,O=Test", caKeys, revoked);
	}

	/** A CRL of the CA named issuer that revokes the given certificate. */
	static void writeCrl(File f, String issuer, KeyPair issuerKeys, X509Certificate revokedCert) throws Exception {
		long now = System.currentTimeMillis();
		X509V2CRLGenerator crlGen = new X509V2CRLGenerator();
		crlGen.setIssuerDN(new X509Name(issuer));
		// Valid from an hour ago to a day ahead, so a CRL written now counts as current for about
		// one day.
		crlGen.setThisUpdate(new Date(now - 3600 * 1000));
		crlGen.setNextUpdate(new Date(now + DAY));
		crlGen.setSignatureAlgorithm("SHA256WithRSAEncryption");
		// Revocation dated an hour ago with reason code 1, keyCompromise in X.509. The entry names
		// the certificate by its serial number.
		crlGen.addCRLEntry(revokedCert.getSerialNumber(), new Date(now - 3600 * 1000), 1);
		// Signed with the issuer's private key, so it verifies only against that issuer's public
		// key.
		X509CRL crl = crlGen.generate(issuerKeys.getPrivate(), "BC");
		write(f, crl.getEncoded());
	}

	static void setLicence(String field, Object value) throws Exception {
		// Reads a declared field, so a wrong name throws NoSuchFieldException out of setUp. The
		// field is static, hence set(null, ...); a primitive field receives the boxed value
		// unboxed.
		Field f = com.tcs.jie.license.LicenseCheck.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	static KeyPair keys() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		// 1024-bit RSA from the first installed provider that offers it.
		kpg.initialize(1024);
		return kpg.generateKeyPair();
	}

	static X509Certificate cert(String subject, KeyPair subjectKeys, String issuer, KeyPair issuerKeys, long serial,
			long from, long to, boolean isCa) throws Exception {
		X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
		gen.setSerialNumber(BigInteger.valueOf(serial));
		gen.setIssuerDN(new X509Name(issuer));
		gen.setSubjectDN(new X509Name(subject));
		gen.setNotBefore(new Date(from));
		gen.setNotAfter(new Date(to));
		gen.setPublicKey(subjectKeys.getPublic());
		gen.setSignatureAlgorithm("SHA256WithRSAEncryption");
		// The CA gets a critical basic constraints extension with cA true. Every other certificate
		// gets a non-critical policy extension and a critical key usage instead.
		if (isCa)
			gen.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(true));
		else {
			gen.addExtension(X509Extensions.CertificatePolicies, false,
					new DERSequence(new PolicyInformation(new DERObjectIdentifier(serial == 4 ? REVOKED_POLICY : POLICY))));
			// digitalSignature is bit 0 of key usage, the bit CertCheck requires; nonRepudiation
			// is bit 1.
			gen.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
		}
		return gen.generate(issuerKeys.getPrivate(), "BC");
	}

	/** CMS signature with signing time, document name and comments, as the verifier reads them. */
	static byte[] sign(byte[] data, boolean attached, X509Certificate cert, KeyPair keys, Date signingTime) throws Exception {
		// Keyed by attribute OID, so a second put for the same OID replaces the first.
		Hashtable attrs = new Hashtable();
		attrs.put(CMSAttributes.signingTime, new Attribute(CMSAttributes.signingTime, new DERSet(new Time(signingTime))));
		putOctets(attrs, "1.3.6.1.4.1.311.88.2.1", "contract.txt");
		putOctets(attrs, "1.3.6.1.4.1.311.88.2.2", "approved");
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addSigner(keys.getPrivate(), cert, CMSSignedDataGenerator.DIGEST_SHA256, new AttributeTable(attrs), null);
		// Embeds the signer certificate in the SignedData so the verifier can find it there.
		gen.addCertificatesAndCRLs(CertStore.getInstance("Collection",
				new CollectionCertStoreParameters(Arrays.asList(cert)), "BC"));
		// attached decides whether data is encapsulated in the SignedData or left out as a
		// detached signature.
		return gen.generate(new CMSProcessableByteArray(data), attached, "BC").getEncoded();
	}

	/** Attached CMS signature by the good and the revoked signer, whose policies differ. */
	static byte[] signByTwo(byte[] data) throws Exception {
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		// Two SignerInfos over the same content, in this order, with both certificates embedded
		// below.
		gen.addSigner(goodKeys.getPrivate(), good, CMSSignedDataGenerator.DIGEST_SHA256);
		gen.addSigner(revokedKeys.getPrivate(), revoked, CMSSignedDataGenerator.DIGEST_SHA256);
		gen.addCertificatesAndCRLs(CertStore.getInstance("Collection",
				new CollectionCertStoreParameters(Arrays.asList(good, revoked)), "BC"));
		return gen.generate(new CMSProcessableByteArray(data), true, "BC").getEncoded();
	}

	/** Attached CMS signature by the good signer with no signed attributes, with or without its certificate and a time stamp. */
	static byte[] signWithoutSignedAttributes(byte[] data, boolean withCert, boolean withTimeStamp) throws Exception {
		Hashtable unsigned = new Hashtable();
		putOctets(unsigned, "1.2.840.113549.1.9.16.14", "time stamp");
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		// A null signed-attribute generator gives a SignerInfo without signed attributes. The
		// unsigned table is attached only when withTimeStamp is true.
		gen.addSigner(goodKeys.getPrivate(), good, CMSSignedDataGenerator.DIGEST_SHA256, null,
				withTimeStamp ? new SimpleAttributeTableGenerator(new AttributeTable(unsigned)) : null);
		// When withCert is false, the SignedData carries no certificate at all.
		if (withCert)
			gen.addCertificatesAndCRLs(CertStore.getInstance("Collection",
					new CollectionCertStoreParameters(Arrays.asList(good)), "BC"));
		return gen.generate(new CMSProcessableByteArray(data), true, "BC").getEncoded();
	}

	private static void putOctets(Hashtable attrs, String oid, String value) {
		DERObjectIdentifier id = new DERObjectIdentifier(oid);
		// Each attribute holds a one-element set with the string's bytes in the platform charset;
		// the strings passed here are ASCII.
		attrs.put(id, new Attribute(id, new DERSet(new DEROctetString(value.getBytes()))));
	}

	static File write(File f, byte[] bytes) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		out.write(bytes);
		out.close();
		return f;
	}

	/**
	 * Needs setUp first; while dir is still null, the name resolves against the working directory.
	 */
	static File file(String name) {
		return new File(dir, name);
	}

	private TestPki() {
	}
}
