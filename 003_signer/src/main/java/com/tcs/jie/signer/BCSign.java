/*
 * Turns caller data into a CMS signed-data structure with the Bouncy Castle generators and reports
 * each result as a numeric code whose text comes from ErrorMessages, with 0 meaning success. sign
 * checks the license and then the parameters through validateInputParams. It then either streams a
 * file to a file through signLargeFiles, or signs a DataBlock in memory and writes the result
 * back, optionally as wrapped Base64 via wrapBase64Lines. Both signing paths share the same steps:
 * SignAttribute entries become signed and unsigned attribute tables, getDigestOid maps the digest
 * name, the chain option decides which certificates are embedded, a provider name is chosen, and
 * when JSign asks for the PIN every time the token is logged out after signing. compareDN and
 * getCertificateClassInfo are standalone certificate helpers.
 */
package com.tcs.jie.signer;

import com.safenetinc.luna.provider.LunaProvider;
import com.tcs.jie.common.JSignConstants;
import com.tcs.jie.license.LicenseCheck;
import com.tcs.jie.license.ValidatorException;
import com.tcs.jie.utils.CertificateChainBuilder;
import com.tcs.jie.utils.ErrorMessages;
import com.tcs.jie.utils.CertificateRepository;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.AuthProvider;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import javax.security.auth.login.LoginException;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSSignedDataStreamGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SimpleAttributeTableGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

import unnamed.DataBlock;
import unnamed.Log;
import unnamed.LogFactory;
import unnamed.LogLevel;
import unnamed.SignAttribute;
import unnamed.SignParams;
import unnamed.Signer;

/**
 * Signs the given data using the BC API.
 */

class BCSign implements Signer {
    /**
     * Single class-wide logger handed to every Log.log call in this class.
     */
    private static Object logger = LogFactory.getLogger(BCSign.class);

    BCSign() {
        Log.log(logger, "Object Created... BCSign", LogLevel.INFO);
    }

    /**
     * Co-signing is not supported by this signer.
     * @param p signature parameters
     * @param signedData signature data
     * @return always -1
     */
    public long cosign(SignParams p, DataBlock signedData) {
        Log.log(logger, "In BCSign coSign()", LogLevel.INFO);

        return -1;
    }

    /**
     * Checks run in a fixed order and the first failure decides the code, so a call with both
     * arguments null reports 525 because signedData is tested first; 0 means every check passed.
     */
    private long validateInputParams(SignParams p, DataBlock signedData) {
        Log.log(logger, "In BCSign validateInputParams()", LogLevel.INFO);

        if (signedData == null) {
            return 525;
        }

        if (p == null) {
            return 526;
        }
        if (p.getPrivateKey() == null) {
            return 527;
        }
        if (p.getCertificate() == null) {
            return 108;
        }

        // The file names are checked only when no data block is given. A data block together with
        // both file names still takes the file path, through signLargeFiles.
        if (p.getDataBlock() == null) {
            // Without a data block both file names are required; a missing output file reuses code
            // 525, the same code as a missing signedData.
            if (p.getInputFile() == null) {
                return 117;
            }
            if (p.getOutputFile() == null) {
                return 525; 
            }
        }

        // encoding type: 0 = Base64, 1 = binary
        if (p.getEncodingType() != 0
                && p.getEncodingType() != 1) {
            // Any value other than 0 or 1, for example 2, is rejected here, so later code only
            // ever sees the two known encodings.
            return 528;
        }

        // Only presence is checked; a name such as "MD5" passes here and is turned away later by
        // getDigestOid.
        if (p.getDigestAlgorithm() == null
                || p.getDigestAlgorithm().length() <= 0) {
            return 118;
        }

        return 0;
    }

