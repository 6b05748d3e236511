package unnamed;

import java.security.cert.X509Certificate;

/**
 * A signing certificate listed from the keystore, with the alias it is stored under.
 */
public class CertificateEntry {

	private String alias;

	private X509Certificate certificate;

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	/**
	 * Alias and certificate are set separately and are null until set.
	 */
	public void setCertificate(X509Certificate certificate) {
		this.certificate = certificate;
	}
}
