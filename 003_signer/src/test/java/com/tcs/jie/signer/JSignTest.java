/*
 * Exercises JSign from the caller's side against the PKI that TestPki builds once per JVM. Each
 * test sets the static store settings through a TestPki helper or jksSigner, feeds data with
 * updateData, sets options and signs. It then parses the output with Bouncy Castle's CMSSignedData
 * and checks it with verify. Failures are checked through getErrorCode and getErrorMessage, which
 * the tests read right after the call they concern. Store type, path and passwords are static on
 * JSign, so each test sets them again before making its instance.
 */
package com.tcs.jie.signer;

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
import java.util.Date;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.util.encoders.Base64;
import org.junit.BeforeClass;
import org.junit.Test;

import com.safenetinc.luna.provider.LunaProvider;
import com.tcs.jie.utils.ErrorMessages;

/**
 * The jobs of signer.JSign as a caller uses them, with the run-time PKI of TestPki.
 */
public class JSignTest {
	/**
	 * ASCII text, so the bytes are the same under any default charset.
	 */
	private static final byte[] DATA = "data to sign".getBytes();

	@BeforeClass
	public static void pki() throws Exception {
		// init returns at once after its first run, so this class shares the PKI with the other
		// test classes.
		TestPki.init();
	}

	/** Verifies a PKCS#7 signature made by the signer certificate and returns its only signer. */
	private static SignerInformation verify(CMSSignedData cms) throws Exception {
		// Takes the first signer only; every signature built here carries one.
		SignerInformation si = (SignerInformation) cms.getSignerInfos().getSigners().iterator().next();
		// Checks the signature with the signer certificate's public key under the BC provider,
		// which TestPki.init registers.
		assertTrue(si.verify(TestPki.signer, "BC"));
		// Also pins down which key signed: a signature by the revoked key would carry another
		// serial.
		assertEquals(TestPki.signer.getSerialNumber(), si.getSID().getSerialNumber());
		return si;
	}

	private static String octets(AttributeTable t, String oid) {
		// AttributeTable.get gives null for an absent OID, so a missing attribute ends the test
		// with an exception rather than a failed assertion.
		Attribute a = t.get(new DERObjectIdentifier(oid));
		// Takes the attribute's first value as an octet string and turns its bytes into text with
		// the default charset.
		return new String(ASN1OctetString.getInstance(a.getAttrValues().getObjectAt(0)).getOctets());
	}

	@Test
	public void pkcs12AttachedBase64WithChainAndAttributes() throws Exception {
		JSign js = TestPki.pkcs12Signer();
		// Whole seconds, one hour back: the decoded signing time has no milliseconds to compare,
		// and an hour back still lies inside the signer's validity, which starts a day before
		// setup.
		Date when = new Date((System.currentTimeMillis() / 1000 - 3600) * 1000);
		assertTrue(js.updateData(DATA));
		assertTrue(js.setIncludeChain(2));
		assertTrue(js.setComments("my comments"));
		assertTrue(js.setDocumentName("doc.txt"));
		assertTrue(js.setSigningTime(when));
		assertTrue(js.setTimestamp("ts-token"));
		// Without setSignatureFormat the output is Base64, hence the decode below.
		byte[] b64 = js.sign();
		assertNotNull(js.getErrorMessage(), b64);
		assertEquals(0, js.getErrorCode());

		CMSSignedData cms = new CMSSignedData(Base64.decode(b64));
		SignerInformation si = verify(cms);
		assertArrayEquals(DATA, (byte[]) cms.getSignedContent().getContent());
		// setIncludeChain(2) brings in the CA as well as the signer, against one certificate in
		// the detached test where the option is not set.
		assertEquals(2, cms.getCertificatesAndCRLs("Collection", "BC").getCertificates(null).size());
		AttributeTable signedAttrs = si.getSignedAttributes();
		// The comments and the document name come back as signed attributes under these two OIDs.
		assertEquals("my comments", octets(signedAttrs, "1.3.6.1.4.1.311.88.2.2"));
		assertEquals("doc.txt", octets(signedAttrs, "1.3.6.1.4.1.311.88.2.1"));
		Attribute t = signedAttrs.get(CMSAttributes.signingTime);
		assertEquals(when, Time.getInstance(t.getAttrValues().getObjectAt(0)).getDate());
		// The timestamp string is carried as an unsigned attribute, outside what the signature
		// covers.
		assertEquals("ts-token", octets(si.getUnsignedAttributes(), "1.2.840.113549.1.9.16.14"));
	}

