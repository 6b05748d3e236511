/*
 * Runs JSign end to end: it signs, co-signs, counter-signs and raw-signs, then checks each result
 * with Bouncy Castle or java.security against the certificates of TestPki. It also checks the
 * error code left after each refused call. A JSign keeps its certificate, data and attributes
 * between calls, and several tests rely on that by signing twice with one object. Signatures come
 * back as Base64 text, as strings or written to files, and are decoded before parsing.
 */
package com.tcs.jie.jsign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of jsign.JSign, run on the stand-in native libraries of stubs/.
 */
public class JSignTest {
	private static final byte[] DATA = "data to be signed".getBytes();
	private static final String COMMENTS = "1.3.6.1.4.1.311.88.2.2", DOC_NAME = "1.3.6.1.4.1.311.88.2.1";

	@BeforeClass
	public static void makePki() {
		// The test key and certificate files must already exist before any test runs.
		assertTrue(TestPki.PFX.isFile());
	}

	private static JSign fileSigner() {
		JSign js = new JSign();
		// Asserting here makes a test fail at setup if the PFX or its password is refused.
		assertTrue(js.setSigningCertFromFile(TestPki.PFX.getPath(), TestPki.PWD));
		return js;
	}

	private static JSign storeSigner(X509Certificate c) {
		JSign js = new JSign();
		assertTrue(js.setSigningCertFromStore(TestPki.issuer(c), TestPki.serial(c)));
		return js;
	}

	private static byte[] der(String base64) {
		// The MIME decoder skips line breaks, so wrapped and unwrapped Base64 output both decode.
		return Base64.getMimeDecoder().decode(base64);
	}

	private static byte[] read(File f) throws Exception {
		return Files.readAllBytes(f.toPath());
	}

	private static List signers(CMSSignedData sd) {
		return new ArrayList(sd.getSignerInfos().getSigners());
	}

	/** Checks every signer of sd against the certificates given in order; returns the first signer. */
	private static SignerInformation verify(CMSSignedData sd, X509Certificate... certs) throws Exception {
		List signers = signers(sd);
		// The signer count must match the number of certificates exactly, and signer i must verify
		// with certs[i]; this also checks that co-signers are appended in order.
		assertEquals(certs.length, signers.size());
		for (int i = 0; i < certs.length; i++) {
			assertTrue(((SignerInformation) signers.get(i)).verify(certs[i], "BC"));
		}
		return (SignerInformation) signers.get(0);
	}

	private static String text(AttributeTable t, String oid) {
		return new String(ASN1OctetString.getInstance(t.get(new DERObjectIdentifier(oid)).getAttrValues().getObjectAt(0)).getOctets());
	}

	private static void checkAttributes(SignerInformation si, Date time) {
		AttributeTable t = si.getSignedAttributes();
		assertEquals("my comments", text(t, COMMENTS));
		assertEquals("contract.txt", text(t, DOC_NAME));
		// Signing time is compared in whole seconds because the time attribute keeps no
		// milliseconds: 1700000000123 / 1000 and 1700000000999 / 1000 both give 1700000000.
		Date signed = Time.getInstance(t.get(new DERObjectIdentifier("1.2.840.113549.1.9.5")).getAttrValues().getObjectAt(0)).getDate();
		assertEquals(time.getTime() / 1000, signed.getTime() / 1000);
	}

	private static Date setAttributes(JSign js) {
		// An hour in the past, so a signer that ignored setSigningTime and used the current clock
		// would fail checkAttributes.
		Date time = new Date(System.currentTimeMillis() - 3600000L);
		assertTrue(js.setComments("my comments"));
		assertTrue(js.setDocumentName("contract.txt"));
		assertTrue(js.setSigningTime(time));
		return time;
	}

	@Test
	public void signAttachedAndDetachedWithPfxCertificate() throws Exception {
		JSign js = fileSigner();
		Date time = setAttributes(js);
		assertTrue(js.updateData(DATA));
		String sig = js.sign();
		assertNotNull(js.getErrorMessage(), sig);
		CMSSignedData sd = new CMSSignedData(der(sig));
		checkAttributes(verify(sd, TestPki.FILE_SIGNER), time);
		assertArrayEquals(DATA, (byte[]) sd.getSignedContent().getContent());
		// Exactly two certificates must be embedded in the attached signature.
		assertEquals(2, sd.getCertificatesAndCRLs("Collection", "BC").getCertificates(null).size());

		assertTrue(js.setDetached(true));
		// Detached mode with data read from a file; the later verification re-attaches DATA, so
		// TestPki.DATA must hold those same bytes.
		assertTrue(js.updateDataFile(TestPki.DATA.getPath()));
		File out = new File(TestPki.DIR, "detached.p7s");
		assertTrue(js.getErrorMessage(), js.signToFile(out.getPath()));
		// signToFile writes Base64 text, so the file is read as a string and decoded.
		sd = new CMSSignedData(der(new String(read(out))));
		assertNull(sd.getSignedContent());
		sd = new CMSSignedData(new CMSProcessableByteArray(DATA), der(new String(read(out))));
		checkAttributes(verify(sd, TestPki.FILE_SIGNER), time);
	}

