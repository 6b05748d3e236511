/*
 * Builds, once per JVM and under the class lock, the certificates, CRL and key stores the signer
 * tests read from static fields. init sets LicenseCheck's static fields by reflection and
 * registers Bouncy Castle. It generates three RSA key pairs and issues a self-signed CA and two
 * end-entity certificates. It writes the CA and its CRL to their folders and the keys to PKCS#12
 * and JKS files, then points JSign's certificate and CRL folders at them. pkcs12Signer loads a
 * store into JSign's static settings and returns an instance with the signer chosen by issuer DN
 * and hex serial.
 */
package com.tcs.jie.signer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import com.tcs.jie.license.LicenseCheck;

/**
 * Test PKI made at run time in a temporary folder: a CA, a signer certificate (class policy
 * 2.16.356.100.2.2) and a revoked one, both issued by the CA; the CA in a certificates folder, its
 * CRL in a CRL folder; a PKCS#12 file with the signer key, one with both keys (the revoked one
 * first) and a JKS with both keys. Setting it up
 * marks the licence validated (type I) the way the tests are allowed to: by reflection.
 */
final class TestPki {
	static final String PASSWORD = "p12pass", JKS_STORE_PASSWORD = "storepass", JKS_KEY_PASSWORD = "keypass";
	static final long DAY = 86400000L;

	static File dir, certsDir, crlDir, p12, p12Two, jks;
	static X509Certificate ca, signer, revoked;

	private static boolean ready;

	static synchronized void init() throws Exception {
		// Each test class calls init; the flag, read under the lock, makes later calls return at
		// once.
		if (ready)
			return;
		setLicence("status", -100);
		setLicence("licenseType", "I");
		setLicence("licenseStatus", "LN");
		setLicence("keyUsageCheckFlag", "N");
		setLicence("sessionReuseFlag", "N");
		// Needed for the "BC" provider name used in certificate and CRL generation and in the
		// tests' verify calls.
		Security.addProvider(new BouncyCastleProvider());

		dir = Files.createTempDirectory("signer-pki").toFile();
		certsDir = new File(dir, "certs");
		crlDir = new File(dir, "crls");
		certsDir.mkdir();
		crlDir.mkdir();

		KeyPair caKeys = keys(), signerKeys = keys(), revokedKeys = keys();
		// The CA signs itself; the other two are signed with the CA key under its DN.
		ca = cert("CN=Test CA, O=Example", caKeys, "CN=Test CA, O=Example", caKeys.getPrivate(), 1, true);
		signer = cert("CN=Signer, O=Example", signerKeys, "CN=Test CA, O=Example", caKeys.getPrivate(), 2, false);
		revoked = cert("CN=Revoked, O=Example", revokedKeys, "CN=Test CA, O=Example", caKeys.getPrivate(), 3, false);
		// Only the CA goes into the certificates folder; the end-entity certificates reach JSign
		// through the key stores.
		write(new File(certsDir, "ca.cer"), ca.getEncoded());

		X509V2CRLGenerator crlGen = new X509V2CRLGenerator();
		crlGen.setIssuerDN(ca.getSubjectX500Principal());
		// Valid from a day before setup to a day after, so the CRL is current while the tests run.
		crlGen.setThisUpdate(new Date(System.currentTimeMillis() - DAY));
		crlGen.setNextUpdate(new Date(System.currentTimeMillis() + DAY));
		crlGen.setSignatureAlgorithm("SHA256WithRSAEncryption");
		crlGen.addCRLEntry(revoked.getSerialNumber(), new Date(System.currentTimeMillis() - DAY), CRLReason.keyCompromise);
		X509CRL crl = crlGen.generate(caKeys.getPrivate(), "BC");
		write(new File(crlDir, "ca.crl"), crl.getEncoded());

		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setKeyEntry("signer", signerKeys.getPrivate(), PASSWORD.toCharArray(), new Certificate[] { signer, ca });
		p12 = store(ks, "signer.p12", PASSWORD);
		// The same KeyStore is reused: the signer entry is removed and added back after the
		// revoked one, so two.p12 gets the revoked entry first.
		ks.deleteEntry("signer");
		ks.setKeyEntry("revoked", revokedKeys.getPrivate(), PASSWORD.toCharArray(), new Certificate[] { revoked, ca });
		ks.setKeyEntry("signer", signerKeys.getPrivate(), PASSWORD.toCharArray(), new Certificate[] { signer, ca });
		p12Two = store(ks, "two.p12", PASSWORD);
		ks = KeyStore.getInstance("JKS");
		ks.load(null, null);
		// JKS keys use a password other than the store password, which is why jksSigner sets both.
		ks.setKeyEntry("signer", signerKeys.getPrivate(), JKS_KEY_PASSWORD.toCharArray(), new Certificate[] { signer, ca });
		ks.setKeyEntry("revoked", revokedKeys.getPrivate(), JKS_KEY_PASSWORD.toCharArray(), new Certificate[] { revoked, ca });
		jks = store(ks, "signer.jks", JKS_STORE_PASSWORD);

		JSign.setCertsFolderPath(certsDir.getPath());
		JSign.setCRLFolderPath(crlDir.getPath());
		// Set last: if a step above throws, ready stays false and the next call starts over.
		ready = true;
	}

