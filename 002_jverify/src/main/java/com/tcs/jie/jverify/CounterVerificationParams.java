/*
 * Carries the settings for one counter-signature check in private fields with plain getters and
 * setters; unset ints and the long default to 0, the object fields to null, and no setter
 * validates its value.
 */
package com.tcs.jie.jverify;

import com.tcs.jie.common.DataItem;

public class CounterVerificationParams {
	private DataItem dataItemSig;
	/**
	 * Stored as an int, not a boolean, so isVerifyCounterCertificate returns that int and callers
	 * must interpret it themselves.
	 */
	private int verifyCounterCertificate;
	/**
	 * No range check ties this index to any count of signers.
	 */
	private int signerIndex;
	private String counterSignerCertificate;
	/**
	 * Kept apart from counterSignerCertificate and never compared with that string's length, so
	 * callers must set both consistently.
	 */
	private long counterSignerCertSize;
	private int certStoreType;
	private int revCheckMode;
	private int revCheckLevel;

	public int getCertStoreType() {
		return certStoreType;
	}
	public void setCertStoreType(int certStoreType) {
		this.certStoreType = certStoreType;
	}
	public String getCounterSignerCertificate() {
		return counterSignerCertificate;
	}
	public void setCounterSignerCertificate(String counterSignerCertificate) {
		this.counterSignerCertificate = counterSignerCertificate;
	}
	public long getCounterSignerCertSize() {
		return counterSignerCertSize;
	}
	public void setCounterSignerCertSize(long counterSignerCertSize) {
		this.counterSignerCertSize = counterSignerCertSize;
	}
	public DataItem getDataItemSig() {
		return dataItemSig;
	}
	public void setDataItemSig(DataItem dataItemSig) {
		this.dataItemSig = dataItemSig;
	}
	public int getRevCheckLevel() {
		return revCheckLevel;
	}
	public void setRevCheckLevel(int revCheckLevel) {
		this.revCheckLevel = revCheckLevel;
	}
	public int getRevCheckMode() {
		return revCheckMode;
	}
	public void setRevCheckMode(int revCheckMode) {
		this.revCheckMode = revCheckMode;
	}
	public int getSignerIndex() {
		return signerIndex;
	}
	public void setSignerIndex(int signerIndex) {
		this.signerIndex = signerIndex;
	}
	public int isVerifyCounterCertificate() {
		return verifyCounterCertificate;
	}
	public void setVerifyCounterCertificate(int verifyCounterCertificate) {
		this.verifyCounterCertificate = verifyCounterCertificate;
	}
}
