package com.tcs.jie.example;

import com.tcs.jie.jsign.JSign;
import com.tcs.jie.jverify.JVerify;

/**
 * The library's example: signs a file with the certificate of a PKCS#12 file through jsign.JSign,
 * verifies the signature through jverify.JVerify, and prints the signer's subject and the result.
 * Usage: SignAndVerify dataFile pkcs12File password
 */
public class SignAndVerify {

	public static void main(String[] args) {
		if (args.length != 3) {
			System.out.println("Usage: SignAndVerify <data file> <PKCS#12 file> <password>");
			System.exit(2);
		}
		JSign js = new JSign();
		String signature = null;
		// Short-circuit: the data is read only if the certificate loaded; either failure leaves
		// signature null.
		if (js.setSigningCertFromFile(args[1], args[2]) && js.updateDataFile(args[0]))
			signature = js.sign();
		if (signature == null) {
			System.out.println("Signing failed: " + js.getErrorCode() + " " + js.getErrorMessage());
			System.exit(1);
		}

		JVerify jv = new JVerify();
		boolean valid = jv.updateSignature(signature.getBytes()) && jv.verifySignature(0);
		// The subject is printed even when verification failed.
		System.out.println("Signer: " + jv.getSignerDetails(0, 1));
		System.out.println(valid ? "Signature verified" : "Verification failed: " + jv.getErrorCode() + " " + jv.getErrorMessage());
		System.exit(valid ? 0 : 1);
	}
}
