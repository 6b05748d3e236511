package com.tcs.jie.verifier;

import unnamed.DataBlock;

/**
 * This class represents result of verification of signatures.
 */
public class SignatureResult {
	private boolean valid;
	/**
	 * parseSignatures sets this to the number of SignerInfos, matching the length of signers.
	 */
	private int signerCount;
	private SignerDetails[] signers;
	/**
	 * For detached signatures this may hold the content with "__" and a suffix appended, not the
	 * verified bytes.
	 */
	private DataBlock content;
	/**
	 * True only when the PKCS#7 itself carried the content.
	 */
	private boolean contentEmbedded;
	
	/**
	 * @return the valid
	 */
	public boolean isValid() {
		return valid;
	}
	/**
	 * @param valid the valid to set
	 */
	public void setValid(boolean valid) {
		this.valid = valid;
	}
	/**
	 * @return the signerCount
	 */
	public int getSignerCount() {
		return signerCount;
	}
	/**
	 * @param signerCount the signerCount to set
	 */
	public void setSignerCount(int signerCount) {
		this.signerCount = signerCount;
	}
	/**
	 * @return the signers
	 */
	public SignerDetails[] getSigners() {
		return signers;
	}
	/**
	 * @param vds the signers to set
	 */
	public void setSigners(SignerDetails[] vds) {
		this.signers = vds;
	}
	/**
	 * @return the content
	 */
	public DataBlock getContent() {
		return content;
	}
	/**
	 * @param content the content to set
	 */
	public void setContent(DataBlock content) {
		this.content = content;
	}
	/**
	 * @return the isContentEmbedded
	 */
	public boolean isContentEmbedded() {
		return contentEmbedded;
	}
	/**
	 * @param isContentEmbedded the isContentEmbedded to set
	 */
	public void setContentEmbedded(boolean isContentEmbedded) {
		this.contentEmbedded = isContentEmbedded;
	}


}
