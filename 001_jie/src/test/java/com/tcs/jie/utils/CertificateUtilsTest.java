/*
 * Tests chain building, certificate validation, CRL lookup and the file filter of the utils
 * package against a three-level PKI of root, sub CA and signer, made once per class with TestPki.
 * Most tests call CertificateValidator through check with an explicit chain and CRL list and read
 * three statuses, where 1 is the passing value in every assertion here. Each dated certificate
 * gets its own serial from TestPki's counter, so a re-made leaf can be revoked without revoking
 * leaf.
 */
package com.tcs.jie.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unnamed.CertificateValidationResult;

public class CertificateUtilsTest {
	private static final String ROOT = "CN=Test Root", SUB = "CN=Test Sub CA", LEAF = "CN=Signer";
	private static KeyPair rootKp, subKp, leafKp, otherKp;
	private static X509Certificate root, sub, leaf;
	private static X509CRL rootCrl, subCrl;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void makePki() throws Exception {
		rootKp = TestPki.keys();
		subKp = TestPki.keys();
		leafKp = TestPki.keys();
		otherKp = TestPki.keys();
		// Root and sub are valid from yesterday for ten days, the leaf from yesterday to five days
		// ahead; each is signed by the key of the level above.
		root = TestPki.root(ROOT, rootKp);
		sub = TestPki.cert(SUB, subKp.getPublic(), ROOT, rootKp.getPrivate(), -1, 10, true);
		leaf = leaf(-1, 5);
		// Both CRLs are issued now (daysAgo 0), revoke nothing and name a next update seven days
		// later.
		rootCrl = TestPki.crl(ROOT, rootKp.getPrivate(), 0);
		subCrl = TestPki.crl(SUB, subKp.getPrivate(), 0);
	}

	private static X509Certificate leaf(int fromDays, int toDays) throws Exception {
		return TestPki.cert(LEAF, leafKp.getPublic(), SUB, subKp.getPrivate(), fromDays, toDays, false);
	}

	/**
	 * Returns a fresh mutable raw list, the untyped form the validator and builder take; with no
	 * items it is empty.
	 */
	private static ArrayList list(Object... items) {
		return new ArrayList(Arrays.asList(items));
	}

	/** Validates c with the chain c, sub CA, chainRoot and the given CRLs. */
	private static CertificateValidationResult check(X509Certificate c, X509Certificate chainSub, X509Certificate chainRoot, int level,
			int revocationLevel, X509CRL... crls) {
		// The cast passes the CRL array as the varargs array itself, so each CRL becomes one list
		// item.
		return new CertificateValidator(c, list(c, chainSub, chainRoot), list((Object[]) crls))
				.validate(level, revocationLevel, null);
	}

	private static String pem(String type, byte[] der) {
		// The MIME encoder breaks the Base64 into 76-character lines, as in a PEM body.
		return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder().encodeToString(der) + "\n-----END " + type + "-----\n";
	}

