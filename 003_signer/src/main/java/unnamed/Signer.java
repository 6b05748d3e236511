package unnamed;

import java.security.cert.X509Certificate;

/**
 * A signature provider that the signer loads by class name from the provider configuration
 * (BCSign for "BC", JCESign for "SUN"). Each method returns 0 on success or an error code.
 */
public interface Signer {

	long sign(SignParams params, DataBlock signedData);

	long rawSign(SignParams params, DataBlock signedData);

	long cosign(SignParams params, DataBlock signedData);

	/**
	 * Follows the interface rule: 0 when the two names count as equal, otherwise an error code.
	 */
	long compareDN(String dn1, String dn2);

	long getCertificateClassInfo(X509Certificate cert, DataBlock classType);
}
