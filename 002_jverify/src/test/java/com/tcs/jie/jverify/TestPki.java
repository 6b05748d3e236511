package com.tcs.jie.jverify;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * Test PKI made at run time with BouncyCastle in a folder: a CA, signers issued by it (each in its
 * own PKCS#12 file), and a "trust" folder with the CA certificate and its CRL, which the
 * certificates' CRL distribution point names as a file: URL.
 */
class TestPki {

	static final String PWD = "secret";
	/**
	 * Milliseconds per day as a long, so that an int day count times DAY is computed in long: 3650
	 * * DAY = 315,360,000,000, which would overflow an int.
	 */
	static final long DAY = 24L * 3600 * 1000;

	static {
		// The "BC" provider is looked up by this name in the certificate, CRL and KeyStore calls
		// and in ecKeys(); it is added only if not yet installed.
		if (Security.getProvider("BC") == null)
			Security.addProvider(new BouncyCastleProvider());
	}

	final File dir;
	final KeyPair caKeys;
	final X509Certificate ca;
	/** The serial number of the certificate issued last. */
	BigInteger last = BigInteger.ZERO;

	TestPki(File dir) throws Exception {
		this.dir = dir;
		caKeys = keys();
		// While this runs, ca is still null, so cert() makes the root self-signed with serial 1,
		// valid from 10 days ago to 3650 days ahead.
		ca = cert(new X500Principal("CN=Test CA, O=Test"), caKeys, -10, 3650, true);
	}

	/** An intermediate CA named name, issued by parent's CA, in parent's folder. */
	TestPki(TestPki parent, String name) throws Exception {
		dir = parent.dir;
		caKeys = keys();
		// The parent signs the intermediate with its own key and serial counter; this CA then
		// continues numbering from the parent's counter at that moment.
		ca = parent.cert(new X500Principal("CN=" + name + ", O=Test"), caKeys, -10, 3650, true);
		last = parent.last;
	}

	static KeyPair keys() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		return g.generateKeyPair();
	}

	static KeyPair ecKeys() throws Exception {
		// EC keys come from BC. A signer may hold such a key, while the CA still signs its
		// certificate with SHA1withRSA, since only the public key goes into the certificate.
		KeyPairGenerator g = KeyPairGenerator.getInstance("EC", "BC");
		g.initialize(256);
		return g.generateKeyPair();
	}

	/** Issues a certificate valid from fromDays to toDays (relative to now); self-signed for the root CA. */
	X509Certificate cert(X500Principal subject, KeyPair keys, int fromDays, int toDays, boolean isCa) throws Exception {
		X509V3CertificateGenerator g = new X509V3CertificateGenerator();
		// The counter is raised before use, so the first certificate of a root CA gets serial 1.
		last = last.add(BigInteger.ONE);
		g.setSerialNumber(last);
		// ca is null only while the root is being built, so the root names itself as issuer.
		g.setIssuerDN(ca == null ? subject : ca.getSubjectX500Principal());
		g.setSubjectDN(subject);
		// A negative fromDays backdates the certificate; a toDays below fromDays gives a
		// certificate that is never valid.
		g.setNotBefore(new Date(System.currentTimeMillis() + fromDays * DAY));
		g.setNotAfter(new Date(System.currentTimeMillis() + toDays * DAY));
		g.setPublicKey(keys.getPublic());
		g.setSignatureAlgorithm("SHA1withRSA");
		g.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(isCa));
		g.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(isCa ? KeyUsage.keyCertSign | KeyUsage.cRLSign
				: KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
		// The CRL is named after the issuing CA's serial, as trustFolder() writes it. For example,
		// a root with serial 1 and its issued certificates point to trust/ca1.crl, and
		// certificates from an intermediate with serial 2 point to trust/ca2.crl.
		String crl = "trust/ca" + (ca == null ? last : ca.getSerialNumber()) + ".crl";
		// This is an absolute file: URI under dir; the CRL file need not exist until trustFolder()
		// runs.
		GeneralName url = new GeneralName(GeneralName.uniformResourceIdentifier, new File(dir, crl).toURI().toString());
		g.addExtension(X509Extensions.CRLDistributionPoints, false,
				new CRLDistPoint(new DistributionPoint[] {new DistributionPoint(new DistributionPointName(new GeneralNames(url)), null, null)}));
		// The root is signed with its own key, every other certificate with the issuing CA's key.
		return g.generate(ca == null ? keys.getPrivate() : caKeys.getPrivate(), "BC");
	}

	/** A signer certificate with its key in the PKCS#12 file name.p12 (password PWD). */
	File signer(String name, int fromDays, int toDays) throws Exception {
		return signer(name, fromDays, toDays, keys());
	}

	File signer(String name, int fromDays, int toDays, KeyPair keys) throws Exception {
		X509Certificate c = cert(new X500Principal("CN=" + name + ", O=Test"), keys, fromDays, toDays, false);
		KeyStore ks = KeyStore.getInstance("PKCS12", "BC");
		// An empty store must be loaded before entries can be set.
		ks.load(null, null);
		// The stored chain holds the signer and the issuing CA only, not any CA above it.
		ks.setKeyEntry(name, keys.getPrivate(), PWD.toCharArray(), new Certificate[] {c, ca});
		File f = new File(dir, name + ".p12");
		try (FileOutputStream out = new FileOutputStream(f)) {
			ks.store(out, PWD.toCharArray());
		}
		return f;
	}

	/** The folder "trust" holding the CA certificate and its CRL (ca<serial>.cer, .crl), the CRL revoking the given serial numbers. */
	File trustFolder(BigInteger... revoked) throws Exception {
		X509V2CRLGenerator g = new X509V2CRLGenerator();
		g.setIssuerDN(ca.getSubjectX500Principal());
		// thisUpdate and the revocation dates lie a day in the past, so the CRL is already
		// current; with no serials the CRL has no entries.
		g.setThisUpdate(new Date(System.currentTimeMillis() - DAY));
		g.setNextUpdate(new Date(System.currentTimeMillis() + 30 * DAY));
		g.setSignatureAlgorithm("SHA1withRSA");
		for (BigInteger s : revoked)
			g.addCRLEntry(s, new Date(System.currentTimeMillis() - DAY), CRLReason.keyCompromise);
		X509CRL crl = g.generate(caKeys.getPrivate(), "BC");
		File trust = new File(dir, "trust");
		// All TestPki objects sharing dir write into this one folder; their files differ by CA
		// serial.
		trust.mkdirs();
		write(new File(trust, "ca" + ca.getSerialNumber() + ".cer"), ca.getEncoded());
		write(new File(trust, "ca" + ca.getSerialNumber() + ".crl"), crl.getEncoded());
		return trust;
	}

	static void write(File f, byte[] bytes) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(bytes);
		}
	}
}
