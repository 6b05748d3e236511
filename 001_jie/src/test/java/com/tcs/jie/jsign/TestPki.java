/*
 * Builds a small PKI when the class is first used: a self-signed CA, three signers issued by it, a
 * PKCS#12 file for one signer and a PKCS#12 store for the other two, all in a fresh temp folder.
 * It then points the jie.store.* system properties at the store. The static block runs before any
 * helper, which matters because signer and crlFolder sign with CA_KEY and write into DIR. Key
 * pairs, day-offset certificates and CRLs come from the utils TestPki helpers, while cert here
 * makes certificates with fixed serials. clickWhenShown and find answer a Swing modal dialog from
 * a background thread.
 */
package com.tcs.jie.jsign;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTable;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import static com.tcs.jie.utils.TestPki.crl;
import static com.tcs.jie.utils.TestPki.keys;

/**
 * Test PKI made at run time in a temp folder: a CA, a signer in a PKCS#12 file, and a store
 * (PKCS#12 named by jie.store.file / jie.store.password) holding two signers and the CA certificate.
 * Also drives modal dialogs.
 */
final class TestPki {
	/**
	 * One password for the signer file, the store and each key entry in them; signer and save
	 * reuse it, so every file made here opens with it.
	 */
	static final String PWD = "secret";
	static final File DIR;
	static final X509Certificate CA;
	static final PrivateKey CA_KEY;
	static final X509Certificate FILE_SIGNER, STORE_SIGNER1, STORE_SIGNER2;
	static final File PFX, DATA;

	static {
		try {
			// The provider must be registered before the first cert call, because cert generates
			// with the provider named "BC"; without it the block throws and the class fails to
			// initialise.
			Security.addProvider(new BouncyCastleProvider());
			DIR = Files.createTempDirectory("jsign-test").toFile();
			KeyPair ca = keys();
			CA_KEY = ca.getPrivate();
			// The CA is self-signed: subject and issuer are equal, its own private key signs it,
			// and its serial is 1.
			CA = cert("CN=Test CA,O=JIE", "CN=Test CA,O=JIE", ca, ca.getPrivate(), 1, true);
			KeyPair f = keys(), s1 = keys(), s2 = keys();
			// Serials are fixed so tests can compare them; serial() renders 0x1A2B as "1a2b".
			FILE_SIGNER = cert("CN=File Signer,O=JIE", "CN=Test CA,O=JIE", f, ca.getPrivate(), 0x1A2B, false);
			STORE_SIGNER1 = cert("CN=Store Signer One,O=JIE", "CN=Test CA,O=JIE", s1, ca.getPrivate(), 0xBEEF01, false);
			STORE_SIGNER2 = cert("CN=Store Signer Two,O=JIE", "CN=Test CA,O=JIE", s2, ca.getPrivate(), 0xBEEF02, false);
			PFX = new File(DIR, "signer.p12");
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(null, null);
			// Each key entry carries the chain signer then CA, so a reader of the file also gets
			// the issuer certificate.
			ks.setKeyEntry("signer", f.getPrivate(), PWD.toCharArray(), new Certificate[] { FILE_SIGNER, CA });
			save(ks, PFX);
			ks = KeyStore.getInstance("PKCS12");
			ks.load(null, null);
			ks.setKeyEntry("one", s1.getPrivate(), PWD.toCharArray(), new Certificate[] { STORE_SIGNER1, CA });
			ks.setKeyEntry("two", s2.getPrivate(), PWD.toCharArray(), new Certificate[] { STORE_SIGNER2, CA });
			// The CA is also stored as a bare certificate entry "ca", next to the key entries
			// "one" and "two".
			ks.setCertificateEntry("ca", CA);
			File store = new File(DIR, "store.p12");
			save(ks, store);
			// Set only after the store file is written, so code reading these properties finds a
			// complete file.
			System.setProperty("jie.store.file", store.getPath());
			System.setProperty("jie.store.password", PWD);
			DATA = file("data.txt", "data to be signed".getBytes());
		} catch (Exception e) {
			// A static initializer may not throw checked exceptions, so any failure is wrapped;
			// later uses of the class then end in NoClassDefFoundError.
			throw new ExceptionInInitializerError(e);
		}
	}

	private TestPki() {
	}

