/*
 * Holds plain values with no checks: each setter stores its argument as given, nulls included, and
 * each field stays null, or 0 for the key usage, until set.
 */
package unnamed;

import javax.security.auth.x500.X500Principal;

/**
 * Details of a signing certificate as shown to the caller: names, hex serial, validity dates, the
 * encoded certificate, a key-usage code and the keystore alias. JSign and the selection dialog
 * use different names for the same values; each value lives in one field.
 */
public class CertDetails {

	/**
	 * Principals are kept apart from the DN strings below; setting one never updates the other, so
	 * a caller reading both must set both.
	 */
	private X500Principal issuerPrincipal;

	private X500Principal subjectPrincipal;

	private String issuerDn;

	private String subjectDn;

	/**
	 * Stored as given; nothing here parses it or checks that it is hex.
	 */
	private String serialNo;

	/**
	 * Both dates are strings in the caller's format; nothing compares them or checks their order.
	 */
	private String notBefore;

	private String notAfter;

	private String encodedCert;

	/**
	 * Stays 0 until setKeyUsage is called, so 0 cannot be told apart from a value never set.
	 */
	private int keyUsage;

	private String alias;

	public X500Principal getIssuerPrincipal() {
		return issuerPrincipal;
	}

	public void setIssuerPrincipal(X500Principal issuerPrincipal) {
		this.issuerPrincipal = issuerPrincipal;
	}

	public X500Principal getSubjectPrincipal() {
		return subjectPrincipal;
	}

	public void setSubjectPrincipal(X500Principal subjectPrincipal) {
		this.subjectPrincipal = subjectPrincipal;
	}

	public String getIssuerDn() {
		return issuerDn;
	}

	public String getIssuerName() {
		return getIssuerDn();
	}

	public void setIssuerDn(String issuerDn) {
		this.issuerDn = issuerDn;
	}

	public void setIssuerDN(String issuerDn) {
		setIssuerDn(issuerDn);
	}

	public String getSubjectDn() {
		return subjectDn;
	}

	public String getSubjectName() {
		return getSubjectDn();
	}

	public void setSubjectDn(String subjectDn) {
		this.subjectDn = subjectDn;
	}

	public void setSubjectDN(String subjectDn) {
		setSubjectDn(subjectDn);
	}

	public String getSerialNo() {
		return serialNo;
	}

	public String getSerialNumber() {
		return getSerialNo();
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public void setSerialNumber(String serialNo) {
		setSerialNo(serialNo);
	}

	/**
	 * The only getter for notBefore; unlike the other values it has no second name.
	 */
	public String getValidFrom() {
		return notBefore;
	}

	public void setNotBefore(String notBefore) {
		this.notBefore = notBefore;
	}

	public String getValidTo() {
		return notAfter;
	}

	/**
	 * Reads the same field as getValidTo, so setNotAfter and setExpirationDate both change what it
	 * returns.
	 */
	public String getExpirationDate() {
		return getValidTo();
	}

	public void setNotAfter(String notAfter) {
		this.notAfter = notAfter;
	}

	public void setExpirationDate(String notAfter) {
		setNotAfter(notAfter);
	}

	public String getEncodedCert() {
		return encodedCert;
	}

	public void setEncodedCert(String encodedCert) {
		this.encodedCert = encodedCert;
	}

	public int getKeyUsage() {
		return keyUsage;
	}

	public void setKeyUsage(int keyUsage) {
		this.keyUsage = keyUsage;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}
