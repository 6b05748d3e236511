package com.tcs.jie.jverify;

/**
 * Status codes from validating a signer certificate, one for each check: time validity, chain,
 * revocation and validity at signing time.
 */
public class SignerCertValidationResults {
	private long timeValidityStatus;
	private long chainValidityStatus;
	private long revCheckValidityStatus;
	private long validAtSigningTime;
	/**
	 * @return the chainValidityStatus
	 */
	public long getChainValidityStatus() {
		return chainValidityStatus;
	}
	/**
	 * @param chainValidityStatus the chainValidityStatus to set
	 */
	public void setChainValidityStatus(long chainValidityStatus) {
		this.chainValidityStatus = chainValidityStatus;
	}
	/**
	 * @return the revCheckValidityStatus
	 */
	public long getRevCheckValidityStatus() {
		return revCheckValidityStatus;
	}
	/**
	 * @param revCheckValidityStatus the revCheckValidityStatus to set
	 */
	public void setRevCheckValidityStatus(long revCheckValidityStatus) {
		this.revCheckValidityStatus = revCheckValidityStatus;
	}
	/**
	 * @return the timeValidityStatus
	 */
	public long getTimeValidityStatus() {
		return timeValidityStatus;
	}
	/**
	 * @param timeValidityStatus the timeValidityStatus to set
	 */
	public void setTimeValidityStatus(long timeValidityStatus) {
		this.timeValidityStatus = timeValidityStatus;
	}
	/**
	 * @return the validAtSigningTime
	 */
	public long getValidAtSigningTime() {
		return validAtSigningTime;
	}
	/**
	 * @param validAtSigningTime the validAtSigningTime to set
	 */
	public void setValidAtSigningTime(long validAtSigningTime) {
		this.validAtSigningTime = validAtSigningTime;
	}
}
