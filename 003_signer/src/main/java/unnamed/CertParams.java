package unnamed;

/**
 * The signing certificate the caller chose: its issuer DN (kept as "subject"), hex serial and
 * keystore alias, and the name of the provider of the keystore the key comes from.
 */
public class CertParams {

	/** the issuer DN of the chosen certificate */
	private String subject;

	private String serialNo;

	private String alias;

	/**
	 * The value is read back through getStoreType(), not a getter of the same name.
	 */
	private String providerName;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public String getAlias() {
		return alias;
	}

	/**
	 * This is another name for getAlias().
	 */
	public String getCertAlias() {
		return getAlias();
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	/** Returns the keystore provider name set with setProviderName. */
	public String getStoreType() {
		return providerName;
	}
}
