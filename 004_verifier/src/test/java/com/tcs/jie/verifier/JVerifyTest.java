/*
 * Tests JVerify through its public API, using the verifier's TestPki, which is set up once for the
 * class. Each test loads a signature as bytes, a Base64 file or a large file, and may add data, a
 * challenge or a signer certificate. It then calls verifySignature, verifySignerCert or the detail
 * getters and checks the boolean result together with getErrorCode. JVerify's folders and mode are
 * static and set by init, so tests that change them put the main PKI and mode 3 back before they
 * end.
 */
package com.tcs.jie.verifier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

import com.tcs.jie.signer.JSign;
import com.tcs.jie.utils.ErrorMessages;

/**
 * The jobs of verifier.JVerify, through its public API, behind a licence state set by the test.
 */
public class JVerifyTest {
	private static final byte[] DATA = "hello verifier".getBytes();

	@BeforeClass
	public static void setUpPki() throws Exception {
		// Folders are set before init; initAgainIndexesTheCrlOfANewIssuer shows that init picks up
		// what they hold, and mode 3 is the one the other tests expect.
		TestPki.setUp();
		assertTrue(JVerify.setCertsFolderPath(TestPki.certsDir.getPath()));
		assertTrue(JVerify.setCRLFolderPath(TestPki.crlDir.getPath()));
		assertTrue(JVerify.init(3));
	}

	private static byte[] goodSignature(boolean attached) throws Exception {
		return TestPki.sign(DATA, attached, TestPki.good, TestPki.goodKeys, new Date());
	}

	private static JVerify loaded(byte[] signature) {
		JVerify v = new JVerify();
		// The error message is shown if loading fails.
		assertTrue(v.getErrorMessage(), v.updateSignature(signature));
		return v;
	}

	@Test
	public void initChecksModeAndFolders() {
		// Mode 0 and a CRL folder that does not exist are refused; the test ends on init(3), the
		// shared mode the others use.
		assertFalse(JVerify.init(0));
		assertFalse(JVerify.setCRLFolderPath(TestPki.file("missing").getPath()));
		assertTrue(JVerify.init(1));
		assertTrue(JVerify.init(3));
	}

	@Test
	public void initAgainIndexesTheCrlOfANewIssuer() throws Exception {
		// a second CA, loaded by a later init, whose CRL revokes the signer it issued
		File certs = TestPki.file("certs2"), crls = TestPki.file("crls2");
		certs.mkdir();
		crls.mkdir();
		long now = System.currentTimeMillis();
		KeyPair caKeys = TestPki.keys(), signerKeys = TestPki.keys();
		X509Certificate ca = TestPki.cert("CN=Second CA,O=Test", caKeys, "CN=Second CA,O=Test", caKeys, 5, now - TestPki.DAY, now + TestPki.DAY, true);
		X509Certificate signer = TestPki.cert("CN=Second Signer,O=Test", signerKeys, "CN=Second CA,O=Test", caKeys, 6, now - TestPki.DAY, now + TestPki.DAY, false);
		TestPki.write(new File(certs, "ca2.cer"), ca.getEncoded());
		TestPki.writeCrl(new File(crls, "ca2.crl"), "CN=Second CA,O=Test", caKeys, signer);
		// finally restores the main folders and mode 3 even when an assertion fails, since the
		// settings are static.
		try {
			assertTrue(JVerify.setCertsFolderPath(certs.getPath()));
			assertTrue(JVerify.setCRLFolderPath(crls.getPath()));
			assertTrue(JVerify.init(3));
			JVerify v = loaded(TestPki.sign(DATA, true, signer, signerKeys, new Date()));
			// With revocation checking on, level 3 finds the signer in the new CA's CRL and fails
			// with 538.
			assertTrue(v.setRevocationCheck(1));
			assertFalse(v.verifySignerCert(0, 3));
			assertEquals(538, v.getErrorCode());
		} finally {
			JVerify.setCertsFolderPath(TestPki.certsDir.getPath());
			JVerify.setCRLFolderPath(TestPki.crlDir.getPath());
			JVerify.init(3);
		}
	}

