package com.tcs.jie.verifier;

import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.security.auth.x500.X500Principal;

import unnamed.UserSuppliedAttribute;

/**
 * This class provides interface to signer information.
 */
public class SignerDetails {
	private X509Certificate rootCertificate;
	private String name;
	private X509Certificate signerCertificate;
	private X500Principal subjectPrincipal;
	private X500Principal issuerPrincipal;
	/**
	 * Hex digits from BigInteger.toString(16): lower case, with no leading zeros or separators.
	 */
	private String serialNumber;
	/**
	 * Validity dates are stored as Date.toString() text in the default time zone, not as Date
	 * objects.
	 */
	private String notAfter;
	private String notBefore;
	/**
	 * Null when the signer had no signed attributes. Otherwise, trailing slots past the filled
	 * ones can be empty attributes.
	 */
	private UserSuppliedAttribute[] attributes;
	/**
	 * Counts every signed and unsigned attribute, including ones not copied, so it can exceed the
	 * filled entries.
	 */
	private long attributeCount;
	private boolean verified;
	private ArrayList certificateChain;
	
	/**
	 * @return the root certificate of Signer.
	 */
	public X509Certificate getRootCertificate() {
		return rootCertificate;
	}
	/**
	 * @param rootCertificate the root certificate of signer to set.
	 */
	public void setRootCertificate(X509Certificate rootCertificate) {
		this.rootCertificate = rootCertificate;
	}
	/**
	 * @return the name of the Signer 
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param signer name of the signer to set
	 */
	public void setName(String signer) {
		this.name = signer;
	}
	/**
	 * @return the signerCertificate
	 */
	public X509Certificate getSignerCertificate() {
		return signerCertificate;
	}
	/**
	 * @param signerCertificate the signerCertificate to set
	 */
	public void setSignerCertificate(X509Certificate signerCertificate) {
		this.signerCertificate = signerCertificate;
	}
	/**
	 * @return the subject name of the signerCertificate.
	 */
	public String getSubjectName(){
		return subjectPrincipal.toString();
	}
	/**
	 * @param subjectPrincipal the subjectPrincipal to set
	 */
	public void setSubjectPrincipal(X500Principal subjectPrincipal) {
		this.subjectPrincipal = subjectPrincipal;
	}
	/**
	 * @return the issuer name of signerCertificate.
	 */
	public String getIssuerName(){
		return issuerPrincipal.toString();
	}
	/**
	 * @param issuerPrincipal the issuerPrincipal to set
	 */
	public void setIssuerPrincipal(X500Principal issuerPrincipal) {
		this.issuerPrincipal = issuerPrincipal;
	}
	/**
	 * @return the serialNumber of the signerCertificate.
	 */
	public String getSerialNumber() {
		return serialNumber;
	}
	/**
	 * @param serialNumber the serialNumber to set
	 */
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	/**
	 * @return the notAfter
	 */
	public String getNotAfter() {
		return notAfter;
	}
	/**
	 * @param notAfter the notAfter to set
	 */
	public void setNotAfter(String notAfter) {
		this.notAfter = notAfter;
	}
	/**
	 * @return the attributes
	 */
	public UserSuppliedAttribute[] getAttributes() {
		return attributes;
	}
	/**
	 * @param attributes the attributes to set
	 */
	public void setAttributes(UserSuppliedAttribute[] attributes) {
		this.attributes = attributes;
	}
	/**
	 * @return the attributeCount
	 */
	public long getAttributeCount() {
		return attributeCount;
	}
	/**
	 * @param attributeCount the attributeCount to set
	 */
	public void setAttributeCount(long attributeCount) {
		this.attributeCount = attributeCount;
	}
	/**
	 * @return the verified
	 */
	public boolean isVerified() {
		return verified;
	}
	/**
	 * @param verified the verified to set
	 */
	public void setVerified(boolean verified) {
		this.verified = verified;
	}
	
	/**
	 * @return the certificate chain of the signer, signer first
	 */
	public ArrayList getCertificateChain() {
		return certificateChain;
	}
	/**
	 * @param certificateChain the certificate chain to set
	 */
	public void setCertificateChain(ArrayList certificateChain) {
		this.certificateChain = certificateChain;
	}
	/**
	 * Package-private; public callers get the issuer only as a string.
	 */
	X500Principal getIssuerPrincipal() {
		return issuerPrincipal;
	}
	/**
	 * @return the notBefore
	 */
	public String getNotBefore() {
		return notBefore;
	}
	/**
	 * @param notBefore the notBefore to set
	 */
	public void setNotBefore(String notBefore) {
		this.notBefore = notBefore;
	}	
	
}