	/** Loads the PKCS#12 file as the signer's store and returns a JSign with the signer certificate chosen. */
	static JSign pkcs12Signer() throws Exception {
		return pkcs12Signer(p12);
	}

	static JSign pkcs12Signer(File store) throws Exception {
		init();
		// Password and path go in before setStoreType, which loads the store and gives false if it
		// cannot.
		JSign.setPassword(PASSWORD);
		JSign.setStoreInputStream(store.getPath());
		if (!JSign.setStoreType("PKCS12"))
			throw new IllegalStateException("PKCS12 store not loaded");
		JSign js = new JSign();
		if (!js.setSigningCertFromStore(issuer(signer), hex(signer)))
			throw new IllegalStateException(js.getErrorMessage());
		return js;
	}

	static String issuer(X509Certificate c) {
		// The JDK's rendering, such as "CN=Test CA, O=Example".
		return c.getIssuerDN().toString();
	}

	static String hex(X509Certificate c) {
		// Lower-case hex without leading zeros: serial 2255 gives 8cf.
		return c.getSerialNumber().toString(16);
	}

	static File file(String name) {
		return new File(dir, name);
	}

	private static void setLicence(String field, Object value) throws Exception {
		Field f = LicenseCheck.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	private static KeyPair keys() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		return g.generateKeyPair();
	}

	private static X509Certificate cert(String subject, KeyPair keys, String issuer, PrivateKey issuerKey, long serial,
			boolean isCa) throws Exception {
		X509V3CertificateGenerator g = new X509V3CertificateGenerator();
		// Serials 1, 2 and 3 become 1255, 2255 and 3255, in hex 4e7, 8cf and cb7.
		g.setSerialNumber(BigInteger.valueOf(serial * 1000 + 255));
		g.setIssuerDN(new X500Principal(issuer));
		g.setSubjectDN(new X500Principal(subject));
		// Valid from one day before now to 365 days after, the window the signing-time tests step
		// outside.
		g.setNotBefore(new Date(System.currentTimeMillis() - DAY));
		g.setNotAfter(new Date(System.currentTimeMillis() + 365 * DAY));
		g.setPublicKey(keys.getPublic());
		g.setSignatureAlgorithm("SHA256WithRSAEncryption");
		// The CA gets critical basic constraints and certificate and CRL signing usage; end
		// entities get critical signature and non-repudiation usage and the non-critical policy
		// 2.16.356.100.2.2.
		if (isCa) {
			g.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(true));
			g.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
		} else {
			g.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
			g.addExtension(X509Extensions.CertificatePolicies, false,
					new DERSequence(new PolicyInformation(new DERObjectIdentifier("2.16.356.100.2.2"))));
		}
		// parsed again by the JDK, as a keystore gives it back
		return (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(g.generate(issuerKey, "BC").getEncoded()));
	}

	private static File store(KeyStore ks, String name, String password) throws Exception {
		File f = new File(dir, name);
		// try-with-resources closes the file even when store throws.
		try (FileOutputStream out = new FileOutputStream(f)) {
			ks.store(out, password.toCharArray());
		}
		return f;
	}

	private static void write(File f, byte[] data) throws Exception {
		Files.write(f.toPath(), data);
	}
}