    /**
     * Create a signature using the BC library.
     * 
     * @param params
     *            signature parameters
     * @param signedData
     *            signature data
     * @return error code
     */
    public long sign(SignParams params, DataBlock signedData) {
        Log.log(logger, "In BCSign.sign()", LogLevel.INFO);

        try {
            // A status of -100 skips revalidation; any other status runs validate. Its failure
            // becomes an unchecked exception that leaves this method without a code, because it
            // sits outside the catch blocks below.
            if (LicenseCheck.getStatus() != -100) {
                LicenseCheck.validate();
            }
        } catch (ValidatorException e) {
            throw new RuntimeException("License Validation Failed.");
        }

        // Validation runs before any provider or generator work, so a rejected call leaves
        // signedData untouched and returns the code after logging its message.
        long ret = validateInputParams(params, signedData);
        if (ret != 0) {
            Log.log(logger, ErrorMessages.getMessage(ret),
                    LogLevel.ERROR);
            return ret;
        }

        // For signing large data files directly sign the file instead of storing the files in Memory as DataBlocks
        if(params.getInputFile() != null && params.getOutputFile() != null) {
            // The file path writes its output to the output file and never touches signedData; its
            // return code becomes this method's result.
            return signLargeFiles(params);
        }

        try {
            // Registering a provider that is already installed is a no-op in the JCA, so repeated
            // calls do not stack copies of the Bouncy Castle provider.
            Security.addProvider(new BouncyCastleProvider());

            CMSSignedDataGenerator sigGen = new CMSSignedDataGenerator();

            PrivateKey privKey = params.getPrivateKey();
            X509Certificate c = params.getCertificate();

            // The four attribute type identifiers are built once and reused for every matching
            // entry in the loop below.
            DERObjectIdentifier documentNameOid = new DERObjectIdentifier(
                    JSignConstants.OID_DOCUMENT_NAME);
            DERObjectIdentifier signerCommentsOid = new DERObjectIdentifier(
                    JSignConstants.OID_SIGNER_COMMENTS);
            
            DERObjectIdentifier signingTimeOid = new DERObjectIdentifier(
                    JSignConstants.OID_SIGNING_TIME);
            
            DERObjectIdentifier timestampOid = new DERObjectIdentifier(
                    JSignConstants.OID_TIMESTAMP_RESPONSE);

            // These stay null when the parameters carry no attribute list, in which case the plain
            // addSigner overload is used.
            Hashtable signedAttr = null;
            Hashtable unsignedAttr = null;

            Attribute signedAttribute = null;
            Attribute unSignedAttribute = null;

            DERSet value = null;

            /**
             * Signed Or UnSignedAttributes
             */
            if (params.getAttributes() != null) {

                AttributeTable signedAttributes = null;
                AttributeTable unSignedAttributes = null;

                ArrayList signAttrList = params.getAttributes();

                signedAttr = new Hashtable();
                unsignedAttr = new Hashtable();

                // Each entry lands in one of two Hashtables keyed by attribute OID, so a later
                // entry with the same OID replaces an earlier one and only the last value of each
                // kind is kept.
                for (Iterator ii = signAttrList.iterator(); ii.hasNext();) {

                    SignAttribute attr = (SignAttribute) ii.next();

                    if (attr.isSigned()) {

                        if (attr.getOid().equals(JSignConstants.OID_DOCUMENT_NAME)) {

                            // The value string is stored as an octet string of its bytes in the
                            // platform default charset, not as a text type.
                            value = new DERSet(new DEROctetString(attr.getValue().getBytes()));
                            signedAttribute = new Attribute(documentNameOid, value);
                            signedAttr.put(signedAttribute.getAttrType(), signedAttribute);

                        } else if (attr.getOid().equals(JSignConstants.OID_SIGNER_COMMENTS)) {
                            
                            value = new DERSet(new DEROctetString(attr.getValue().getBytes()));
                            signedAttribute = new Attribute(signerCommentsOid, value);
                            signedAttr.put(signedAttribute.getAttrType(), signedAttribute);

                        } else if (attr.getType() == 3
                                   && attr.getOid().equals(JSignConstants.OID_SIGNING_TIME)) {

                            // The signing time is honoured only for type 3; with any other type
                            // the entry falls through to warning 703 and is dropped. The value is
                            // read as milliseconds since the epoch, so "1500" becomes new
                            // Date(1500), and a non-numeric value throws NumberFormatException,
                            // which the outer catch turns into 530.
                            String signingTimeAttr = attr.getValue();
                            Date sigTime = null;

                            if (signingTimeAttr != null) {
                                sigTime = new Date(Long.parseLong(signingTimeAttr));
                            } else {
                                sigTime = new Date();
                            }

                            // The signer certificate must be valid at the chosen signing time; an
                            // expired certificate returns 534 and one not yet valid returns 535,
                            // both before anything is generated.
                            try {
                                c.checkValidity(sigTime);
                            } catch (CertificateExpiredException certex) {
                                Log.log(logger, ErrorMessages
                                        .getMessage(534),
                                        LogLevel.ERROR);
                                return 534;
                            } catch (CertificateNotYetValidException certvalidex) {
                                Log.log(logger, ErrorMessages
                                        .getMessage(535),
                                        LogLevel.ERROR);
                                return 535;
                            }

                            value = new DERSet(new Time(sigTime));
                            signedAttribute = new Attribute(signingTimeOid, value);
                            signedAttr.put(signedAttribute.getAttrType(), signedAttribute);
                            
                        } else {
                            // Other signed attributes
                            Log.log(logger, ErrorMessages
                                    .getMessage(703), LogLevel.WARNING);
                        }
                    }

                    // The two isSigned tests are complementary, so each entry is handled by
                    // exactly one of them.
                    if (!attr.isSigned()) {
                        
                        // Only a type 1 timestamp response is kept as an unsigned attribute; any
                        // other unsigned entry is logged with warning 704 and dropped.
                        if(attr.getType() == 1 
                                &&  attr.getOid().equals(JSignConstants.OID_TIMESTAMP_RESPONSE)) {
                            
                            value = new DERSet(new DEROctetString(attr.getValue().getBytes()));
                            unSignedAttribute = new Attribute(timestampOid, value);
                            unsignedAttr.put(timestampOid, unSignedAttribute);
                            
                        } else {
                            Log.log(logger, ErrorMessages
                                    .getMessage(704), LogLevel.WARNING);
                        }
                    }
                }

                // The tables are built even when every entry was dropped, so an attribute list
                // with nothing usable still goes through the attribute-aware addSigner overload
                // with empty tables.
                signedAttributes = new AttributeTable(signedAttr);
                unSignedAttributes = new AttributeTable(unsignedAttr);

                // The default signed table generator adds the content type and message digest
                // attributes itself, and a signing time when none is supplied, on top of the
                // entries gathered here.
                DefaultSignedAttributeTableGenerator signedAtr = new DefaultSignedAttributeTableGenerator(signedAttributes);
                SimpleAttributeTableGenerator unSignedAtr = new SimpleAttributeTableGenerator(unSignedAttributes);

                sigGen.addSigner(privKey, c, getDigestOid(params.getDigestAlgorithm()),
                                 signedAtr, unSignedAtr);

            } else {

                sigGen.addSigner(privKey, c, getDigestOid(params.getDigestAlgorithm()));
            }

            // Chain option 2 embeds a chain, option 1 only the signer certificate, and any other
            // value embeds no certificates at all.
            ArrayList chainList = new ArrayList();
            
            // chain option: 2 = complete chain, 1 = signer certificate only
            if (params.getChainOption() == 2) {
                // A non-empty chain supplied by the caller is used as is; otherwise the chain is
                // built from the signer certificate and the certificates in CertificateRepository.
                if(params.getCertChain() == null || params.getCertChain().size() <= 0) {
                    X509Certificate[] certChain = CertificateChainBuilder.buildChain(c, CertificateRepository.getCertificates());
                    for (X509Certificate certificate2 : certChain) {
                        chainList.add(certificate2);
                    }
                } else {
                    chainList = params.getCertChain();
                }
                
                // The JDK's Collection CertStore wraps the list so the generator can take its
                // certificates into the signed data.
                sigGen.addCertificatesAndCRLs(CertStore.getInstance("Collection", new CollectionCertStoreParameters(chainList)));
            }else if( params.getChainOption() == 1 ){
            	chainList.add(c);
                sigGen.addCertificatesAndCRLs(CertStore.getInstance("Collection", new CollectionCertStoreParameters(chainList)));
            }

            // Generate the Signature .....................
            byte[] signed = null;
            CMSSignedData sigData = null;
            // A null data block is caught as a NullPointerException below and reported as 530.
            byte[] dataBytes = params.getDataBlock().getData();
            // The provider name chosen here is handed to generate. "SunMSCAPI" is passed through
            // without a lookup; any other name must be installed, or the call returns 101 after
            // the generator is configured but before anything is signed.
            String providerName = null;
            
            if ("SunMSCAPI".equals(params.getProviderName())) {
                providerName = "SunMSCAPI";
            } else {
                Provider pro = Security.getProvider(params.getProviderName());
                if (pro == null) {
                    Log.log(logger, ErrorMessages.getMessage(101),
                            LogLevel.ERROR);
                    return 101;
                }

                // AuthProvider and LunaProvider instances keep their own name; any other installed
                // provider yields a null name.
                if (pro instanceof AuthProvider) {
                    providerName = pro.getName();

                } else {
                    if (pro instanceof LunaProvider) {
                        providerName = pro.getName();
                    } else {
                        providerName = null;
                        Security.addProvider(new BouncyCastleProvider());
                    }
                }
            }

            // data detached or not....
            if (params.isDetached()) {
                // Both branches DER-encode the complete ContentInfo; they differ only in the flag
                // handed to generate, which follows isDetached.
                sigData = sigGen.generate(new CMSProcessableByteArray(dataBytes), true, providerName);
                signed = sigData.getContentInfo().getDEREncoded();
            }else {
                sigData = sigGen.generate(new CMSProcessableByteArray(dataBytes), false, providerName);
                signed = sigData.getContentInfo().getDEREncoded();
            }

            /**
             * If the PIN is to be asked for always, the user is logged out
             * of the token immediately after signing.
             */
            try {
                // The provider is looked up by name and cast to AuthProvider; a provider of
                // another type raises ClassCastException, which is ignored. The provider is
                // removed from Security before logout, so a later call with the same name gets 101
                // until it is registered again. Logout failures are only logged and never change
                // the result.
                if(JSign.isAskPinAlways()) {
                    AuthProvider token = (AuthProvider)Security.getProvider(params.getProviderName());
                    try {
                        Security.removeProvider(params.getProviderName()); 
                        token.logout();
                    }catch(LoginException le){
                        Log.log(logger, "Exception while logging out from token after signing \n\t" + le.toString(),
                                LogLevel.INFO);
                    }
                }
            } catch (java.lang.ClassCastException cce) {
                // do nothing
            } catch (Exception e){
                Log.log(logger, "Exception while logging out after signing : \n\t"+e.toString(), LogLevel.INFO);
            }
            
            // Encoding type 0 gives Base64 text wrapped at 64 characters. Type 1 leaves the DER
            // bytes unchanged. validateInputParams rejects any other value.
            if (params.getEncodingType() == 0) {

                // Base64 output is wrapped into 64-character lines joined by "\n"; wrapBase64Lines
                // gives the exact layout.
                byte[] b64Bytes = Base64.encode(signed);
                signed = BCSign.wrapBase64Lines(new String(b64Bytes));
            }

            // The result is stored before it is checked; a null from wrapBase64Lines or an empty
            // array clears the block again and returns 530.
            signedData.setData(signed);
            if(signed == null || signed.length <= 0){
                Log.log(logger, ErrorMessages.getMessage(530), LogLevel.ERROR);
                signedData.setData(null);
                return 530;
            }
            
        } catch (NoSuchAlgorithmException nsae) {
            // Only an unknown algorithm gets its own code, 503; every other failure, including a
            // bad signing-time number or a generator error, maps to 530.
            Log.log(logger, nsae.toString(), LogLevel.ERROR);
            return 503;
        } catch (NullPointerException npe) {
            Log.log(logger, npe.toString(), LogLevel.ERROR);
            return 530;
        } catch (Exception e) {
            Log.log(logger, e.toString(), LogLevel.ERROR);
            return 530;
        }

        return 0;
    }

