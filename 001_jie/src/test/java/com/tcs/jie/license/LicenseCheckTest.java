/*
 * Feeds licences that fail verification to the static LicenseCheck and expects validate to throw
 * with a fixed message. It then forces the private status field to -100 and shows that validate
 * passes even with an empty licence. Both tests share LicenseCheck's static state, so the second
 * resets status to 0 in finally, keeping later tests unvalidated.
 */
package com.tcs.jie.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;

/**
 * The licence check: a licence that cannot be verified with the vendor certificate is refused
 * and leaves the state unvalidated; a state already validated is not checked again.
 */
public class LicenseCheckTest {

	private static void assertRefused(byte[] license) {
		LicenseCheck.loadLicense(license);
		try {
			LicenseCheck.validate();
			fail("licence accepted");
		} catch (ValidatorException e) {
			assertEquals("License Validation failed.", e.getMessage());
		}
		// -100 is the value the second test plants as validated, so a refused licence must not
		// leave the status there.
		assertNotEquals(-100, LicenseCheck.getStatus());
	}

	@Test
	public void unverifiableLicenceRefused() throws Exception {
		assertRefused(null);
		assertRefused("type=I".getBytes());

		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		KeyPair notVendor = kpg.generateKeyPair();
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		// The content is a real CMS signature over licence-like text, but its signer is a fresh
		// RSA key that the vendor certificate cannot verify.
		gen.addSigner(notVendor.getPrivate(), new byte[] { 1 }, CMSSignedDataGenerator.DIGEST_SHA1);
		byte[] signed = gen.generate(new CMSProcessableByteArray("type=I\nstatus=LN\n".getBytes()), true,
				new BouncyCastleProvider()).getEncoded();
		assertRefused(signed);
	}

	@Test
	public void validatedStateNotCheckedAgain() throws Exception {
		Field status = LicenseCheck.class.getDeclaredField("status");
		status.setAccessible(true);
		status.setInt(null, -100);
		try {
			LicenseCheck.loadLicense(new byte[0]);
			LicenseCheck.validate();
		} finally {
			status.setInt(null, 0);
		}
	}
}
