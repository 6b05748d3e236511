/*
 * Bundles the inputs of one raw-signature check: signature and data items, a hash algorithm id,
 * issuer name and serial number, revocation settings and several certificate sources. Each sits in
 * a private field whose getter and setter store and return the value unchanged; unset ints and the
 * long read back as 0 and the rest as null.
 */
package com.tcs.jie.jverify;

import com.tcs.jie.common.DataItem;

public class RawVerificationParams {
	private DataItem dataItemSig;
	private DataItem dataItemData;
	/**
	 * An int flag rather than a boolean, so isVerifyCertificate hands back the raw number for
	 * callers to interpret.
	 */
	private int verifyCertificate;
	private int hashAlgID;
	private String issuerDN;
	private String serialNo;
	private int revCheckMode;
	private int revCheckLevel;
	private String certificateString;
	/**
	 * Set independently of certificateString; nothing here keeps this size in step with that
	 * string.
	 */
	private long certSize;
	private int certStoreType;
	private String certFilePath;
	/**
	 * Held as a plain String alongside certFilePath and returned as is by getCertFilePwd.
	 */
	private String certFilePwd;
	/**
	 * No setter checks this value against certStoreType or the other certificate fields.
	 */
	private int certDestination;

	public int getCertDestination() {
		return certDestination;
	}
	public void setCertDestination(int certDestination) {
		this.certDestination = certDestination;
	}
	public String getCertFilePath() {
		return certFilePath;
	}
	public void setCertFilePath(String certFilePath) {
		this.certFilePath = certFilePath;
	}
	public String getCertFilePwd() {
		return certFilePwd;
	}
	public void setCertFilePwd(String certFilePwd) {
		this.certFilePwd = certFilePwd;
	}
	public String getCertificateString() {
		return certificateString;
	}
	public void setCertificateString(String certificateString) {
		this.certificateString = certificateString;
	}
	public long getCertSize() {
		return certSize;
	}
	public void setCertSize(long certSize) {
		this.certSize = certSize;
	}
	public int getCertStoreType() {
		return certStoreType;
	}
	public void setCertStoreType(int certStoreType) {
		this.certStoreType = certStoreType;
	}
	public DataItem getDataItemData() {
		return dataItemData;
	}
	public void setDataItemData(DataItem dataItemData) {
		this.dataItemData = dataItemData;
	}
	public DataItem getDataItemSig() {
		return dataItemSig;
	}
	public void setDataItemSig(DataItem dataItemSig) {
		this.dataItemSig = dataItemSig;
	}
	public int getHashAlgID() {
		return hashAlgID;
	}
	public void setHashAlgID(int hashAlgID) {
		this.hashAlgID = hashAlgID;
	}
	public String getIssuerDN() {
		return issuerDN;
	}
	public void setIssuerDN(String issuerDN) {
		this.issuerDN = issuerDN;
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
	public String getSerialNo() {
		return serialNo;
	}
	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}
	public int isVerifyCertificate() {
		return verifyCertificate;
	}
	public void setVerifyCertificate(int verifyCertificate) {
		this.verifyCertificate = verifyCertificate;
	}
}