    /**
     * Streaming counterpart of sign that reads the input file and writes the signed structure
     * straight to the output file, so the content is never held whole in memory. Unlike sign, it
     * resolves the provider before the attributes and hands the name to addSigner, keeps a
     * provider's name only for AuthProvider instances, and writes the generator's bytes without
     * applying the encoding type. Returns 0 on success, 101 for an unknown provider, 534 or 535
     * for a certificate invalid at the signing time, and 503 or 530 on other failures.
     */
    private long signLargeFiles(SignParams params) {
        Log.log(logger, "In BCSign.signLargeFiles()", LogLevel.INFO);

        try {
            Security.addProvider(new BouncyCastleProvider());

            CMSSignedDataStreamGenerator sigGen = new CMSSignedDataStreamGenerator();

            PrivateKey privKey = params.getPrivateKey();
            X509Certificate c = params.getCertificate();

            DERObjectIdentifier documentNameOid = new DERObjectIdentifier(JSignConstants.OID_DOCUMENT_NAME);
            
            DERObjectIdentifier signerCommentsOid = new DERObjectIdentifier(JSignConstants.OID_SIGNER_COMMENTS);
            
            DERObjectIdentifier signingTimeOid = new DERObjectIdentifier(JSignConstants.OID_SIGNING_TIME);
            
            DERObjectIdentifier timestampOid = new DERObjectIdentifier(JSignConstants.OID_TIMESTAMP_RESPONSE);

            Hashtable signedAttr = null;
            Hashtable unsignedAttr = null;

            Attribute signedAttribute = null;
            Attribute unSignedAttribute = null;

            DERSet value = null;

            // Handling Provider
            String providerName = null;
            // "SunMSCAPI" is used by name; other names must be installed or the call returns 101
            // before any file is opened.
            if ("SunMSCAPI".equals(params.getProviderName())) {
                providerName = "SunMSCAPI";
            } else {
                Provider pro = Security.getProvider(params.getProviderName());
                if (pro == null) {
                    Log.log(logger, ErrorMessages.getMessage(101),
                            LogLevel.ERROR);
                    return 101;
                }

                if (pro instanceof AuthProvider) {
                    providerName = pro.getName();
                } else {
                        providerName = null;
                        Security.addProvider(new BouncyCastleProvider());
                }
            }

            /**
             * Signed Or UnSignedAttributes
             */
            if (params.getAttributes() != null) {

                AttributeTable signedAttributes = null;
                AttributeTable unSignedAttributes = null;

                ArrayList signAttrList = params.getAttributes();

                signedAttr = new Hashtable();
                unsignedAttr = new Hashtable();

                for (Iterator ii = signAttrList.iterator(); ii.hasNext();) {

                    // Entries are sorted exactly as in sign: document name, signer comments and a
                    // type 3 signing time become signed attributes, a type 1 timestamp response
                    // becomes unsigned, and the rest are logged and dropped.
                    SignAttribute attr = (SignAttribute) ii.next();

                    if (attr.isSigned()) {

                        if (attr.getOid().equals(JSignConstants.OID_DOCUMENT_NAME)) {

                            value = new DERSet(new DEROctetString(attr.getValue().getBytes()));
                            signedAttribute = new Attribute(documentNameOid, value);
                            signedAttr.put(signedAttribute.getAttrType(), signedAttribute);

                        } else if (attr.getOid().equals(JSignConstants.OID_SIGNER_COMMENTS)) {

                            value = new DERSet(new DEROctetString(attr.getValue().getBytes()));
                            signedAttribute = new Attribute(signerCommentsOid, value);
                            signedAttr.put(signedAttribute.getAttrType(), signedAttribute);

                        } else if (attr.getType() == 3
                                   && attr.getOid().equals(JSignConstants.OID_SIGNING_TIME)) {
                            
                            String signingTimeAttr = attr.getValue();
                            Date sigTime = null;

                            if (signingTimeAttr != null) {
                                sigTime = new Date(Long.parseLong(signingTimeAttr));
                            } else {
                                sigTime = new Date();
                            }

                            // The certificate is checked against the signing time before any file
                            // is opened, so 534 or 535 leaves the output file untouched.
                            try {
                                c.checkValidity(sigTime);
                            } catch (CertificateExpiredException certex) {
                                Log.log(logger, ErrorMessages
                                        .getMessage(534),
                                        LogLevel.ERROR);
                                return 534;
                            } catch (CertificateNotYetValidException certvalidex) {
                                Log.log(logger, ErrorMessages
                                        .getMessage(535),
                                        LogLevel.ERROR);
                                return 535;
                            }

                            value = new DERSet(new Time(sigTime));

                            signedAttribute = new Attribute(signingTimeOid, value);
                            signedAttr.put(signedAttribute.getAttrType(), signedAttribute);

                        } else {
                            // Other signed attributes
                            Log.log(logger, ErrorMessages
                                    .getMessage(703), LogLevel.WARNING);
                        }
                    }

                    if (!attr.isSigned()) {

                        if (attr.getType() == 1
                            && attr.getOid().equals(JSignConstants.OID_TIMESTAMP_RESPONSE)) {

                            value = new DERSet(new DEROctetString(attr.getValue().getBytes()));
                            unSignedAttribute = new Attribute(timestampOid, value);
                            unsignedAttr.put(timestampOid, unSignedAttribute);
                            
                        } else {
                            Log.log(logger, ErrorMessages
                                    .getMessage(704), LogLevel.WARNING);
                        }
                    }
                }

                signedAttributes = new AttributeTable(signedAttr);
                unSignedAttributes = new AttributeTable(unsignedAttr);

                DefaultSignedAttributeTableGenerator signedAtr = new DefaultSignedAttributeTableGenerator(signedAttributes);
                SimpleAttributeTableGenerator unSignedAtr = new SimpleAttributeTableGenerator(unSignedAttributes);

                // The provider name travels with the signer here rather than with a final generate
                // call.
                sigGen.addSigner(privKey, c, getDigestOid(params.getDigestAlgorithm()),
                                 signedAtr, unSignedAtr, providerName);

            } else {

                sigGen.addSigner(privKey, c, getDigestOid(params.getDigestAlgorithm()), providerName);
                
            }

            // Same chain rule as sign: option 2 embeds the given or built chain, option 1 only the
            // signer certificate, and any other value nothing.
            ArrayList chainList = new ArrayList();
            
            // chain option: 2 = complete chain, 1 = signer certificate only
            if (params.getChainOption() == 2) {
                if(params.getCertChain() == null || params.getCertChain().size() <= 0) {
                    X509Certificate[] certChain = CertificateChainBuilder.buildChain(c, CertificateRepository.getCertificates());
                    for (X509Certificate certificate2 : certChain) {
                        chainList.add(certificate2);
                    }
                } else {
                    chainList = params.getCertChain();
                }
                
                sigGen.addCertificatesAndCRLs(CertStore.getInstance("Collection", new CollectionCertStoreParameters(chainList)));
            }else if( params.getChainOption() == 1 ){
                chainList.add(c);
                sigGen.addCertificatesAndCRLs(CertStore.getInstance("Collection", new CollectionCertStoreParameters(chainList)));
            }

            // Generate the Signature .....................
            FileInputStream fis = null;
            OutputStream out = null;
            FileOutputStream fos = null;
            
            try {
            // data detached or not....
            if (params.isDetached()) {
                // Opening the output stream creates or truncates the output file before any byte
                // is signed; the two branches differ only in the flag passed to open, which
                // follows isDetached.
                fis = new FileInputStream(params.getInputFile());
                out = sigGen.open(fos = new FileOutputStream(params.getOutputFile()), true);            
            }else {
                fis = new FileInputStream(params.getInputFile());
                out = sigGen.open(fos = new FileOutputStream(params.getOutputFile()), false);
            }
            
            // 1K as the block size for copying the input stream to out put stream for CMS signing
            byte[] buf = new byte[1024]; 
            int readlen = 0;
            // Only the bytes actually read are written, so the last block is not padded; a
            // 2500-byte file is copied as 1024, 1024 and 452 bytes.
            while ((readlen = fis.read(buf)) != -1) {
                out.write(buf, 0, readlen);
            }
            // Closing the generator stream completes the CMS structure. Until then the output file
            // is incomplete. The generator stream leaves the file stream open; it is closed below.
            out.flush();
            out.close();
            } finally {
                // Both file streams are closed even when copying fails; the exception still
                // reaches the outer catch and yields 530, and the output file may be left with
                // partial content.
                if (fis != null)
                    fis.close();
                if (fos != null)
                    fos.close();
            }

            /**
             * If the PIN is to be asked for always, the user is logged out
             * of the token immediately after signing.
             */
            try {
                // Same token logout as in sign, except that every outcome, including a logout
                // failure or a provider that is not an AuthProvider, returns 0 directly.
                if(JSign.isAskPinAlways()) {
                    AuthProvider token = (AuthProvider)Security.getProvider(params.getProviderName());
                    try {
                        Security.removeProvider(params.getProviderName()); 
                        token.logout();
                        return 0;
                    }catch(LoginException le){
                        Log.log(logger, "Exception while logging out from token after signing \n\t" + le.toString(),
                                LogLevel.INFO);
                        return 0;
                    }
                }
            } catch (java.lang.ClassCastException cce) {
                return 0;
            } catch (Exception e){
                Log.log(logger, "Exception while logging out after signing : \n\t"+e.toString(), LogLevel.INFO);
                return 0;
            }
            
        } catch (NoSuchAlgorithmException nsae) {
            Log.log(logger, nsae.toString(), LogLevel.ERROR);
            return 503;
        } catch (NullPointerException npe) {
            Log.log(logger, npe.toString(), LogLevel.ERROR);
            return 530;
        } catch (Exception e) {
            Log.log(logger, e.toString(), LogLevel.ERROR);
            return 530;
        }

        return 0;
    }
    /**
     * Helper method to wrap the base 64 encoded signature string by adding a new
     * line char after every 64 characters
     * 
     * @param base64String the Base64 text to wrap
     * @return the wrapped bytes, or null on failure
     */
    static byte[] wrapBase64Lines(String base64String) {        
        // The text is Base64, so each character is one byte under the default charset and a
        // 64-byte chunk is 64 characters.
        byte[] inBytes = base64String.getBytes();
        ByteArrayInputStream bin = new ByteArrayInputStream(inBytes);
        ByteArrayOutputStream bout = null;
        byte[] buf = null;
        byte[] newLineChar = null;
        
        // The buffer is never larger than the input. The first read therefore fills it completely,
        // so writing the whole buffer below writes exactly what was read.
        if(inBytes.length < 64){
            buf = new byte[inBytes.length];
        } else {
            buf = new byte[64];
        }
        newLineChar = "\n".getBytes();
        bout = new ByteArrayOutputStream();
        
        int len = 0;
        try {
            // The first chunk is written without a leading newline and each later chunk gets one
            // before it, so there is no trailing newline: 130 characters become 64, "\n", 64,
            // "\n", 2, which is 132 bytes, while exactly 64 characters come out unchanged.
            len = bin.read(buf);
            bout.write(buf);
            // A short final read writes only len bytes. An empty input writes nothing and the loop
            // ends at once, giving an empty array that sign then reports as 530.
            while ((len = bin.read(buf)) > 0) {
                bout.write(newLineChar);
                bout.write(buf, 0, len);
            }

            bin.close();
            byte[] stringBytes = bout.toByteArray();
            bout.close();

            return stringBytes;
        } catch (IOException e) {
            // A failure is logged with the text for 530 and reported as null, which sign also
            // turns into 530.
            Log.log(logger, ErrorMessages
                    .getMessage(530), LogLevel.ERROR);
            Log.log(logger, e.toString(), LogLevel.ERROR);
        }
        
        return null;
    }
    