	static X509Certificate cert(String subject, String issuer, KeyPair kp, PrivateKey signKey, long serial, boolean ca) throws Exception {
		X509V3CertificateGenerator g = new X509V3CertificateGenerator();
		g.setSerialNumber(BigInteger.valueOf(serial));
		g.setSubjectDN(new X500Principal(subject));
		g.setIssuerDN(new X500Principal(issuer));
		g.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
		// The product is computed in long because 86400000L is long: 31,536,000,000 ms, beyond int
		// range; validity starts one day back.
		g.setNotAfter(new Date(System.currentTimeMillis() + 365 * 86400000L));
		g.setPublicKey(kp.getPublic());
		g.setSignatureAlgorithm("SHA256WithRSAEncryption");
		g.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(ca));
		// Both extensions are critical: a CA gets cA=true with keyCertSign and cRLSign, a signer
		// cA=false with digitalSignature only.
		g.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(ca ? KeyUsage.keyCertSign | KeyUsage.cRLSign : KeyUsage.digitalSignature));
		return g.generate(signKey, "BC");
	}

	/** A signer issued by the CA, valid from fromDays to toDays from now, in the PKCS#12 file name with its chain. */
	static X509Certificate signer(String name, int fromDays, int toDays) throws Exception {
		KeyPair kp = keys();
		// Dates are day offsets from now, so fromDays -1 and toDays 5 give validity from yesterday
		// to five days ahead; the serial comes from the running counter of utils TestPki, not a
		// fixed value.
		X509Certificate c = com.tcs.jie.utils.TestPki.cert("CN=" + name + ",O=JIE", kp.getPublic(), "CN=Test CA,O=JIE", CA_KEY,
				fromDays, toDays, false);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setKeyEntry("signer", kp.getPrivate(), PWD.toCharArray(), new Certificate[] { c, CA });
		// The file is named exactly name, with no extension; a second call with the same name
		// overwrites it.
		save(ks, new File(DIR, name));
		return c;
	}

	/** The folder "crl" holding the CA's CRL (as the system's CRL store holds it) that revokes the given certificates. */
	static File crlFolder(X509Certificate... revoked) throws Exception {
		File folder = new File(DIR, "crl");
		folder.mkdir();
		// A repeat call reuses the folder and rewrites ca.crl, so only the latest revoked set is
		// held; daysAgo 1 dates the CRL from yesterday with its next update six days ahead.
		Files.write(new File(folder, "ca.crl").toPath(), crl("CN=Test CA,O=JIE", CA_KEY, 1, revoked).getEncoded());
		return folder;
	}

	static void save(KeyStore ks, File f) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		ks.store(out, PWD.toCharArray());
		out.close();
	}

	static File file(String name, byte[] content) throws Exception {
		File f = new File(DIR, name);
		Files.write(f.toPath(), content);
		return f;
	}

	static String issuer(X509Certificate c) {
		// getName() gives RFC 2253 form, such as "CN=Test CA,O=JIE" for the CA here.
		return c.getIssuerX500Principal().getName();
	}

	static String serial(X509Certificate c) {
		return c.getSerialNumber().toString(16);
	}

	/**
	 * Starts a thread that waits for the modal dialog titled title, selects row (if >= 0) of its
	 * table and clicks the button labelled button. The table's row count is left in rows[0].
	 */
	static Thread clickWhenShown(final String title, final int row, final String button, final int[] rows) {
		// The caller's thread blocks while the modal dialog is shown, so the dialog has to be
		// answered from this separate thread.
		Thread t = new Thread() {
			public void run() {
				try {
					// Up to 200 polls 50 ms apart, about ten seconds; if no matching dialog shows,
					// the thread ends with nothing clicked and rows[0] unchanged.
					for (int i = 0; i < 200; i++) {
						for (final Window w : Window.getWindows()) {
							if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle())) {
								// invokeAndWait runs the Swing work on the event dispatch thread
								// and blocks until it is done, so a join on this thread returns
								// only after the click.
								EventQueue.invokeAndWait(new Runnable() {
									public void run() {
										JTable table = (JTable) find(w, JTable.class, null);
										rows[0] = table.getRowCount();
										if (row >= 0) {
											table.setRowSelectionInterval(row, row);
										}
										((AbstractButton) find(w, AbstractButton.class, button)).doClick();
									}
								});
								// Return after the first matching dialog so the button is clicked
								// once.
								return;
							}
						}
						Thread.sleep(50);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
		return t;
	}

	static Component find(Container c, Class type, String text) {
		for (Component child : c.getComponents()) {
			// The AbstractButton cast is reached only when text is non-null and the child passed
			// isInstance, so a JTable lookup with null text never casts; the search is depth-first
			// in component order and returns the first match, or null.
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
				return child;
			}
			if (child instanceof Container) {
				Component found = find((Container) child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
