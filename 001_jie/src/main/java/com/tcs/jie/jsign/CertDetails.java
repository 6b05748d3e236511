/*
 * Holds display details of one certificate (subject and issuer names, serial number, a type code
 * and an expiry string), filled through setters and read back through getters, with one setter
 * turning an epoch-seconds expiry into a formatted date string.
 */
package com.tcs.jie.jsign;

import java.text.DateFormat;
import java.util.Date;

public class CertDetails
{
	private int		typeOfCertificate ;
	private String  subjectDN,
					issuerDN,
					serialNo,
					expiryDate;
	
	public int getTypeOfCertificate() {
		return typeOfCertificate;
	}

	public void setTypeOfCertificate(int typeOfCertificate) {
		this.typeOfCertificate = typeOfCertificate;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}
	
	/* Expiry given in seconds since the epoch */
	public void setExpiryDate(long expirySeconds) {
		Date date = new Date( expirySeconds * 1000);
		DateFormat formatter = DateFormat. getDateInstance() ;
		this.expiryDate = formatter.format(date);
	}
	public String getIssuerDN() {
		return issuerDN;
	}

	public void setIssuerDN(String issuerDN) {
		this.issuerDN = issuerDN;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public String getSubjectDN() {
		return subjectDN;
	}

	public void setSubjectDN(String subjectDN) {
		this.subjectDN = subjectDN;
	}

}