    /**
     * Maps a digest name to the Bouncy Castle digest OID constant by an exact, case-sensitive
     * match: "SHA-1" and "SHA-256" are recognised, "sha-256" is not. An empty name logs 118 and
     * any other name logs 529; both return null, which the callers pass on to addSigner as is.
     */
    private String getDigestOid(String digestAlgorithm) {

        String digestOId = null;

        Log.log(logger, "In BCSign getOID()", LogLevel.INFO);

        Log.log(logger, "In getOID() in BCSign", LogLevel.INFO);

        if (digestAlgorithm == null || digestAlgorithm.length() <= 0) {
            Log.log(logger, ErrorMessages
                    .getMessage(118),
                    LogLevel.ERROR);
            return null;
        }

        if (digestAlgorithm.equals("SHA-1")) {
            digestOId = CMSSignedDataGenerator.DIGEST_SHA1;

        } else if (digestAlgorithm.equals("SHA-256")) {
            digestOId = CMSSignedDataGenerator.DIGEST_SHA256;

        } else {

            Log.log(logger, ErrorMessages
                    .getMessage(529),
                    LogLevel.ERROR);
            return null;
        }

        return digestOId;
    }

    public long rawSign(SignParams params, DataBlock signedData) {

        Log.log(logger, "In BCSign rawSign()", LogLevel.INFO);
        return 0;
    }