	@Test
	public void signAttachedAndDetachedWithStoreCertificate() throws Exception {
		JSign js = storeSigner(TestPki.STORE_SIGNER2);
		Date time = setAttributes(js);
		assertTrue(js.updateData(DATA));
		File out = new File(TestPki.DIR, "attached.p7s");
		assertTrue(js.getErrorMessage(), js.signToFile(out.getPath()));
		CMSSignedData sd = new CMSSignedData(der(new String(read(out))));
		checkAttributes(verify(sd, TestPki.STORE_SIGNER2), time);
		assertArrayEquals(DATA, (byte[]) sd.getSignedContent().getContent());

		// The same object signs again: the data and attributes set for the attached signature
		// still apply to the detached one.
		assertTrue(js.setDetached(true));
		String sig = js.sign();
		assertNotNull(js.getErrorMessage(), sig);
		sd = new CMSSignedData(new CMSProcessableByteArray(DATA), der(sig));
		checkAttributes(verify(sd, TestPki.STORE_SIGNER2), time);
		assertNull(new CMSSignedData(der(sig)).getSignedContent());
	}

	@Test
	public void coSignAndCoSignToFileAddSigners() throws Exception {
		JSign first = fileSigner();
		first.updateData(DATA);
		String sig = first.sign();

		JSign js = storeSigner(TestPki.STORE_SIGNER1);
		// updateSignature takes the Base64 text bytes of the earlier signature.
		assertTrue(js.updateSignature(sig.getBytes()));
		String cosig = js.coSign();
		assertNotNull(js.getErrorMessage(), cosig);
		CMSSignedData sd = new CMSSignedData(der(cosig));
		// The co-signer is added after the existing signer, and the original content stays
		// attached.
		verify(sd, TestPki.FILE_SIGNER, TestPki.STORE_SIGNER1);
		assertArrayEquals(DATA, (byte[]) sd.getSignedContent().getContent());

		JSign third = storeSigner(TestPki.STORE_SIGNER2);
		// Co-signing from a file gives three signers, in the order they signed.
		assertTrue(third.updateSignatureFile(TestPki.file("cosigned.p7s", cosig.getBytes()).getPath()));
		File out = new File(TestPki.DIR, "cosigned2.p7s");
		assertTrue(third.getErrorMessage(), third.coSignToFile(out.getPath()));
		verify(new CMSSignedData(der(new String(read(out)))), TestPki.FILE_SIGNER, TestPki.STORE_SIGNER1, TestPki.STORE_SIGNER2);
	}

	@Test
	public void counterSignAndCounterSignToFile() throws Exception {
		JSign first = storeSigner(TestPki.STORE_SIGNER1);
		first.updateData(DATA);
		String sig = first.sign();

		JSign js = fileSigner();
		// Counter-signing is given the data as well as the signature.
		js.updateData(DATA);
		assertTrue(js.updateSignature(sig.getBytes()));
		String counter = js.counterSign(0);
		assertNotNull(js.getErrorMessage(), counter);
		SignerInformation si = verify(new CMSSignedData(der(counter)), TestPki.STORE_SIGNER1);
		// The counter-signature hangs under signer 0 and verifies with the PFX certificate.
		SignerInformation cs = (SignerInformation) si.getCounterSignatures().getSigners().iterator().next();
		assertTrue(cs.verify(TestPki.FILE_SIGNER, "BC"));

		File out = new File(TestPki.DIR, "counter.p7s");
		assertTrue(js.getErrorMessage(), js.counterSignToFile(out.getPath(), 0));
		si = verify(new CMSSignedData(der(new String(read(out)))), TestPki.STORE_SIGNER1);
		// Still one counter-signature: the file call counter-signs the input signature again, not
		// the result of counterSign.
		assertEquals(1, si.getCounterSignatures().size());

		// the native checks the signer index
		assertNull(js.counterSign(3));
		// 1601 is also the code for an out-of-range store index in listsAndDescribesCertificates.
		assertEquals(1601, js.getErrorCode());
	}