	@Test
	public void chainFromLoadedFolderCompletesOrNot() throws Exception {
		File certs = tmp.newFolder("certs");
		Files.write(new File(certs, "root.cer").toPath(), root.getEncoded());
		Files.write(new File(certs, "sub.cer").toPath(), pem("CERTIFICATE", sub.getEncoded()).getBytes());
		X509Certificate other = TestPki.root("CN=Other Root", otherKp);
		Files.write(new File(certs, "other.cer").toPath(), Base64.getMimeEncoder().encode(other.getEncoded()));
		Files.write(new File(certs, "broken.cer").toPath(), "not a certificate".getBytes());
		Files.write(new File(certs, "notes.txt").toPath(), pem("CERTIFICATE", leaf.getEncoded()).getBytes());
		CertificateRepository.loadFiles(certs.getPath(), ".cer");
		// Three certificates are expected: root as DER, sub as PEM and other as bare Base64;
		// broken.cer does not parse, and notes.txt is skipped by the ".cer" filter although it
		// holds a valid PEM certificate.
		assertEquals(3, CertificateRepository.getCertificates().size());

		X509Certificate[] chain = CertificateChainBuilder.buildChain(leaf, CertificateRepository.getCertificates());
		assertArrayEquals(new X509Certificate[] { leaf, sub, root }, chain);
		// A self-signed certificate is its own complete chain, even with an empty pool.
		assertArrayEquals(new X509Certificate[] { root }, CertificateChainBuilder.buildChain(root, list()));

		// issuer missing from the pool, a CA of the right name with another key, no certificate
		X509Certificate orphan = TestPki.cert(LEAF, leafKp.getPublic(), "CN=Missing CA", otherKp.getPrivate(), -1, 5, false);
		assertNull(CertificateChainBuilder.buildChain(orphan, CertificateRepository.getCertificates()));
		X509Certificate forged = TestPki.cert(LEAF, leafKp.getPublic(), SUB, otherKp.getPrivate(), -1, 5, false);
		// forged names the right issuer but is signed by otherKp, so sub's key cannot verify it
		// and no chain results.
		assertNull(CertificateChainBuilder.buildChain(forged, CertificateRepository.getCertificates()));
		assertNull(CertificateChainBuilder.buildChain(null, CertificateRepository.getCertificates()));

		File crls = tmp.newFolder("crls");
		Files.write(new File(crls, "root.crl").toPath(), rootCrl.getEncoded());
		Files.write(new File(crls, "sub.crl").toPath(), pem("X509 CRL", subCrl.getEncoded()).getBytes());
		CertificateRepository.loadFiles(crls.getPath(), ".crl");
		assertEquals(2, CertificateRepository.getCrls().size());
		// Loading CRLs leaves the certificate count at three.
		assertEquals(3, CertificateRepository.getCertificates().size());
	}

	@Test
	public void validateDatesAndRevocation() throws Exception {
		CertificateValidationResult good = check(leaf, sub, root, 3, 2, rootCrl, subCrl);
		// Level 3 with revocation level 2 checks the dates, the chain and both CRLs.
		assertEquals(1, good.getValidityStatus());
		assertEquals(1, good.getChainStatus());
		assertEquals(1, good.getRevocationStatus());
		// default level 1 of the signer: no chain, no CRLs
		CertificateValidationResult plain = new CertificateValidator(leaf, null, null).validate(1, 0, null);
		assertEquals(1, plain.getChainStatus());
		assertEquals(1, plain.getRevocationStatus());
		// the verifier's form
		assertEquals(1, new CertificateValidator(leaf, list(leaf, sub, root)).validate(2, 0, null).getValidityStatus());

		// leaf(-10, -1) ended yesterday; leaf(2, 5) starts in two days.
		assertEquals(CertificateValidationResult.EXPIRED, check(leaf(-10, -1), sub, root, 2, 0).getValidityStatus());
		assertEquals(CertificateValidationResult.NOT_YET_VALID, check(leaf(2, 5), sub, root, 2, 0).getValidityStatus());

		X509Certificate revoked = leaf(-1, 5);
		// revokingSubCrl lists only the serial of revoked, so leaf, with another serial, passes
		// the same CRL.
		X509CRL revokingSubCrl = TestPki.crl(SUB, subKp.getPrivate(), 0, revoked);
		assertEquals(CertificateValidationResult.REVOKED, check(revoked, sub, root, 3, 1, rootCrl, revokingSubCrl).getRevocationStatus());
		assertEquals(1, check(leaf, sub, root, 3, 1, rootCrl, revokingSubCrl).getRevocationStatus());
		// a revoked CA counts only when the whole chain is checked
		X509CRL revokingRootCrl = TestPki.crl(ROOT, rootKp.getPrivate(), 0, sub);
		assertEquals(CertificateValidationResult.CA_REVOKED, check(leaf, sub, root, 3, 2, revokingRootCrl, subCrl).getRevocationStatus());
		// Revocation level 1 reads only the signer's CRL, so the revoked sub CA goes unnoticed.
		assertEquals(1, check(leaf, sub, root, 3, 1, revokingRootCrl, subCrl).getRevocationStatus());
		// Without the root CRL, revocation level 2 reports it missing; revocation level 0 with
		// validation level 3 is refused as a bad level.
		assertEquals(CertificateValidationResult.CRL_MISSING, check(leaf, sub, root, 3, 2, subCrl).getRevocationStatus());
		assertEquals(CertificateValidationResult.BAD_REVOCATION_LEVEL, check(leaf, sub, root, 3, 0, rootCrl, subCrl).getRevocationStatus());
		// revocation is checked at level 3 only
		assertEquals(1, check(revoked, sub, root, 2, 1, rootCrl, revokingSubCrl).getRevocationStatus());
	}

