/*
 * Carries the settings for a counter-signature: the data to sign, the signer certificate, numeric
 * codes for hash, format, destination and revocation checking, PIN and validation flags, and an
 * output path. It has no constructor, so unlike RawSigParams and SigParams every field starts at
 * the Java default: null objects, zero codes and false flags.
 */
package com.tcs.jie.jsign;

import com.tcs.jie.common.CertParams;
import com.tcs.jie.common.DataItem;

public class CounterSigParams {
			
	/**
	 * Reached through getDataItem and setDataItem, not a getter named after the field; it stays
	 * null until set.
	 */
	private DataItem		dataItemData ;
	
	private CertParams		cert;
	
	/**
	 * Kept as plain long codes; nothing in this class checks their range, so any value set is
	 * returned unchanged.
	 */
	private long			hashAlgId,
							sigFormat;
	
	private boolean			validateCertBeforeSigning,
							askPinAlways ;
	
	/**
	 * These also default to 0 here, whereas RawSigParams and SigParams start them at 2, 2 and 1.
	 */
	private long			sigDest,
							revCheckMode,
							revCheckLevel;
	
	private String outputFilePath;
	
	
	public boolean isAskPinAlways() {
		return askPinAlways;
	}

	public void setAskPinAlways(boolean askPinAlways) {
		this.askPinAlways = askPinAlways;
	}

	public CertParams getCert() {
		return cert;
	}

	public void setCert(CertParams cert) {
		this.cert = cert;
	}

	public DataItem getDataItem() {
		return dataItemData;
	}

	public void setDataItem(DataItem dataItem) {
		this.dataItemData = dataItem;
	}

	public long getHashAlgId() {
		return hashAlgId;
	}

	public void setHashAlgId(long hashAlgId) {
		this.hashAlgId = hashAlgId;
	}

	public String getOutputFilePath() {
		return outputFilePath;
	}

	public void setOutputFilePath(String outputFilePath) {
		this.outputFilePath = outputFilePath;
	}

	public long getRevCheckLevel() {
		return revCheckLevel;
	}

	public void setRevCheckLevel(long revCheckLevel) {
		this.revCheckLevel = revCheckLevel;
	}

	public long getRevCheckMode() {
		return revCheckMode;
	}

	public void setRevCheckMode(long revCheckMode) {
		this.revCheckMode = revCheckMode;
	}

	public long getSigDest() {
		return sigDest;
	}

	public void setSigDest(long sigDest) {
		this.sigDest = sigDest;
	}

	public long getSigFormat() {
		return sigFormat;
	}

	public void setSigFormat(long sigFormat) {
		this.sigFormat = sigFormat;
	}

	public boolean isValidateCertBeforeSigning() {
		return validateCertBeforeSigning;
	}

	public void setValidateCertBeforeSigning(boolean validateCertBeforeSigning) {
		this.validateCertBeforeSigning = validateCertBeforeSigning;
	}

	

	
}
