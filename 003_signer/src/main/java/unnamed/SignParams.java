package unnamed;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

/**
 * Parameters that a signature generator hands to a Signer. The generators set the values under
 * one name and the providers read them under another; each value lives in one field.
 */
public class SignParams {

	private ArrayList attributes;

	/** true when the data goes inside the signature; BCSign reads it as isDetached(). */
	private boolean contentIncluded;

	private int includeChain;

	private PrivateKey privateKey;

	private X509Certificate certificate;

	private DataBlock signData;

	private String inputFile;

	private String outputFile;

	private boolean useSignedAttributes;

	/** 0 = Base64, 1 = binary */
	private int signatureFormat;

	private String hashAlgorithm;

	private String signatureAlgorithm;

	/** the name of the provider that holds the key */
	private String providerName;

	private ArrayList certificateList;

	private String certAlias;

	public ArrayList getAttributes() {
		return attributes;
	}

	public void setAttributes(ArrayList attributes) {
		this.attributes = attributes;
	}

	public void setContentIncluded(boolean contentIncluded) {
		this.contentIncluded = contentIncluded;
	}

	/**
	 * Returns the content-included flag: BCSign encapsulates the data when this is true.
	 */
	public boolean isDetached() {
		return contentIncluded;
	}

	/**
	 * The value is read back through getChainOption().
	 */
	public void setIncludeChain(int includeChain) {
		this.includeChain = includeChain;
	}

	/** 2 = complete chain, 1 = signer certificate only */
	public int getChainOption() {
		return includeChain;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(PrivateKey privateKey) {
		this.privateKey = privateKey;
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	public void setCertificate(X509Certificate certificate) {
		this.certificate = certificate;
	}

	/**
	 * Despite the name, this sets the signing certificate.
	 */
	public void setStore(X509Certificate certificate) {
		setCertificate(certificate);
	}

	public DataBlock getSignData() {
		return signData;
	}

	/**
	 * This is another name for getSignData().
	 */
	public DataBlock getDataBlock() {
		return getSignData();
	}

	public void setSignData(DataBlock signData) {
		this.signData = signData;
	}

	public String getInputFile() {
		return inputFile;
	}

	/**
	 * The value is read back through getInputFile().
	 */
	public void setDataFilePath(String inputFile) {
		this.inputFile = inputFile;
	}

	public String getOutputFile() {
		return outputFile;
	}

	public void setOutputFile(String outputFile) {
		this.outputFile = outputFile;
	}

	public void setUseSignedAttributes(boolean useSignedAttributes) {
		this.useSignedAttributes = useSignedAttributes;
	}

	public int getSignatureFormat() {
		return signatureFormat;
	}

	/**
	 * This is another name for getSignatureFormat(): 0 means Base64, 1 means binary.
	 */
	public int getEncodingType() {
		return getSignatureFormat();
	}

	public void setSignatureFormat(int signatureFormat) {
		this.signatureFormat = signatureFormat;
	}

	/**
	 * This returns the value set by setHashAlgorithm().
	 */
	public String getDigestAlgorithm() {
		return hashAlgorithm;
	}

	public void setHashAlgorithm(String hashAlgorithm) {
		this.hashAlgorithm = hashAlgorithm;
	}

	/**
	 * This returns the value set by setSignatureAlgorithm() or setSigAlgorithm().
	 */
	public String getAlgorithm() {
		return signatureAlgorithm;
	}

	public void setSignatureAlgorithm(String signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}

	public void setSigAlgorithm(String signatureAlgorithm) {
		setSignatureAlgorithm(signatureAlgorithm);
	}

	public String getProviderName() {
		return providerName;
	}

	/**
	 * Despite the name, this sets the provider name read by getProviderName().
	 */
	public void setStoreType(String providerName) {
		this.providerName = providerName;
	}

	/**
	 * This returns the list set by setCertificateList().
	 */
	public ArrayList getCertChain() {
		return certificateList;
	}

	public void setCertificateList(ArrayList certificateList) {
		this.certificateList = certificateList;
	}

	public String getCertAlias() {
		return certAlias;
	}

	public void setCertAlias(String certAlias) {
		this.certAlias = certAlias;
	}
}
