package com.tcs.jie.common;

/**
 * Holds how a certificate is chosen, either by issuer DN and serial number or by file path and
 * password. No setter checks its value.
 */
public class CertParams {
    /**
     * Every String field starts as null and certDestination starts at 0. A caller that sets
     * nothing passes those defaults on.
     */
    private String issuerDN = null;
    private String serialNo = null;
    private String certFilePath = null;
    /**
     * The password is kept as an ordinary String for the life of this object.
     */
    private String certFilePwd = null;
    private int certDestination = 0;
    /**
     * @return Returns the certDestination.
     */
    public int getCertDestination() {
        return certDestination;
    }
    /**
     * @param certDestination The certDestination to set.
     */
    public void setCertDestination(int certDestination) {
        this.certDestination = certDestination;
    }
    /**
     * @return Returns the certFilePath.
     */
    public String getCertFilePath() {
        return certFilePath;
    }
    /**
     * @param certFilePath The certFilePath to set.
     */
    public void setCertFilePath(String certFilePath) {
        this.certFilePath = certFilePath;
    }
    /**
     * @return Returns the certFilePwd.
     */
    public String getCertFilePwd() {
        return certFilePwd;
    }
    /**
     * @param certFilePwd The certFilePwd to set.
     */
    public void setCertFilePwd(String certFilePwd) {
        this.certFilePwd = certFilePwd;
    }
    /**
     * @return Returns the issuerDN.
     */
    public String getIssuerDN() {
        return issuerDN;
    }
    /**
     * @param issuerDN The issuerDN to set.
     */
    public void setIssuerDN(String issuerDN) {
        this.issuerDN = issuerDN;
    }
    /**
     * @return Returns the serialNo.
     */
    public String getSerialNo() {
        return serialNo;
    }
    /**
     * @param serialNo The serialNo to set.
     */
    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }
}
