package unnamed;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * The signer's certificate and private key (or a handle to it) as fetched from the keystore.
 */
public class SignatureOutput {

	private X509Certificate certificate;

	private PrivateKey privateKey;

	public X509Certificate getCertificate() {
		return certificate;
	}

	/**
	 * Returns the same certificate as getCertificate; this class holds no keystore object of its
	 * own.
	 */
	public X509Certificate getStore() {
		return getCertificate();
	}

	public void setCertificate(X509Certificate certificate) {
		this.certificate = certificate;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(PrivateKey privateKey) {
		this.privateKey = privateKey;
	}
}