	@Test
	public void pkcs12DetachedBinarySignerOnly() throws Exception {
		JSign js = TestPki.pkcs12Signer();
		js.updateData(DATA);
		assertTrue(js.setDetached(true));
		// Format 1 gives DER bytes directly, so no Base64 decode follows.
		assertTrue(js.setSignatureFormat(1));
		CMSSignedData cms = new CMSSignedData(js.sign());
		assertNull(cms.getSignedContent());
		assertEquals(1, cms.getCertificatesAndCRLs("Collection", "BC").getCertificates(null).size());
		// A detached signature is verified by rebuilding it with the data supplied from outside.
		verify(new CMSSignedData(new CMSProcessableByteArray(DATA), cms.getEncoded()));
	}

	@Test
	public void pkcs12SecondKeyEntryChosen() throws Exception {
		// two.p12 holds the revoked key first and the signer second; the choice by issuer and
		// serial must still land on the signer, which verify checks by serial.
		JSign js = TestPki.pkcs12Signer(TestPki.p12Two);
		js.updateData(DATA);
		verify(new CMSSignedData(Base64.decode(js.sign())));
	}

	/** Loads the JKS store (store and key passwords) and chooses the certificate by issuer DN and serial. */
	private static JSign jksSigner(X509Certificate cert) throws Exception {
		// Static settings: path and passwords must be in place before setStoreType loads the store
		// and before the instance is made.
		JSign.setStoreInputStream(TestPki.jks.getPath());
		assertTrue(JSign.setStorePassword(TestPki.JKS_STORE_PASSWORD));
		assertTrue(JSign.setPassword(TestPki.JKS_KEY_PASSWORD));
		assertTrue(JSign.setStoreType("JKS"));
		JSign js = new JSign();
		// The serial is passed in upper case, so signer 2255 is looked up as 8CF; the error
		// message is shown if the lookup fails.
		assertTrue(js.getErrorMessage(), js.setSigningCertFromStore(TestPki.issuer(cert), TestPki.hex(cert).toUpperCase()));
		js.updateData(DATA);
		return js;
	}

	@Test
	public void jksStoreSignToFile() throws Exception {
		JSign js = jksSigner(TestPki.signer);
		File out = TestPki.file("jks.p7s");
		// signToFile writes Base64, as the decode of the file shows.
		assertTrue(js.getErrorMessage(), js.signToFile(out.getPath()));
		verify(new CMSSignedData(Base64.decode(Files.readAllBytes(out.toPath()))));
	}

	@Test
	public void signChunks() throws Exception {
		JSign js = TestPki.pkcs12Signer();
		// 6000 zero bytes make the Base64 output longer than one 4096-character chunk.
		js.updateData(new byte[6000]);
		int n = js.signChunksLength();
		assertTrue(n > 1);
		StringBuilder all = new StringBuilder();
		// Joined in index order, the chunks give back the whole Base64 signature.
		for (int i = 0; i < n; i++)
			all.append(js.getSignChunks(i));
		assertEquals(4096, js.getSignChunks(0).length());
		verify(new CMSSignedData(Base64.decode(all.toString())));

		// After switching to format 1 the chunk count is -1 with code 539.
		js.setSignatureFormat(1);
		assertEquals(-1, js.signChunksLength());
		assertEquals(539, js.getErrorCode());
	}