	@Test
	public void validateChainSignaturesAndDates() throws Exception {
		X509Certificate forged = TestPki.cert(LEAF, leafKp.getPublic(), SUB, otherKp.getPrivate(), -1, 5, false);
		CertificateValidationResult result = check(forged, sub, root, 2, 0);
		// The forged signer fails on its own signature while the sub-to-root links still pass, so
		// the two statuses are independent.
		assertEquals(CertificateValidationResult.INVALID_SIGNATURE, result.getValidityStatus());
		assertEquals(1, result.getChainStatus());

		X509Certificate fakeRoot = TestPki.root(ROOT, otherKp);
		// fakeRoot has the root's name but another key, so sub's signature does not verify under
		// it.
		result = check(leaf, sub, fakeRoot, 2, 0);
		assertEquals(1, result.getValidityStatus());
		assertEquals(CertificateValidationResult.CHAIN_BROKEN, result.getChainStatus());
		// selfSigned names itself as issuer but is signed by otherKp, not by the key it holds, so
		// it cannot verify itself.
		X509Certificate selfSigned = TestPki.cert(LEAF, leafKp.getPublic(), LEAF, otherKp.getPrivate(), -1, 5, true);
		assertEquals(CertificateValidationResult.CHAIN_BROKEN, new CertificateValidator(selfSigned, list(selfSigned)).validate(2, 0, null).getChainStatus());

		X509Certificate expiredSub = TestPki.cert(SUB, subKp.getPublic(), ROOT, rootKp.getPrivate(), -10, -1, true);
		// A CA outside its validity period shows in the chain status, not in the validity status.
		assertEquals(CertificateValidationResult.CHAIN_EXPIRED, check(leaf, expiredSub, root, 2, 0).getChainStatus());
		X509Certificate laterSub = TestPki.cert(SUB, subKp.getPublic(), ROOT, rootKp.getPrivate(), 2, 10, true);
		assertEquals(CertificateValidationResult.CHAIN_NOT_YET_VALID, check(leaf, laterSub, root, 2, 0).getChainStatus());
	}

	@Test
	public void findCrlOfIssuerAmongSeveral() throws Exception {
		// olderSubCrl was issued three days ago and appears twice around the current subCrl;
		// findCrl matches by the issuer's public key and must return the newer one.
		X509CRL olderSubCrl = TestPki.crl(SUB, subKp.getPrivate(), 3);
		ArrayList crls = list(rootCrl, olderSubCrl, subCrl, olderSubCrl);
		assertSame(subCrl, CrlLocator.findCrl(crls, subKp.getPublic()));
		assertSame(rootCrl, CrlLocator.findCrl(crls, rootKp.getPublic()));
		// No CRL here is signed by otherKp, and a null list also gives null.
		assertNull(CrlLocator.findCrl(crls, otherKp.getPublic()));
		assertNull(CrlLocator.findCrl(null, subKp.getPublic()));
	}

	@Test
	public void fileFilterAcceptsItsExtensionsAndFolders() throws Exception {
		ExtensionFileFilter filter = new ExtensionFileFilter("pfx", "p12");
		// The extension match ignores case ("P12"), folders pass, and only the last extension
		// counts, so "keys.p12.txt" fails.
		assertTrue(filter.accept(new File("keys.P12")));
		assertTrue(filter.accept(tmp.getRoot()));
		assertFalse(filter.accept(new File("keys.p12.txt")));
	}
}
