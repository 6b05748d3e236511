package unnamed;

import java.security.cert.X509Certificate;

import com.tcs.jie.utils.ErrorMessages;
import com.tcs.jie.verifier.JVerify;
import com.tcs.jie.verifier.SignatureResult;

/**
 * Verification provider that JVerify loads by class name (BCVerify, JCEVerify). Status codes
 * are reported through the error holder shared with JVerify; the long results are error codes,
 * 0 meaning success.
 */
public interface Verifier {

	/**
	 * Takes the signature, data, certificates and error holder from the given JVerify.
	 */
	boolean intialize(JVerify jVerify);

	/**
	 * Parses the signature and verifies its signers.
	 */
	SignatureResult parseSignatures();

	/**
	 * Verifies a raw signature and returns the error holder with the outcome.
	 */
	ErrorMessages verifyRawSignatures();

	/**
	 * Writes the content of the large signed file to the given path.
	 */
	boolean getDecodedDataFromLargeFile(String outPath);

	/**
	 * Reads the extensions of the certificate that the class and policy lookups use.
	 */
	long loadCertificateInfo(X509Certificate certificate);

	/**
	 * Fills the holder with the certificate class of the loaded certificate.
	 */
	long getCertificateClassInfo(DataBlock certClass);

	/**
	 * Fills the holder with the certificate policies of the loaded certificate.
	 */
	long getCertificatePoliciesInfo(DataBlock policies);

	/**
	 * Compares two distinguished names: 0 when equal.
	 */
	long compareDN(String dn1, String dn2);
}