	@Test
	public void validationLevelsAgainstCertsAndCrlFolders() throws Exception {
		JSign js = jksSigner(TestPki.signer);
		assertTrue(js.setCertificateValidationLevel(2));
		verify(new CMSSignedData(Base64.decode(js.sign())));
		// Level 3 is refused with 141 while no revocation check level is set; after
		// setRevocationCheckLevel(1) the same call succeeds, so the order of these setters
		// matters.
		assertFalse(js.setCertificateValidationLevel(3));
		assertEquals(141, js.getErrorCode());
		assertTrue(js.setRevocationCheckLevel(1));
		assertTrue(js.setCertificateValidationLevel(3));
		verify(new CMSSignedData(Base64.decode(js.sign())));

		// The revoked certificate is listed in the CRL folder: with revocation level 2 and
		// validation level 3, sign gives null and code 133 with the ErrorMessages text.
		js = jksSigner(TestPki.revoked);
		js.setRevocationCheckLevel(2);
		js.setCertificateValidationLevel(3);
		assertNull(js.sign());
		assertEquals(133, js.getErrorCode());
		assertEquals(ErrorMessages.getMessage(133), js.getErrorMessage());
	}

	@Test
	public void rawSignature() throws Exception {
		JSign js = TestPki.pkcs12Signer();
		js.updateData(DATA);
		// With PKCS#7 off, sign returns a bare signature that the JDK Signature class verifies
		// over the data alone.
		js.setPKCS7(false);
		assertTrue(js.setSigAlgorithm("SHA256withRSA"));
		js.setSignatureFormat(1);
		byte[] raw = js.sign();
		assertNotNull(js.getErrorMessage(), raw);
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initVerify(TestPki.signer.getPublicKey());
		s.update(DATA);
		assertTrue(s.verify(raw));

		// Signature.verify resets the object, so the data is fed again before checking the Base64
		// form that format 0 returns.
		js.setSignatureFormat(0);
		s.update(DATA);
		assertTrue(s.verify(Base64.decode(js.sign())));
	}

	@Test
	public void signingTimeOutsideCertificateValidityRefused() throws Exception {
		JSign js = TestPki.pkcs12Signer();
		js.updateData(DATA);
		// The certificates are valid from one day before setup to 365 days after: ten days back is
		// before the start (535), 400 days ahead after the end (534).
		js.setSigningTime(new Date(System.currentTimeMillis() - 10 * TestPki.DAY));
		assertNull(js.sign());
		assertEquals(535, js.getErrorCode());
		js.setSigningTime(new Date(System.currentTimeMillis() + 400 * TestPki.DAY));
		assertNull(js.sign());
		assertEquals(534, js.getErrorCode());
	}

	@Test
	public void challengeResponseAppendedAndDetached() throws Exception {
		JSign js = TestPki.pkcs12Signer();
		// Once a challenge is set, setDetached(false) is refused with 157 and the output is
		// detached.
		assertTrue(js.setChallengeResponse("1234"));
		assertFalse(js.setDetached(false));
		assertEquals(157, js.getErrorCode());
		js.updateData(DATA);
		CMSSignedData cms = new CMSSignedData(Base64.decode(js.sign()));
		assertNull(cms.getSignedContent());
		// The signed content is the data, two underscores and the challenge: "data to sign__1234".
		verify(new CMSSignedData(new CMSProcessableByteArray((new String(DATA) + "__1234").getBytes()), cms.getEncoded()));
	}

	@Test
	public void largeFileToFile() throws Exception {
		JSign js = TestPki.pkcs12Signer();
		byte[] big = new byte[100000];
		// A non-zero last byte makes the content comparison fail if the tail of the file is lost.
		big[99999] = 7;
		File in = TestPki.file("large.bin"), out = TestPki.file("large.p7s");
		Files.write(in.toPath(), big);
		assertTrue(js.updateDataForLargeFile(in.getPath()));
		assertTrue(js.getErrorMessage(), js.signToFileForLargeFile(out.getPath()));
		// signToFileForLargeFile writes DER, not Base64, with the content attached.
		CMSSignedData cms = new CMSSignedData(Files.readAllBytes(out.toPath()));
		verify(cms);
		assertArrayEquals(big, (byte[]) cms.getSignedContent().getContent());
	}