	@Test
	public void rawSignAndRawSignToFile() throws Exception {
		JSign js = fileSigner();
		js.updateData(DATA);
		String sig = js.rawSign();
		assertNotNull(js.getErrorMessage(), sig);
		// The default raw signature is SHA1withRSA over the data itself, returned as Base64.
		Signature v = Signature.getInstance("SHA1withRSA");
		v.initVerify(TestPki.FILE_SIGNER.getPublicKey());
		v.update(DATA);
		assertTrue(v.verify(der(sig)));

		// Hash algorithm 1 switches to MD5, and signature format 2 writes raw bytes, so the file
		// is verified without Base64 decoding.
		assertTrue(js.setHashAlgorithm(1));
		assertTrue(js.setSignatureFormat(2));
		File out = new File(TestPki.DIR, "raw.sig");
		assertTrue(js.getErrorMessage(), js.rawSignToFile(out.getPath()));
		v = Signature.getInstance("MD5withRSA");
		v.initVerify(TestPki.FILE_SIGNER.getPublicKey());
		v.update(DATA);
		assertTrue(v.verify(read(out)));
	}

	@Test
	public void listsAndDescribesCertificates() {
		JSign js = fileSigner();
		// The store holds two signer certificates, and getCertCount gives the same number.
		assertEquals(2, js.getSignerCertCountFromStore());
		assertEquals(2, js.getCertCount());
		List<String> subjects = new ArrayList<String>();
		for (int i = 0; i < 2; i++) {
			subjects.add(js.getSignerCertDetailsFromStore(i, 1));
			// Detail 1 is the subject and detail 2 the issuer, shared by both store certificates.
			assertEquals(TestPki.issuer(TestPki.CA), js.getSignerCertDetailsFromStore(i, 2));
		}
		assertTrue(subjects.contains("CN=Store Signer One,O=JIE") && subjects.contains("CN=Store Signer Two,O=JIE"));
		assertNotNull(js.getSignerCertDetailsFromStore(1, 4));
		assertNull(js.getSignerCertDetailsFromStore(2, 1));
		assertEquals(1601, js.getErrorCode());

		String pfx = TestPki.PFX.getPath();
		assertEquals("CN=File Signer,O=JIE", js.getSignerCertDetailsFromFile(pfx, TestPki.PWD, 1));
		assertEquals("CN=Test CA,O=JIE", js.getSignerCertDetailsFromFile(pfx, TestPki.PWD, 2));
		// Detail 3 is the serial number in upper-case hex.
		assertEquals("1A2B", js.getSignerCertDetailsFromFile(pfx, TestPki.PWD, 3));
		assertNull(js.getSignerCertDetailsFromFile(pfx, "wrong", 1));
		// A wrong PFX password gives null and code 122.
		assertEquals(122, js.getErrorCode());

		// listing the store leaves the chosen signer's details as they were
		assertTrue(js.setSigningCertFromFile(pfx, TestPki.PWD));
		js.getSignerCertDetailsFromStore(0, 1);
		assertEquals("CN=File Signer,O=JIE", js.getSelectedSignerCertDetails(1));
	}

	@Test
	public void selectSigningCertFromUIThenSign() throws Exception {
		JSign js = new JSign();
		// The store is listed before the dialog is shown, as a caller would do.
		js.getSignerCertDetailsFromStore(0, 1);
		js.getSignerCertDetailsFromStore(1, 1);
		int[] rows = new int[1];
		// The helper thread waits for the dialog, presses the named button and stores the table's
		// row count in rows[0]; the later asserts of 2 and 1 rely on this.
		Thread ui = TestPki.clickWhenShown("Select Signer Certificate", 1, "OK", rows);
		assertTrue(js.selectSigningCertFromUI());
		ui.join();
		assertEquals(2, rows[0]);
		String subject = js.getSelectedSignerCertDetails(1);
		// The chosen certificate is worked out from its subject, so the test does not depend on
		// the order of the store.
		X509Certificate chosen = subject.equals("CN=Store Signer One,O=JIE") ? TestPki.STORE_SIGNER1 : TestPki.STORE_SIGNER2;
		assertEquals(TestPki.issuer(chosen), js.getSelectedSignerCertDetails(2));
		// The serial from TestPki is upper-cased to match detail 3.
		assertEquals(TestPki.serial(chosen).toUpperCase(), js.getSelectedSignerCertDetails(3));
		js.updateData(DATA);
		verify(new CMSSignedData(der(js.sign())), chosen);

		// Cancel after a signing with a store certificate is no selection
		ui = TestPki.clickWhenShown("Select Signer Certificate", -1, "Cancel", rows);
		assertFalse(js.selectSigningCertFromUI());
		ui.join();
		// A Cancel leaves the same code as signing with no certificate at all.
		assertEquals(140, js.getErrorCode());

		// a later selection lists the store as it is then
		String store = System.getProperty("jie.store.file");
		// The store file is pointed at the PFX, which holds one certificate, and the old value is
		// restored in finally.
		System.setProperty("jie.store.file", TestPki.PFX.getPath());
		try {
			ui = TestPki.clickWhenShown("Select Signer Certificate", -1, "Cancel", rows);
			assertFalse(js.selectSigningCertFromUI());
			ui.join();
			assertEquals(1, rows[0]);
		} finally {
			System.setProperty("jie.store.file", store);
		}
	}

