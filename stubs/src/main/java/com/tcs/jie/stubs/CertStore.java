package com.tcs.jie.stubs;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.security.auth.x500.X500Principal;

/**
 * Stands in for the operating system's certificate store that the native modules of jsign.JSign
 * and jverify.JVerify read: one PKCS#12 file whose path and password are the system properties
 * jie.store.file and jie.store.password. Also opens the PKCS#12 (PFX) files a caller names.
 * Serial numbers are given as uppercase hex and compared as numbers; DNs are given in RFC 2253 form
 * and compared after normalisation.
 */
public final class CertStore {

	public static final String FILE_PROPERTY = "jie.store.file";

	public static final String PASSWORD_PROPERTY = "jie.store.password";

	private CertStore() {
	}

	/** Opens the store named by jie.store.file with the password jie.store.password. */
	public static KeyStore load() throws Exception {
		String file = System.getProperty(FILE_PROPERTY);
		if (file == null || file.length() == 0) {
			throw new IllegalStateException("system property " + FILE_PROPERTY + " is not set");
		}
		return loadFile(file, System.getProperty(PASSWORD_PROPERTY));
	}

	/** Opens a PKCS#12 file; a null password counts as empty. */
	public static KeyStore loadFile(String path, String password) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(path);
		try {
			ks.load(in, password(password));
		} finally {
			in.close();
		}
		return ks;
	}

	public static char[] password(String password) {
		return password == null ? new char[0] : password.toCharArray();
	}

	/** The alias whose certificate has this issuer and serial number, or null. */
	public static String findAlias(KeyStore ks, String issuerDN, String serialNo) throws Exception {
		for (Enumeration e = ks.aliases(); e.hasMoreElements();) {
			String alias = (String) e.nextElement();
			X509Certificate cert = certificate(ks, alias);
			if (cert != null && sameSerial(cert, serialNo) && sameDN(dn(cert.getIssuerX500Principal()), issuerDN)) {
				return alias;
			}
		}
		return null;
	}

	/** The first alias that holds a private key, or null. */
	public static String keyAlias(KeyStore ks) throws Exception {
		for (Enumeration e = ks.aliases(); e.hasMoreElements();) {
			String alias = (String) e.nextElement();
			if (ks.isKeyEntry(alias)) {
				return alias;
			}
		}
		return null;
	}

	public static X509Certificate certificate(KeyStore ks, String alias) throws Exception {
		return (X509Certificate) ks.getCertificate(alias);
	}

	/** A DN as it is handed to the Java side. */
	public static String dn(X500Principal p) {
		return p.getName(X500Principal.RFC2253);
	}

	/** A serial number as it is handed to the Java side: uppercase hex. */
	public static String serial(X509Certificate cert) {
		return cert.getSerialNumber().toString(16).toUpperCase();
	}

	static boolean sameSerial(X509Certificate cert, String serialNo) {
		try {
			return serialNo != null && new BigInteger(serialNo.replaceAll("\\s", ""), 16).equals(cert.getSerialNumber());
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** Compares two DNs in their canonical form (CryptoAPI's S= taken as ST=). */
	public static boolean sameDN(String a, String b) {
		return a != null && b != null && normalise(a).equals(normalise(b));
	}

	private static String normalise(String dn) {
		try {
			return new X500Principal(dn.replaceAll("(^|,)\\s*S=", "$1ST=")).getName(X500Principal.CANONICAL);
		} catch (IllegalArgumentException e) {
			return dn.replaceAll("\\s", "").toLowerCase();
		}
	}

	/** The details that the view natives print in place of the system's certificate window. */
	public static String describe(X509Certificate cert) {
		return "Subject: " + dn(cert.getSubjectX500Principal()) + "\nIssuer: " + dn(cert.getIssuerX500Principal())
				+ "\nSerial No: " + serial(cert) + "\nValid from: " + cert.getNotBefore() + "\nValid to: " + cert.getNotAfter()
				+ "\nSignature algorithm: " + cert.getSigAlgName();
	}
}
