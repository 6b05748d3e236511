package com.tcs.jie.jverify;

import com.tcs.jie.common.AttrParams;

import java.text.DateFormat;
import java.util.Date;

/**
 * Details of one signer: its certificate and the issuer certificate as strings with sizes, its
 * DNs, serial number, OCSP URL, a formatted expiry date and its attributes.
 */
public class SignerDetails {
	private String signerCert;
	private long signerCertSize;
	private String issuerCert;
	private long issuerCertSize;
	private String subjectDN;
	private String issuerDN;
	private String serialNo;
	private String OCSPURL;
	private String expiryDate;

	private AttrParams[] attribute;
	private long attrCount;

	/**
	 * Replaces the stored array with attrCount new, empty entries; attrCount is not set here, so
	 * it stays whatever setAttrCount last stored.
	 */
	private AttrParams[] createAttributeArray(int attrCount)
	{
		attribute = new AttrParams[attrCount];
		for(int i = 0 ; i < attrCount ; i++)
			attribute[i] = new AttrParams();

		return attribute;
	}
	/**
	 * @return the attribute
	 */
	public AttrParams[] getAttribute() {
		return attribute;
	}
	/**
	 * @return the attrCount
	 */
	public long getAttrCount() {
		return attrCount;
	}
	/**
	 * @param attrCount the attrCount to set
	 */
	public void setAttrCount(long attrCount) {
		this.attrCount = attrCount;
	}
	/**
	 * @return the expiryDate
	 */
	public String getExpiryDate() {
		return expiryDate;
	}
	/**
	 * @param expirySeconds the expiry time in seconds since the epoch
	 */
	public void setExpiryDate(long expirySeconds) {
		// The argument is in seconds and Date takes milliseconds, so 1700000000 becomes
		// 1700000000000; multiplying in long keeps large values from overflowing int.
		Date expiry = new Date(expirySeconds*1000);
		// Uses the default locale's date style, so the stored text has no time of day and differs
		// from one locale to another.
		DateFormat dateFormat = DateFormat.getDateInstance();
		this.expiryDate = dateFormat.format(expiry);
	}
	/**
	 * Stores the text as given, with no formatting, unlike the long overload.
	 */
	public void setExpiryDate(String strExpiryDate) {
		this.expiryDate = strExpiryDate;
	}
	/**
	 * @return the issuerCert
	 */
	public String getIssuerCert() {
		return issuerCert;
	}
	/**
	 * @param issuerCert the issuerCert to set
	 */
	public void setIssuerCert(String issuerCert) {
		this.issuerCert = issuerCert;
	}
	/**
	 * @return the issuerCertSize
	 */
	public long getIssuerCertSize() {
		return issuerCertSize;
	}
	/**
	 * @param issuerCertSize the issuerCertSize to set
	 */
	public void setIssuerCertSize(long issuerCertSize) {
		this.issuerCertSize = issuerCertSize;
	}
	/**
	 * @return the issuerDN
	 */
	public String getIssuerDN() {
		return issuerDN;
	}
	/**
	 * @param issuerDN the issuerDN to set
	 */
	public void setIssuerDN(String issuerDN) {
		this.issuerDN = issuerDN;
	}
	/**
	 * @return the oCSPURL
	 */
	public String getOCSPURL() {
		return OCSPURL;
	}
	/**
	 * @param url the oCSPURL to set
	 */
	public void setOCSPURL(String url) {
		OCSPURL = url;
	}
	/**
	 * @return the serialNo
	 */
	public String getSerialNo() {
		return serialNo;
	}
	/**
	 * @param serialNo the serialNo to set
	 */
	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}
	/**
	 * @return the signerCert
	 */
	public String getSignerCert() {
		return signerCert;
	}
	/**
	 * @param signerCert the signerCert to set
	 */
	public void setSignerCert(String signerCert) {
		this.signerCert = signerCert;
	}
	/**
	 * @return the signerCertSize
	 */
	public long getSignerCertSize() {
		return signerCertSize;
	}
	/**
	 * @param signerCertSize the signerCertSize to set
	 */
	public void setSignerCertSize(long signerCertSize) {
		this.signerCertSize = signerCertSize;
	}
	/**
	 * @return the subjectDN
	 */
	public String getSubjectDN() {
		return subjectDN;
	}
	/**
	 * @param subjectDN the subjectDN to set
	 */
	public void setSubjectDN(String subjectDN) {
		this.subjectDN = subjectDN;
	}

}
