/*
 * Holds a signer count and a SignerDetails array; getSignerDetails returns the array reference
 * itself, so changes callers make show here.
 */
package com.tcs.jie.jverify;

public class SignatureDetails {

	private int signerCount;
	private SignerDetails[] signerDetails;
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
	 * Private helper that replaces the array with signerCount new entries but leaves the
	 * signerCount field as it was.
	 */
	private SignerDetails[] createSignerDetailsArray(int signerCount)
	{
		signerDetails = new SignerDetails[signerCount];
		for(int i = 0 ; i < signerCount ; i++)
		{
			signerDetails[i] = new SignerDetails();
		}

		return signerDetails;
	}

	/**
	 * @return the signerDetails
	 */
	public SignerDetails[] getSignerDetails() {
		return signerDetails;
	}
}
