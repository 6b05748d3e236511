package com.tcs.jie.utils;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * Makes keys, certificates and CRLs for the tests of 001_jie at run time with BouncyCastle.
 */
public class TestPki {
	/**
	 * 86,400,000 ms. As a long, fromDays * DAY cannot overflow: 365 days is 31,536,000,000.
	 */
	static final long DAY = 24L * 3600 * 1000;
	/**
	 * A shared counter seeded from the clock gives every certificate a distinct serial, so a CRL
	 * entry hits just one of several certificates with the same subject.
	 */
	private static long serial = System.currentTimeMillis();

	public static KeyPair keys() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		return kpg.generateKeyPair();
	}

	/**
	 * A certificate for subject and key, issued by issuer (signed with issuerKey), valid from
	 * fromDays to toDays from now; a CA certificate when ca is true.
	 */
	public static X509Certificate cert(String subject, PublicKey key, String issuer, PrivateKey issuerKey,
			int fromDays, int toDays, boolean ca) throws Exception {
		X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
		gen.setSerialNumber(BigInteger.valueOf(serial++));
		gen.setSubjectDN(new X500Principal(subject));
		gen.setIssuerDN(new X500Principal(issuer));
		// A negative fromDays or toDays lies in the past.
		gen.setNotBefore(new Date(System.currentTimeMillis() + fromDays * DAY));
		gen.setNotAfter(new Date(System.currentTimeMillis() + toDays * DAY));
		gen.setPublicKey(key);
		gen.setSignatureAlgorithm("SHA256withRSA");
		// Non-CA certificates get no BasicConstraints extension at all.
		if (ca)
			gen.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(true));
		return (X509Certificate) factory().generateCertificate(new ByteArrayInputStream(gen.generate(issuerKey).getEncoded()));
	}

	/** A self-signed CA certificate valid from yesterday for ten days. */
	public static X509Certificate root(String subject, KeyPair kp) throws Exception {
		return cert(subject, kp.getPublic(), subject, kp.getPrivate(), -1, 10, true);
	}

	/** A CRL of issuer, issued daysAgo days ago, revoking the given certificates. */
	public static X509CRL crl(String issuer, PrivateKey key, int daysAgo, X509Certificate... revoked) throws Exception {
		X509V2CRLGenerator gen = new X509V2CRLGenerator();
		gen.setIssuerDN(new X500Principal(issuer));
		// The revocation date is thisUpdate; with daysAgo 3, the next update falls four days
		// ahead.
		Date thisUpdate = new Date(System.currentTimeMillis() - daysAgo * DAY);
		gen.setThisUpdate(thisUpdate);
		gen.setNextUpdate(new Date(thisUpdate.getTime() + 7 * DAY));
		gen.setSignatureAlgorithm("SHA256withRSA");
		for (X509Certificate c : revoked)
			gen.addCRLEntry(c.getSerialNumber(), thisUpdate, CRLReason.keyCompromise);
		return (X509CRL) factory().generateCRL(new ByteArrayInputStream(gen.generate(key).getEncoded()));
	}

	/** The JDK's factory, so that the tests hold the same objects as certificates read from files. */
	private static CertificateFactory factory() throws Exception {
		return CertificateFactory.getInstance("X.509");
	}
}
