/*
 * Signs DATA with JSign, using PKCS#12 signer files from a TestPki in a class-wide temp folder,
 * then checks JVerify's verification, detail lookups, conversions and error codes on the results.
 * Three signers are made once: good, expired (valid from 400 to 30 days ago) and revoked. trust is
 * the folder that init loads for certificate checks. Each error code is read right after the false
 * or -1 result of the call that set it.
 */
package com.tcs.jie.jverify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.interfaces.RSAPublicKey;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.util.encoders.Base64;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.tcs.jie.jsign.JSign;

/**
 * The jobs of jverify.JVerify, run on the stand-in native library over signatures made here by
 * jsign.JSign with certificates of a TestPki.
 */
public class JVerifyTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static final byte[] DATA = "Data to be signed".getBytes();
	static TestPki pki;
	static File good, expired, revoked, trust;

	@BeforeClass
	public static void makePki() throws Exception {
		pki = new TestPki(tmp.getRoot());
		good = pki.signer("Good Signer", -1, 365);
		expired = pki.signer("Expired Signer", -400, -30);
		revoked = pki.signer("Revoked Signer", -1, 365);
		// trust is made from pki.last right after the revoked signer, and the tests below expect
		// revoked to be refused with this folder loaded.
		trust = pki.trustFolder(pki.last);
		// The store holds only the good signer.
		System.setProperty("jie.store.file", good.getPath());
		System.setProperty("jie.store.password", TestPki.PWD);
	}

	/** A JSign with the signer's PKCS#12 file and DATA set. */
	private static JSign signer(File p12, boolean detached) {
		JSign js = new JSign();
		// Each setter returns true on success; asserting it makes a setup failure show here rather
		// than later at sign.
		assertTrue(js.setSigningCertFromFile(p12.getPath(), TestPki.PWD));
		assertTrue(js.updateData(DATA));
		assertTrue(js.setDetached(detached));
		return js;
	}

	private static String sign(File p12, boolean detached) {
		String sig = signer(p12, detached).sign();
		assertNotNull(sig);
		return sig;
	}

	private static JVerify load(String sig) {
		JVerify jv = new JVerify();
		assertTrue(jv.updateSignature(sig.getBytes()));
		return jv;
	}

	private static X509Certificate cert(String base64) throws Exception {
		// Signer and issuer certificates come back as Base64 text of DER.
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(Base64.decode(base64)));
	}

	private static byte[] changed(byte[] bytes, byte[] part) {
		byte[] copy = bytes.clone();
		// Flips the lowest bit of the first byte of the first match, so changed(DATA, DATA) turns
		// "Data…" into "Eata…" ('D' 0x44 to 'E' 0x45); a missing part throws AssertionError.
		for (int i = 0; i + part.length <= copy.length; i++) {
			if (new String(copy, i, part.length).equals(new String(part))) {
				copy[i] ^= 1;
				return copy;
			}
		}
		throw new AssertionError("part not found");
	}

	@Test
	public void verifiesAttachedSignatureAndFindsChangedContent() {
		String sig = sign(good, false);
		JVerify jv = load(sig);
		assertTrue(jv.verifySignature(0));

		// The attached signature holds DATA verbatim in its DER, so the flipped bit keeps the
		// structure readable but breaks the digest check.
		assertTrue(jv.updateSignature(changed(Base64.decode(sig), DATA)));
		assertFalse(jv.verifySignature(0));
		assertEquals(1701, jv.getErrorCode());
	}

	@Test
	public void verifiesDetachedSignatureFileOverDataFile() throws Exception {
		File data = new File(tmp.getRoot(), "data.txt");
		TestPki.write(data, DATA);
		File sigFile = new File(tmp.getRoot(), "detached.p7s");
		JSign js = signer(good, true);
		assertTrue(js.updateDataFile(data.getPath()));
		assertTrue(js.signToFile(sigFile.getPath()));

		JVerify jv = new JVerify();
		assertTrue(jv.updateSignatureFile(sigFile.getPath()));
		// A detached signature carries no content, so verifying before any data is given fails;
		// after updateDataFile the same object verifies.
		assertFalse(jv.verifySignature(0));
		assertEquals(114, jv.getErrorCode());
		assertTrue(jv.updateDataFile(data.getPath()));
		assertTrue(jv.verifySignature(0));

		// updateData replaces the data file given before, so the flipped copy fails with the same
		// 1701 as a changed attached signature.
		assertTrue(jv.updateData(changed(DATA, DATA)));
		assertFalse(jv.verifySignature(0));
		assertEquals(1701, jv.getErrorCode());
	}

	@Test
	public void readsSignerDetailsAndAttributes() throws Exception {
		JSign js = signer(good, false);
		// A fixed instant, so the signed time must come back to the exact millisecond.
		Date when = new Date(1700000000000L);
		assertTrue(js.setComments("Approved"));
		assertTrue(js.setDocumentName("report.txt"));
		assertTrue(js.setSigningTime(when));
		assertTrue(js.setTimeStamp("Time stamp response"));
		JVerify jv = load(js.sign());

		assertEquals(1, jv.getSignerCount());
		X509Certificate cert = cert(jv.getSignerCertificate(0));
		// Detail types: 1 subject, 2 issuer, 3 serial in hex, 4 expiry in the default date format
		// of the running locale.
		assertEquals("CN=Good Signer,O=Test", jv.getSignerDetails(0, 1));
		assertEquals("CN=Test CA,O=Test", jv.getSignerDetails(0, 2));
		assertEquals(cert.getSerialNumber(), new BigInteger(jv.getSignerDetails(0, 3), 16));
		assertEquals(DateFormat.getDateInstance().format(cert.getNotAfter()), jv.getSignerDetails(0, 4));
		assertEquals(pki.ca, cert(jv.getIssuerCertificate(0)));
		assertEquals("Approved", jv.getSignerComments(0));
		assertEquals("report.txt", jv.getSignedDocumentName());
		assertEquals(when, new Date(jv.getSignedTime(0)));
		assertEquals("Time stamp response", jv.getTimeStamp(0));

		// Index 1 is past the only signer, so the result is null with 1601.
		assertNull(jv.getSignerComments(1));
		assertEquals(1601, jv.getErrorCode());
	}

	@Test
	public void verifiesSignerCertificatesAgainstCaAndCrlFolder() {
		JVerify jv = new JVerify();
		// init returns 0 when the trust folder loads; revocation level 2 is set before any
		// signature is loaded.
		assertEquals(0, jv.init(trust.getPath(), true));
		assertTrue(jv.setRevocationCheck(2));

		JSign js = signer(good, false);
		assertTrue(js.setSigningTime(new Date()));
		assertTrue(jv.updateSignature(js.sign().getBytes()));
		for (int type = 1; type <= 4; type++)
			assertEquals("type " + type, 0, jv.verifySignerCert(0, type));

		assertTrue(jv.updateSignature(sign(expired, false).getBytes()));
		// The expired signer fails at type 1 with 1421; the revoked one at type 3 with 1433.
		assertEquals(-1, jv.verifySignerCert(0, 1));
		assertEquals(1421, jv.getErrorCode());

		assertTrue(jv.updateSignature(sign(revoked, false).getBytes()));
		assertEquals(-1, jv.verifySignerCert(0, 3));
		assertEquals(1433, jv.getErrorCode());
	}

	@Test
	public void findsRevokedIntermediateCaOfChain() throws Exception {
		TestPki root = new TestPki(tmp.newFolder());
		TestPki sub = new TestPki(root, "Sub CA");
		File subSigner = sub.signer("Sub Signer", -1, 365);
		sub.trustFolder();
		// A second PKI with a sub CA under its root; the sub CA's serial is handed to the root's
		// trust folder, and the signer is issued by the sub CA.
		File folder = root.trustFolder(sub.ca.getSerialNumber());

		JVerify jv = new JVerify();
		assertEquals(0, jv.init(folder.getPath(), true));
		// Level 3 here, where the good-signer test used 2; the same 1433 as for a revoked signer
		// is expected.
		assertTrue(jv.setRevocationCheck(3));
		assertTrue(jv.updateSignature(sign(subSigner, false).getBytes()));
		assertEquals(-1, jv.verifySignerCert(0, 3));
		assertEquals(1433, jv.getErrorCode());
	}

	@Test
	public void buildsChainOverMixedKeyAlgorithms() throws Exception {
		// an EC signer certificate issued by the RSA CA
		KeyPair keys = TestPki.ecKeys();
		// An EC key certified by the RSA CA, so the certificate's signature and the data signature
		// use different key types.
		X509Certificate ec = pki.cert(new X500Principal("CN=EC Signer, O=Test"), keys, -1, 365, false);
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addSigner(keys.getPrivate(), ec, CMSSignedDataGenerator.DIGEST_SHA1);
		// Only the EC certificate goes into the CMS; the CA has to come from the trust folder for
		// type 2 to pass.
		gen.addCertificatesAndCRLs(CertStore.getInstance("Collection", new CollectionCertStoreParameters(Arrays.asList(ec)), "BC"));
		JVerify jv = new JVerify();
		assertEquals(0, jv.init(trust.getPath(), true));
		assertTrue(jv.updateSignature(gen.generate(new CMSProcessableByteArray(DATA), true, "BC").getEncoded()));
		assertEquals(0, jv.verifySignerCert(0, 2));

		// an EC key among the candidates ahead of the RSA issuer
		X509Certificate rsa = pki.cert(new X500Principal("CN=RSA Signer, O=Test"), TestPki.keys(), -1, 365, false);
		// The candidates list the EC certificate before the CA; the expected path skips it and
		// ends at pki.ca.
		assertArrayEquals(new X509Certificate[] {rsa, pki.ca}, X509CertificateChainBuilder.buildPath(rsa, null, new Certificate[] {ec, pki.ca}));
	}

	@Test
	public void verifiesRawSignature() throws Exception {
		String raw = signer(good, false).rawSign();
		assertNotNull(raw);
		JVerify jv = load(raw);
		assertTrue(jv.updateData(DATA));
		assertTrue(jv.setCertificateFromFile(good.getPath(), TestPki.PWD));
		assertTrue(jv.verifyRawSignature());

		assertTrue(jv.updateData(changed(DATA, DATA)));
		assertFalse(jv.verifyRawSignature());
		// The same raw signature over flipped data fails with 2002.
		assertEquals(2002, jv.getErrorCode());

		// Base64 that begins with "0" (0x30, a DER SEQUENCE's first byte) is still read as Base64. Such
		// a signature begins with a byte 0xD0-0xD3, so it needs a key whose modulus begins above that.
		KeyPair keys;
		do
			keys = TestPki.keys();
		while (((RSAPublicKey) keys.getPublic()).getModulus().shiftRight(1016).intValue() < 0xD4);
		File p12 = pki.signer("Raw Signer", -1, 365, keys);
		JSign js = signer(p12, false);
		byte[] data;
		int i = 0;
		// Signs "Data 0", "Data 1" and so on, each giving different signature bytes, until one
		// Base64 text starts with "0".
		do {
			data = ("Data " + i++).getBytes();
			assertTrue(js.updateData(data));
			raw = js.rawSign();
		} while (!raw.startsWith("0"));
		jv = load(raw);
		assertTrue(jv.updateData(data));
		assertTrue(jv.setCertificateFromFile(p12.getPath(), TestPki.PWD));
		assertTrue(jv.verifyRawSignature());
	}

	@Test
	public void validateCertificateRefusesRevokedRawSigner() {
		JVerify jv = load(signer(revoked, false).rawSign());
		assertTrue(jv.updateData(DATA));
		assertTrue(jv.setCertificateFromFile(revoked.getPath(), TestPki.PWD));
		assertTrue(jv.verifyRawSignature());
		// Up to here the revoked signer's raw signature verifies, as no revocation check is set.
		jv.validateCertificate(1);
		assertTrue(jv.setRevocationCheck(2));
		assertTrue(jv.setRevocationCheckOnline(true));
		// With a validation level, revocation level 2 and online checking set, verifyRawSignature
		// also judges the signer certificate and fails with 1433.
		assertFalse(jv.verifyRawSignature());
		assertEquals(1433, jv.getErrorCode());
	}

	@Test
	public void verifiesCounterSignature() {
		String sig = sign(good, false);
		JSign js = signer(revoked, false);
		assertTrue(js.updateSignature(sig.getBytes()));
		// The revoked signer counter-signs signer 0 of good's signature; no revocation check is
		// set, so it verifies.
		String countered = js.counterSign(0);
		assertNotNull(countered);
		assertTrue(load(countered).verifyCounterSignature(0));

		// the counter-signer's certificate given on a fresh object
		String cert = load(sign(revoked, false)).getSignerCertificate(0);
		JVerify jv = new JVerify();
		// A fresh object gets the counter-signer's certificate as Base64 text plus its length; 0
		// means accepted.
		assertEquals(0, jv.setCounterCertFromString(cert, cert.length()));
		assertTrue(jv.updateSignature(countered.getBytes()));
		assertTrue(jv.verifyCounterSignature(0));

		jv = load(sig);
		// good's plain signature has no counter-signature, so the check fails with 2101.
		assertFalse(jv.verifyCounterSignature(0));
		assertEquals(2101, jv.getErrorCode());
	}

	@Test
	public void extractsSignedContent() throws Exception {
		JVerify jv = load(sign(good, false));
		assertArrayEquals(DATA, jv.getDecodedData());
		File out = new File(tmp.getRoot(), "content.bin");
		assertTrue(jv.getDecodedDataFile(out.getPath()));
		assertArrayEquals(DATA, Files.readAllBytes(out.toPath()));

		jv = load(sign(good, true));
		// A detached signature has no content to extract, so the result is null with 1451.
		assertNull(jv.getDecodedData());
		assertEquals(1451, jv.getErrorCode());
	}

	@Test
	public void convertsBase64AndDer() throws Exception {
		String sig = sign(good, false);
		File der = new File(tmp.getRoot(), "sig.der");
		JVerify jv = new JVerify();
		assertTrue(jv.Base64ToDER(sig, der.getPath()));
		assertArrayEquals(Base64.decode(sig), Files.readAllBytes(der.toPath()));
		// The DER file must hold exactly the decoded bytes, and DERToBase64 must give them back;
		// both are compared as decoded bytes.
		assertArrayEquals(Base64.decode(sig), Base64.decode(jv.DERToBase64(der.getPath())));
	}

	@Test
	public void viewsSignerCertificateOfSignerNotInStore() {
		JVerify jv = load(sign(expired, false));
		// expired is not in the jie.store file, yet its certificate can be shown from the
		// signature; index 1 is out of range with 1601.
		assertTrue(jv.viewSignerCertFromSignature(0));
		assertFalse(jv.viewSignerCertFromSignature(1));
		assertEquals(1601, jv.getErrorCode());
	}

	@Test
	public void reportsEmptySignature() {
		JVerify jv = new JVerify();
		assertFalse(jv.updateSignature(new byte[0]));
		assertEquals(119, jv.getErrorCode());
		assertEquals("Invalid Signature supplied as an input", jv.getErrorMessage());
		// With no signature loaded, verification fails with 1001 rather than the 1701 of a changed
		// signature.
		assertFalse(jv.verifySignature(0));
		assertEquals(1001, jv.getErrorCode());
	}
}