	@Test
	public void attachedSignatureVerifiesAndTamperedContentFails() throws Exception {
		byte[] sig = goodSignature(true);
		JVerify v = new JVerify();
		File b64 = TestPki.write(TestPki.file("attached.b64"), Base64.getEncoder().encode(sig));
		assertTrue(v.updateSignatureFile(b64.getPath()));
		assertEquals(1, v.getSignerCount());
		assertTrue(v.verifySignature(0));
		// Attached content can be read back as bytes or written to a file.
		assertArrayEquals(DATA, v.getDecodedData());
		File out = TestPki.file("decoded.txt");
		assertTrue(v.getDecodedDataFile(out.getPath()));
		assertArrayEquals(DATA, Files.readAllBytes(out.toPath()));
		// There is only one signer, so index 1 fails with 1012.
		assertFalse(v.verifySignature(1));
		assertEquals(1012, v.getErrorCode());

		// ISO-8859-1 maps each byte to one char, so the index of the text is its byte offset in
		// the DER; changing its first byte keeps the structure parseable but breaks the signature,
		// giving 1036.
		String s = new String(sig, "ISO-8859-1");
		int at = s.indexOf("hello verifier");
		sig[at] = 'j';
		v = loaded(sig);
		assertFalse(v.verifySignature(0));
		assertEquals(1036, v.getErrorCode());
	}

	@Test
	public void detachedSignatureVerifiesAgainstData() throws Exception {
		byte[] sig = goodSignature(false);
		JVerify v = new JVerify();
		assertTrue(v.updateDataFile(TestPki.write(TestPki.file("data.txt"), DATA).getPath()));
		assertTrue(v.updateSignature(sig));
		assertTrue(v.verifySignature(0));
		// The signature holds no content, so getDecodedData gives null with 713 even though
		// verification against the file succeeded.
		assertNull(v.getDecodedData());
		assertEquals(713, v.getErrorCode());

		v = new JVerify();
		// Last letter changed, so the digest no longer matches.
		v.updateData("hello verifieR");
		assertTrue(v.updateSignature(sig));
		assertFalse(v.verifySignature(0));

		// with a challenge the signed content is data + "__" + challenge
		byte[] challenged = TestPki.sign("hello verifier__c1".getBytes(), false, TestPki.good, TestPki.goodKeys, new Date());
		v = new JVerify();
		// The challenge is set before the data and the signature are given.
		v.setChallengeResponse("c1");
		v.updateData(DATA);
		assertTrue(v.updateSignature(challenged));
		assertTrue(v.verifySignature(0));
	}

	@Test
	public void largeFileSignatures() throws Exception {
		byte[] der = goodSignature(true);
		JVerify v;
		// DER, Base64 wrapped at 64 and (detached, below) Base64 on one line
		for (byte[] sig : new byte[][] { der, Base64.getMimeEncoder(64, "\n".getBytes()).encode(der) }) {
			File attached = TestPki.write(TestPki.file("large.p7"), sig);
			v = new JVerify();
			assertTrue(v.getErrorMessage(), v.updateSignatureForLargeFile(attached.getPath()));
			assertTrue(v.verifySignature(0));
			File out = TestPki.file("large.out");
			assertTrue(v.getDecodedDataFileForLargeFile(out.getPath()));
			assertArrayEquals(DATA, Files.readAllBytes(out.toPath()));
			// After the large-file path the content goes only to the output file; getDecodedData
			// gives null with 166.
			assertNull(v.getDecodedData());
			assertEquals(166, v.getErrorCode());
		}

		File detached = TestPki.write(TestPki.file("large-detached.p7"), Base64.getEncoder().encode(goodSignature(false)));
		File data = TestPki.write(TestPki.file("large.txt"), DATA);
		v = new JVerify();
		assertTrue(v.updateDataForLargeFile(data.getPath()));
		assertTrue(v.updateSignatureForLargeFile(detached.getPath()));
		assertTrue(v.verifySignature(0));
		// Rewriting the data file after signing makes verification against the same detached
		// signature fail.
		TestPki.write(data, "tampered".getBytes());
		v = new JVerify();
		v.updateDataForLargeFile(data.getPath());
		assertTrue(v.updateSignatureForLargeFile(detached.getPath()));
		assertFalse(v.verifySignature(0));
	}

