/*
 * Groups a public key, an X.509 CRL and two dates, all null until set; the fields are public, so
 * callers may read or write them directly or through the matching getters and setters, which add
 * no checks.
 */
package com.tcs.jie.jverify;

import java.security.PublicKey;
import java.security.cert.X509CRL;
import java.util.Date;

public class CertificateParams {
	public PublicKey publickey = null;
	public X509CRL x509crl = null;
	public Date thisUpdate = null;
	public Date nextUpdate = null;

	public Date getNextUpdate() {
		return nextUpdate;
	}
	public void setNextUpdate(Date nextUpdate) {
		this.nextUpdate = nextUpdate;
	}
	public PublicKey getPublickey() {
		return publickey;
	}
	public void setPublickey(PublicKey publickey) {
		this.publickey = publickey;
	}
	public Date getThisUpdate() {
		return thisUpdate;
	}
	public void setThisUpdate(Date thisUpdate) {
		this.thisUpdate = thisUpdate;
	}
	public X509CRL getX509crl() {
		return x509crl;
	}
	public void setX509crl(X509CRL x509crl) {
		this.x509crl = x509crl;
	}
}