    /**
     * compares two x509 certificates based on their Distinguished Names.
     * returns 0 if the two distinguished names are equal
     */
    public long compareDN(String dn1, String dn2) {
        
        // Both names must be non-empty; either one failing returns 150 before any parsing.
        if( dn1 == null || dn1.length() <= 0){
            Log.log(logger, ErrorMessages.getMessage(150),
                    LogLevel.ERROR) ;
            return 150;
        }
        
        if( dn2 == null || dn2.length() <= 0){
            Log.log(logger, ErrorMessages.getMessage(150),
                    LogLevel.ERROR) ;
            return 150;
        }
        // Names are compared in parsed form through X509Name rather than as raw strings; any
        // exception from parsing leaves this method uncaught.
        X509Name x500Name1 = new X509Name(dn1);
        
        if(x500Name1 == null){
            Log.log(logger, ErrorMessages.getMessage(150),
                    LogLevel.ERROR);
            return 150;
        }
        
        X509Name x500Name2 = new X509Name(dn2);
        
        if(x500Name2 == null){
            Log.log(logger, ErrorMessages.getMessage(150),
                    LogLevel.ERROR);
            return 150;
        }
        
        // Equal names return 0 with a warning-level log; different names return 1045.
        if (x500Name1.equals(x500Name2)) {
            Log.log(logger, ErrorMessages.getMessage(0),
                    LogLevel.WARNING) ;
            return 0;
        }
        
        Log.log(logger, ErrorMessages.getMessage(1045),
                LogLevel.ERROR) ;
        
        return 1045;
    }