	@Test
	public void signerDetails() throws Exception {
		JVerify v = loaded(goodSignature(true));
		String subject = TestPki.good.getSubjectX500Principal().toString();
		// The subject carries an email attribute, which JVerify shows as E=.
		assertTrue(subject.contains("EMAILADDRESS="));
		assertEquals(subject.replace("EMAILADDRESS=", "E="), v.getSignerDetails(0, 1));
		assertEquals(TestPki.ca.getSubjectX500Principal().toString(), v.getSignerDetails(0, 2));
		// Detail codes: 1 subject, 2 issuer, 3 serial, 4 notAfter, 5 notBefore (the reverse of
		// JSign's 4 and 5), 6 the policy, 7 the policy list with a trailing comma; 8 gives null
		// with 512.
		assertEquals("2", v.getSignerDetails(0, 3));
		assertEquals(TestPki.good.getNotAfter().toString(), v.getSignerDetails(0, 4));
		assertEquals(TestPki.good.getNotBefore().toString(), v.getSignerDetails(0, 5));
		assertEquals(TestPki.POLICY, v.getSignerDetails(0, 6));
		assertEquals(TestPki.POLICY + ",", v.getSignerDetails(0, 7));
		assertNull(v.getSignerDetails(0, 8));
		assertEquals(512, v.getErrorCode());
		assertArrayEquals(TestPki.good.getEncoded(), Base64.getDecoder().decode(v.getSignerCertificate(0)));
		assertArrayEquals(TestPki.ca.getEncoded(), Base64.getDecoder().decode(v.getIssuerCertificate(0)));
		// The test expects contract.txt and approved from the signature TestPki.sign makes.
		assertEquals("contract.txt", v.getSignedDocumentName(0));
		assertEquals("approved", v.getSignerComments(0));
		// Only the year is pinned, as the end of the signed-time string; getYear counts from 1900.
		assertTrue(v.getSignedTime(0).endsWith(String.valueOf(1900 + new Date().getYear())));
	}

	@Test
	public void secondSignerHasItsOwnClassAndPolicy() throws Exception {
		JVerify v = loaded(TestPki.signByTwo(DATA));
		for (int i = 0; i < 2; i++) {
			// The two signers' order is not assumed: each is told apart by Good in its subject.
			String policy = v.getSignerDetails(i, 1).contains("Good") ? TestPki.POLICY : TestPki.REVOKED_POLICY;
			assertEquals(policy, v.getSignerDetails(i, 6));
			assertEquals(policy + ",", v.getSignerDetails(i, 7));
		}
	}