	@Test
	public void viewsCertificates() {
		JSign js = new JSign();
		assertTrue(js.viewSignerCertFromFile(TestPki.PFX.getPath(), TestPki.PWD));
		assertTrue(js.viewSignerCertFromStore(TestPki.issuer(TestPki.STORE_SIGNER1), TestPki.serial(TestPki.STORE_SIGNER1)));
		assertFalse(js.viewSignerCertFromStore(TestPki.issuer(TestPki.STORE_SIGNER1), "999"));
		assertFalse(js.viewSignerCertFromFile(new File(TestPki.DIR, "none.p12").getPath(), TestPki.PWD));
		// A missing PFX file gives code 305.
		assertEquals(305, js.getErrorCode());
	}

	@Test
	public void convertsBase64AndDer() throws Exception {
		JSign js = new JSign();
		byte[] der = TestPki.CA.getEncoded();
		String b64 = js.DERToBase64(TestPki.file("ca.cer", der).getPath());
		assertArrayEquals(der, Base64.getDecoder().decode(b64));
		File out = new File(TestPki.DIR, "ca2.cer");
		// Base64ToDER accepts line-wrapped Base64 and writes the decoded DER bytes.
		assertTrue(js.Base64ToDER(Base64.getMimeEncoder().encodeToString(der), out.getPath()));
		assertArrayEquals(der, read(out));

		assertFalse(js.Base64ToDER("not base64!", out.getPath()));
		// Text that is not Base64 gives 144; a missing DER file gives 1101.
		assertEquals(144, js.getErrorCode());
		assertNull(js.DERToBase64(new File(TestPki.DIR, "none.cer").getPath()));
		assertEquals(1101, js.getErrorCode());
	}

	@Test
	public void validateCertBeforeSigningRefusesExpiredAndRevokedCertificates() throws Exception {
		File expired = new File(TestPki.DIR, "expired.p12"), revoked = new File(TestPki.DIR, "revoked.p12");
		TestPki.signer(expired.getName(), -30, -1);
		// The CRL folder property is set before the JSign is built.
		System.setProperty("jie.crl.folder", TestPki.crlFolder(TestPki.signer(revoked.getName(), -1, 30)).getPath());
		JSign js = new JSign();
		js.updateData(DATA);
		js.validateCertBeforeSigning(true);
		assertTrue(js.setRevocationCheck(2));
		assertTrue(js.setSigningCertFromFile(expired.getPath(), TestPki.PWD));
		assertNull(js.sign());
		// With validation on, the expired certificate is refused with 1421 and the revoked one
		// with 1433, and the valid PFX still signs.
		assertEquals(1421, js.getErrorCode());
		assertTrue(js.setSigningCertFromFile(revoked.getPath(), TestPki.PWD));
		assertNull(js.sign());
		assertEquals(1433, js.getErrorCode());
		assertTrue(js.setSigningCertFromFile(TestPki.PFX.getPath(), TestPki.PWD));
		assertNotNull(js.getErrorMessage(), js.sign());

		// With validation off, the revoked certificate signs without error.
		js.validateCertBeforeSigning(false);
		assertTrue(js.setSigningCertFromFile(revoked.getPath(), TestPki.PWD));
		assertNotNull(js.getErrorMessage(), js.sign());
	}

	@Test
	public void reportsMissingDataAndCertificate() {
		JSign js = new JSign();
		js.updateData(DATA);
		assertNull(js.sign());
		// Data but no certificate gives 140.
		assertEquals(140, js.getErrorCode());

		js = fileSigner();
		assertNull(js.sign());
		assertEquals(139, js.getErrorCode());
		// A certificate but no data gives 139 for sign, signToFile and rawSign alike.
		assertEquals("Data not set", js.getErrorMessage());
		assertFalse(js.signToFile(new File(TestPki.DIR, "x.p7s").getPath()));
		assertNull(js.rawSign());
		assertEquals(139, js.getErrorCode());
		assertNull(js.coSign());
		// coSign with no signature set gives 1001, not 139.
		assertEquals(1001, js.getErrorCode());
	}
}