    /**
     * This method gets the USER/Signing Certificate Class Type.
     * @param cert the certificate to inspect
     * @param classType receives the class OID
     * @return error code
     */
    public long getCertificateClassInfo(X509Certificate cert, DataBlock classType) {

        DERObject derOBject = null;
        byte[] certExtValue = null;

        // The class info is read from the certificate policies extension (2.5.29.32)
        certExtValue = cert.getExtensionValue("2.5.29.32");

        // A certificate without the policies extension returns 150; a null certificate fails on
        // the read above, outside the try, and throws.
        if (certExtValue == null) {
            Log.log(logger, ErrorMessages
                    .getMessage(150),
                    LogLevel.ERROR);
            return 150;
        }

        DEROctetString derString = null;

        try {
            ByteArrayInputStream extIn = new ByteArrayInputStream(
                    certExtValue);
            // getExtensionValue returns the extension wrapped in a DER OCTET STRING, so the first
            // parse unwraps that octet string and the second parses the policies structure inside
            // it.
            derString = (DEROctetString) (new ASN1InputStream(extIn)).readObject();

            extIn = new ByteArrayInputStream(derString.getOctets());
            derOBject = (new ASN1InputStream(extIn)).readObject();

            // The policies are searched as text: the parsed object's string form is tested for
            // each class OID in turn, the first match wins, and its OID text is written into
            // classType.
            String derBuffer = derOBject.toString();

            String classOID = null;
            if (derBuffer.contains("2.16.356.100.2.1")) {

                classOID = "2.16.356.100.2.1";
                classType.setData(classOID.getBytes());
                Log.log(logger, ErrorMessages.getMessage(0),
                        LogLevel.WARNING);
                return 0;
            } else if (derBuffer.contains("2.16.356.100.2.2")) {

                classOID = "2.16.356.100.2.2";
                classType.setData(classOID.getBytes());
                Log.log(logger, ErrorMessages.getMessage(0),
                        LogLevel.WARNING);
                return 0;
            } else if (derBuffer.contains("2.16.356.100.2.3")) {

                classOID = "2.16.356.100.2.3";
                classType.setData(classOID.getBytes());
                Log.log(logger, ErrorMessages.getMessage(0),
                        LogLevel.WARNING);
                return 0;
            } else {
                Log.log(logger, ErrorMessages
                        .getMessage(1046),
                        LogLevel.ERROR);
                return 1046;
            }

        } catch (Exception e) {
            // Any parse failure, an unexpected ASN.1 type in the cast, or a null classType ends
            // here with 1046.
            Log.log(logger, ErrorMessages
                    .getMessage(1046),
                    LogLevel.ERROR);
            Log.log(logger, e.toString(), LogLevel.ERROR);
            return 1046;
        }
    }
}