	@Test
	public void signatureFromSignerJSignVerifies() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		// A PKCS#12 with the good key and its CA lets JSign sign; its output must pass JVerify
		// with comments and document name intact.
		ks.setKeyEntry("good", TestPki.goodKeys.getPrivate(), "pw".toCharArray(), new Certificate[] { TestPki.good, TestPki.ca });
		File p12 = TestPki.file("good.p12");
		try (FileOutputStream out = new FileOutputStream(p12)) {
			ks.store(out, "pw".toCharArray());
		}
		JSign.setPassword("pw");
		JSign.setStoreInputStream(p12.getPath());
		assertTrue(JSign.setStoreType("PKCS12"));
		JSign js = new JSign();
		// The certificate is chosen by the CA subject and serial "2".
		assertTrue(js.getErrorMessage(), js.setSigningCertFromStore(TestPki.ca.getSubjectX500Principal().toString(), "2"));
		js.updateData(DATA);
		assertTrue(js.setComments("signed by JSign"));
		assertTrue(js.setDocumentName("jsign.txt"));
		JVerify v = loaded(js.sign());
		assertTrue(v.getErrorMessage(), v.verifySignature(0));
		assertArrayEquals(DATA, v.getDecodedData());
		assertEquals("signed by JSign", v.getSignerComments(0));
		assertEquals("jsign.txt", v.getSignedDocumentName(0));
	}

	@Test
	public void verifySignerCertForGoodExpiredAndRevoked() throws Exception {
		JVerify v = loaded(goodSignature(true));
		assertTrue(v.verifySignerCert(0, 1));
		assertTrue(v.verifySignerCert(0, 2));
		// Level 3 passes while revocation checking is off, but leaves code 714.
		assertTrue(v.verifySignerCert(0, 3));
		assertEquals(714, v.getErrorCode());
		assertTrue(v.setRevocationCheck(1));
		assertTrue(v.verifySignerCert(0, 3));
		assertTrue(v.verifySignerCert(0, 4));
		Locale locale = Locale.getDefault();
		// Level 4 is repeated under a German default locale and must still pass; finally restores
		// the locale.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertTrue(v.verifySignerCert(0, 4));
		} finally {
			Locale.setDefault(locale);
		}
		// Level 5 fails with 111 for this certificate.
		assertFalse(v.verifySignerCert(0, 5));
		assertEquals(111, v.getErrorCode());

		// A day before the expired certificate's end: signed then, level 4 passes while levels 1
		// and 2 fail with 506 and 507; signed now, level 4 fails with 506.
		Date whileValid = new Date(TestPki.expired.getNotAfter().getTime() - TestPki.DAY);
		v = loaded(TestPki.sign(DATA, true, TestPki.expired, TestPki.expiredKeys, whileValid));
		assertTrue(v.verifySignature(0));
		assertFalse(v.verifySignerCert(0, 1));
		assertEquals(506, v.getErrorCode());
		assertFalse(v.verifySignerCert(0, 2));
		assertEquals(507, v.getErrorCode());
		assertTrue(v.verifySignerCert(0, 4));
		v = loaded(TestPki.sign(DATA, true, TestPki.expired, TestPki.expiredKeys, new Date()));
		assertFalse(v.verifySignerCert(0, 4));
		assertEquals(506, v.getErrorCode());

		v = loaded(TestPki.sign(DATA, true, TestPki.revoked, TestPki.revokedKeys, new Date()));
		// Without revocation checking the revoked certificate passes level 1; at level 3,
		// revocation mode 1 gives 538 and mode 2 gives 505.
		assertTrue(v.verifySignerCert(0, 1));
		v.setRevocationCheck(1);
		assertFalse(v.verifySignerCert(0, 3));
		assertEquals(538, v.getErrorCode());
		v.setRevocationCheck(2);
		assertFalse(v.verifySignerCert(0, 3));
		assertEquals(505, v.getErrorCode());
	}

	@Test
	public void rawSignature() throws Exception {
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initSign(TestPki.goodKeys.getPrivate());
		s.update(DATA);
		String raw = Base64.getEncoder().encodeToString(s.sign());
		JVerify v = new JVerify();
		// Nothing loaded: the raw check fails with 1003 and the raw details getter with 1043.
		assertFalse(v.verifyRawSignature());
		assertEquals(1003, v.getErrorCode());
		assertNull(v.getSignerDetails(1));
		assertEquals(1043, v.getErrorCode());
		assertTrue(v.updateRawSignature(raw));
		assertTrue(v.updateData(DATA));
		// The certificate goes in as Base64 here and as DER in the JCEVerify test; both are
		// accepted.
		assertTrue(v.addSignerCertificate(Base64.getEncoder().encode(TestPki.good.getEncoded())));
		assertTrue(v.setSignAlgorithm("SHA256withRSA"));
		assertTrue(v.getErrorMessage(), v.verifyRawSignature());
		// Raw details use the single-index getter: 3 serial, 2 issuer.
		assertEquals("2", v.getSignerDetails(3));
		assertEquals(TestPki.ca.getSubjectX500Principal().toString(), v.getSignerDetails(2));
		assertTrue(v.verifySignerCert(0, 2));
		// the raw check leaves the "SUN" provider selected; compareDN must still compare
		assertFalse(v.compareDN("CN=A", "CN=B"));

		// With other data the same raw signature fails with 1036.
		v.updateData("other data");
		assertFalse(v.verifyRawSignature());
		assertEquals(1036, v.getErrorCode());
	}

	/** The "SUN" provider (JCEVerify) parses the signature loaded in v. */
	private static SignatureResult parsedBySun(JVerify v) {
		// JCEVerify is initialised from v, and its result is stored back in v, so v's
		// verifySignature and getters work on what it parsed.
		v.setRawSignerCert(new SignerDetails());
		JCEVerify sun = new JCEVerify();
		assertTrue(v.getErrorMessage(), sun.intialize(v));
		SignatureResult result = sun.parseSignatures();
		v.setSignatureResult(result);
		return result;
	}

	@Test
	public void sunProviderParsesSignersWithoutSignedAttributes() throws Exception {
		// no certificate in the signature: the one the caller adds is used
		JVerify v = new JVerify();
		assertTrue(v.updateRawSignature(TestPki.signWithoutSignedAttributes(DATA, false, false)));
		assertTrue(v.addSignerCertificate(TestPki.good.getEncoded()));
		assertNotNull(parsedBySun(v));
		assertTrue(v.verifySignature(0));
		assertEquals("2", v.getSignerDetails(0, 3));

		// a time stamp as the only attribute
		v = new JVerify();
		assertTrue(v.updateRawSignature(TestPki.signWithoutSignedAttributes(DATA, true, true)));
		assertEquals(1, parsedBySun(v).getSignerCount());
		assertTrue(v.verifySignature(0));
		// No signing-time attribute, so getSignedTime gives null with 1013.
		assertNull(v.getSignedTime(0));
		assertEquals(1013, v.getErrorCode());
	}

	@Test
	public void compareDnAndSerialNumbers() throws Exception {
		JVerify v = new JVerify();
		String subject = TestPki.good.getSubjectX500Principal().toString();
		// EMAILADDRESS matches E and S matches ST; different names give 1045 and an empty DN gives
		// 150.
		assertTrue(v.compareDN(subject, subject.replace("EMAILADDRESS=", "E=")));
		assertTrue(v.compareDN("CN=A, S=Karnataka", "CN=A,ST=Karnataka"));
		assertFalse(v.compareDN("CN=A", "CN=B"));
		assertEquals(1045, v.getErrorCode());
		assertFalse(v.compareDN("", "CN=B"));
		assertEquals(150, v.getErrorCode());
		// Hex serials compare as numbers: 0FF equals ff; a mismatch gives 1044.
		assertTrue(v.compareSerialNo("0FF", "ff"));
		assertFalse(v.compareSerialNo("1", "2"));
		assertEquals(1044, v.getErrorCode());
	}

	@Test
	public void base64AndDerConversion() throws Exception {
		byte[] der = goodSignature(true);
		JVerify v = new JVerify();
		// DERToBase64 reads the file at the path and returns text; Base64ToDER writes it back byte
		// for byte, and text that is not Base64 gives 510.
		String b64 = v.DERToBase64(TestPki.write(TestPki.file("sig.der"), der).getPath());
		File back = TestPki.file("sig2.der");
		assertTrue(v.Base64ToDER(b64, back.getPath()));
		assertArrayEquals(der, Files.readAllBytes(back.toPath()));
		assertFalse(v.Base64ToDER("not base64!", TestPki.file("bad.der").getPath()));
		assertEquals(510, v.getErrorCode());
	}

	@Test
	public void emptySignatureGivesCodeAndMessage() {
		JVerify v = new JVerify();
		// Verifying before any signature gives 1006; an empty array is refused with 1003.
		assertFalse(v.verifySignature(0));
		assertEquals(1006, v.getErrorCode());
		assertFalse(v.updateSignature(new byte[0]));
		assertEquals(1003, v.getErrorCode());
		assertEquals(ErrorMessages.getMessage(1003), v.getErrorMessage());
		// The message is ErrorMessages' text for 1003 and must not start with "No message".
		assertFalse(v.getErrorMessage().startsWith("No message"));
	}
}