	@Test
	public void selectedSignerCertDetails() throws Exception {
		JSign js = TestPki.pkcs12Signer();
		X509Certificate c = TestPki.signer;
		// Detail codes 1 to 6 give issuer DN, subject DN, lower-case hex serial, notBefore,
		// notAfter and the policy OID; 7 gives null with 512.
		assertEquals("CN=Test CA, O=Example", js.getSelectedSignerCertDetails(1));
		assertEquals("CN=Signer, O=Example", js.getSelectedSignerCertDetails(2));
		assertEquals(TestPki.hex(c), js.getSelectedSignerCertDetails(3));
		assertEquals(c.getNotBefore().toString(), js.getSelectedSignerCertDetails(4));
		assertEquals(c.getNotAfter().toString(), js.getSelectedSignerCertDetails(5));
		assertEquals("2.16.356.100.2.2", js.getSelectedSignerCertDetails(6));
		assertEquals(0, js.getErrorCode());
		assertNull(js.getSelectedSignerCertDetails(7));
		assertEquals(512, js.getErrorCode());
		assertArrayEquals(c.getEncoded(), Base64.decode(js.getSelectedSignerCertificate()));
	}

	@Test
	public void compareDnAndSerial() throws Exception {
		JSign js = TestPki.pkcs12Signer();
		js.updateData(DATA);
		js.setPKCS7(false);
		assertNotNull(js.sign()); // a raw signature (provider SUN) first
		// Case and spacing differences still compare equal; a real mismatch sets 1045.
		assertTrue(js.compareDN("CN=Signer, O=Example", "cn=Signer,o=Example"));
		assertFalse(js.compareDN("CN=Signer, O=Example", "CN=Other, O=Example"));
		assertEquals(1045, js.getErrorCode());
		assertEquals("2.16.356.100.2.2", js.getSelectedSignerCertDetails(6));
		// EMAILADDRESS matches E and S matches ST; a differing email value is a mismatch.
		assertTrue(js.compareDN("EMAILADDRESS=a@example.com, CN=Signer, S=KA", "E=a@example.com,CN=Signer,ST=KA"));
		assertFalse(js.compareDN("EMAILADDRESS=a@example.com, CN=Signer", "EMAILADDRESS=b@example.com, CN=Signer"));
		// Serials compare as hex numbers, ignoring a leading zero and case; a mismatch sets 1044.
		assertTrue(js.compareSerialNo("0A", "a"));
		assertFalse(js.compareSerialNo("0A", "b"));
		assertEquals(1044, js.getErrorCode());
	}

	@Test
	public void lunaHsmThroughStandIn() throws Exception {
		TestPki.pkcs12Signer(); // an earlier store in the same JVM must not stand in for the HSM
		// Points luna.pkcs12 at the PKCS#12 file and sets slot 1 and the password before
		// HSMSafeNet is chosen; the test then expects a LunaProvider store holding the signer.
		System.setProperty("luna.pkcs12", TestPki.p12.getPath());
		JSign.setPassword(TestPki.PASSWORD);
		JSign.setSlotID(1);
		assertTrue(JSign.setStoreType("HSMSafeNet"));
		JSign js = new JSign();
		assertTrue(js.getKeyStore().getProvider() instanceof LunaProvider);
		assertTrue(js.setSigningCertFromStore(TestPki.issuer(TestPki.signer), TestPki.hex(TestPki.signer)));
		js.updateData(DATA);
		verify(new CMSSignedData(Base64.decode(js.sign())));
	}

	@Test
	public void requiredFieldsEmpty() throws Exception {
		JSign js = TestPki.pkcs12Signer();
		// No data yet: sign gives null with 117 and the matching ErrorMessages text.
		assertNull(js.sign());
		assertEquals(117, js.getErrorCode());
		assertEquals(ErrorMessages.getMessage(117), js.getErrorMessage());
		// Empty comments (137), an empty issuer DN (240) and a serial matching no entry (536) are
		// each refused.
		assertFalse(js.setComments(""));
		assertEquals(137, js.getErrorCode());
		assertFalse(js.setSigningCertFromStore("", "1"));
		assertEquals(240, js.getErrorCode());
		assertFalse(js.setSigningCertFromStore(TestPki.issuer(TestPki.signer), "ffff"));
		assertEquals(536, js.getErrorCode());
	}
}
