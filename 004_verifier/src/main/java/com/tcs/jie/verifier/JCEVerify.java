/*
 * Verifies signatures in two ways, both working on state that intialize copies from a JVerify.
 * parseSignatures decodes a PKCS#7 blob and chooses between embedded and detached content. It then
 * builds one SignerDetails per SignerInfo, holding certificate fields, the verification outcome,
 * the trusted root and selected signed and unsigned attributes. verifyRawSignatures checks a bare
 * signature over the content with java.security.Signature and the single supplied certificate.
 * Both paths use findRootCertificate to find a trusted root, and both write their status codes
 * into the shared ErrorMessages object, so intialize must run first.
 */
package com.tcs.jie.verifier;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import sun.security.pkcs.ContentInfo;
import sun.security.pkcs.PKCS7;
import sun.security.pkcs.PKCS9Attribute;
import sun.security.pkcs.PKCS9Attributes;
import sun.security.pkcs.ParsingException;
import sun.security.pkcs.SignerInfo;

import com.tcs.jie.common.JSignConstants;
import com.tcs.jie.utils.ErrorMessages;

import unnamed.Verifier;
import unnamed.UserSuppliedAttribute;
import unnamed.LogLevel;
import unnamed.DataBlock;
import unnamed.LogFactory;
import unnamed.Log;

/**
 * Verifies PKCS#7 and raw signatures using the signing and verification
 * routines of the JVM.
 */
class JCEVerify implements Verifier {

	/**
	 * Logger handle shared by every instance and passed as the first argument to each Log.log
	 * call.
	 */
	static private Object logTag=LogFactory.getLogger(JCEVerify.class);

	/**
	 * These fields are set from the JVerify in intialize and read by the other methods; nothing
	 * resets them between calls.
	 */
	private  DataBlock signatureData;
	private   DataBlock contentData;
	/**
	 * Filled by parseSignatures; when the JVerify already holds a result, that same object is
	 * filled in place.
	 */
	private    SignatureResult result;
	private   ErrorMessages status;
	/**
	 * Caller-supplied certificates: extra candidates when a PKCS#7 signer's certificate is not
	 * embedded, and the one certificate that raw verification requires.
	 */
	private ArrayList certificates;
	private String algorithm;
	/**
	 * Challenge response; when non-empty, it is appended to detached content as "__" plus this
	 * value before the content is stored in the result.
	 */
	private String suffix;
	/**
	 * Signer record that verifyRawSignatures fills; intialize refuses to continue when it is null.
	 */
	private SignerDetails detail;
	
	/**
	 * Returns false, with status set, when the signature bytes are null or empty (1003) or there
	 * is no raw signer record (1018); otherwise it keeps or creates the result and returns true.
	 */
	public boolean intialize(JVerify jVerify) {
		
		signatureData=jVerify.getSignatureBytes();
		certificates=jVerify.getSignerCertificates();
		contentData=jVerify.getDataBytes();
		algorithm=jVerify.getSignAlgorithm();
		status=jVerify.getErrorHandler();
		suffix=jVerify.getChallengeResponse();
		detail=jVerify.getRawSignerCert();
		
		// An empty array counts as missing, like null; this check runs first, so a call lacking
		// both the signature and the signer record reports 1003.
		if(signatureData==null || signatureData.getData()==null || signatureData.getData().length<=0){
        	status.setError(1003L);
        	Log.log(logTag,status.getErrorMessage(),LogLevel.ERROR);
           return false;
        } else if (detail==null){
        	status.setError(1018L);
        	return false;
        } else {
        	// Reusing the caller's result means parseSignatures writes into the object the caller
        	// already holds.
        	if(jVerify.getSignatureResult()==null){
        		result=new SignatureResult();
    		} else {
    			result=jVerify.getSignatureResult();
    		}	
        	return true;
		}
		
	}

	/**
	 * Returns the filled result, or null after setting status when the blob is not PKCS#7 (1028),
	 * has no signer infos (1030), is detached with no content supplied (1041), a signer
	 * certificate is missing (729) or unreadable (1039), or attribute OIDs cannot be built (1013).
	 * A failed signature check does not abort; it only marks that signer unverified.
	 */
	public SignatureResult parseSignatures() {

		byte[] content=null;
		byte[] signedContent=null;
		
		// LicenseCheck.validate is called only when getStatus returns a value other than -100.
		int levelOfAttributes = com.tcs.jie.license.LicenseCheck.getStatus();
		
    	if (levelOfAttributes != -100){
    		   com.tcs.jie.license.LicenseCheck.validate();
    	}
    	
		// Same emptiness rule as in intialize, but null is returned instead of false.
		if(signatureData==null || signatureData.getData()==null || signatureData.getData().length<=0){
        	status.setError(1003L);
        	Log.log(logTag,status.getErrorMessage(),LogLevel.ERROR);
           return null;
        } else {
			PKCS7 p7;
			try{
				// Parses the whole blob here; a malformed encoding raises ParsingException, which
				// the outer catch maps to 1028.
				p7=new PKCS7(signatureData.getData());
				ContentInfo contentInfo=p7.getContentInfo();
				try{
					// An IOException while reading embedded content is only logged, and the
					// signature is then handled as detached.
					signedContent=contentInfo.getData();
				}catch(IOException e){
					Log.log(logTag,e.toString(),LogLevel.DEBUG);
				}

				// Detached case: the caller's bytes become signedContent, which the signature is
				// checked against, while content, the value stored in the result, may carry the
				// suffix. For example, "abc" with suffix "x" is stored as "abc__x", but
				// verification still uses "abc".
				if(signedContent==null){
					result.setContentEmbedded(false);
					Log.log(logTag,ErrorMessages.getMessage(713L),LogLevel.INFO);
					if(contentData!=null && contentData.getData()!=null && contentData.getData().length>0){
						signedContent=contentData.getData();
						if(suffix!=null && suffix.length()>0){
							// The byte-to-string-to-byte round trip uses the platform default
							// charset.
							String contentString=new String(contentData.getData());
							contentString=contentString+"__"+suffix;
							content=contentString.getBytes();
						} else {
							content=contentData.getData();
						}
					} else{
						status.setError(1041L);
						Log.log(logTag,status.getErrorMessage(),LogLevel.ERROR);
						return null;
					}
				} else {
					result.setContentEmbedded(true);
					content=signedContent;
					Log.log(logTag,ErrorMessages.getMessage(715L),LogLevel.INFO);
				}
			
				// Stored before any signer is processed, so the result object, which may be the
				// caller's own, already holds the content if a later step returns null.
				result.setContent(new unnamed.DataBlock(content));
				SignerInfo[] signerInfos=p7.getSignerInfos();
				SignerInfo signerInfo;
				int numSigners=0;
				SignerDetails[] signers;
				
				// Missing or zero signer infos end the parse with 1030.
				if (signerInfos!= null && signerInfos.length>0){
					numSigners = signerInfos.length;
	            	result.setSignerCount(numSigners);
	            	signers=new SignerDetails[numSigners];
	            	SignerDetails signer=null;
	            	X509Certificate cert=null;
	            	SignerInfo verifiedSignerInfo=null;
					
	            	for(int i=0; i<numSigners;i++){
	            		signer=new SignerDetails();
	            		signerInfo=signerInfos[i];
						
						try {
							// Looks up this signer's certificate among the certificates that p7
							// carries.
							cert=signerInfo.getCertificate(p7);
							if (cert==null && certificates!=null && certificates.size()>0){
								// the certificates the caller added stand in for the one the signature does not carry
								ArrayList allCerts=new ArrayList(certificates);
								// The PKCS#7 object is rebuilt with the caller's certificates
								// first and the embedded ones appended, keeping the same digest
								// IDs, content info and signer infos, so the lookup can be
								// retried. The rebuilt p7 stays in use for verify and for every
								// later signer.
								if (p7.getCertificates()!=null) allCerts.addAll(java.util.Arrays.asList(p7.getCertificates()));
								p7=new PKCS7(p7.getDigestAlgorithmIds(),contentInfo,(X509Certificate[])allCerts.toArray(new X509Certificate[allCerts.size()]),signerInfos);
								cert=signerInfo.getCertificate(p7);
							}
							
							if (signerInfo.getIssuerName().toString()==null) {
								status.setError(1028l);
								Log.log(logTag, status.getErrorMessage(), LogLevel.INFO);
								return null;
							} else {
							// With no certificate found, 729 is set whether or not the caller
							// supplied certificates.
							if (cert==null){
								if (certificates==null || certificates.size()<=0){
									status.setError(729L);
									Log.log(logTag,status.getErrorMessage(),LogLevel.ERROR);
									return null;
								} else {
									status.setError(729L);
									Log.log(logTag,status.getErrorMessage(),LogLevel.ERROR);
									return null;
								}
							} else {
								signer.setNotAfter(cert.getNotAfter().toString());
								signer.setNotBefore(cert.getNotBefore().toString());
								signer.setIssuerPrincipal(cert.getIssuerX500Principal());
								signer.setSubjectPrincipal(cert.getSubjectX500Principal());
								// The serial number is stored as lowercase hex without leading
								// zeros; for example, 255 becomes "ff".
								signer.setSerialNumber(cert.getSerialNumber().toString(16)); 
								signer.setSignerCertificate(cert);
							}
						  }	
						  } catch (IOException e){
				    		status.setError(1039l);
				    		Log.log(logTag,status.getErrorMessage(),LogLevel.ERROR);
				            return null;
				    	} 
							
						try{
							signer.setSubjectPrincipal(cert.getSubjectX500Principal());
							// A missing trusted root is not fatal: findRootCertificate sets 1009
							// and the signer is kept without a root.
							X509Certificate rootCert=findRootCertificate(cert);
							
							if(rootCert!=null){
								signer.setRootCertificate(rootCert);
							}
							
							if(signedContent!=null){
								// Verifies against signedContent, the bytes without the suffix; a
								// null return means the signature does not match.
								verifiedSignerInfo=p7.verify(signerInfo,signedContent);
							}
							
							// Each signer overwrites status, so after the loop it reflects the
							// last signer's latest step rather than every signer.
							if(verifiedSignerInfo==null){
								 status.setError(727L);
					             Log.log(logTag,status.getErrorMessage(),LogLevel.INFO); 
					             signer.setVerified(false);
							} else {
								status.setError(728L);
							    Log.log(logTag,status.getErrorMessage(),LogLevel.INFO);
							    signer.setVerified(true);
							}
							
							
							
					    } catch (NoSuchAlgorithmException e){
					    	Log.log(logTag,e.toString(),LogLevel.ERROR);
	    		    		status.setError(1032l);
	    		    		Log.log(logTag,status.getErrorMessage(),LogLevel.ERROR);
	    		    		signer.setVerified(false);
					    } catch (SignatureException e) {
					    	Log.log(logTag,e.toString(),LogLevel.ERROR);
	    		    		status.setError(1005l);
	    		    		Log.log(logTag,status.getErrorMessage(),LogLevel.ERROR);
	    		    		signer.setVerified(false);
					    }
						
						// Reset so the next signer starts from null rather than inheriting this
						// signer's verified info.
						verifiedSignerInfo=null;
						PKCS9Attributes unsignedAttributes=signerInfo.getUnauthenticatedAttributes();
						// Without signed attributes, the signer gets a null array and a count of
						// zero, and 1013 is set, but the signer is still added to the result.
						if(signerInfo.getAuthenticatedAttributes()==null){
							status.setError(1013l);
							Log.log(logTag,status.getErrorMessage(),LogLevel.ERROR);
							signer.setAttributes(null);
							signer.setAttributeCount(0);
						} else {
						// This first count covers only the unsigned attributes; it is replaced by
						// the total before the unsigned attributes are read.
						int attrCount=unsignedAttributes==null?0:unsignedAttributes.getAttributes().length;
			            signer.setAttributeCount(attrCount);
			            PKCS9Attribute[] signedAttributeArray=signerInfo.getAuthenticatedAttributes().getAttributes();
			            // The array is sized for all signed and unsigned attributes, but only
			            // recognised OIDs are copied. For example, 3 signed and 1 unsigned
			            // attribute give 4 slots; if only signing time and document name match,
			            // slots 2 and 3 stay blank.
			            attrCount=attrCount+signedAttributeArray.length;
			            UserSuppliedAttribute[] signerAttributes=null;
			            
			            if(attrCount>0){
			            	signerAttributes=new UserSuppliedAttribute[attrCount];
			            	int ptr=0;  // next position to be filled in signerAttributes
			            	String value=null;
			            	// Every slot gets an empty object so the setters on
			            	// signerAttributes[ptr] never meet a null slot.
			            	for (int j=0;j<attrCount;j++){
			            		signerAttributes[j]=new UserSuppliedAttribute();
			            	}
			            	Object signingTimeOID=null;
			            	Object documentNameOID=null;
			            	Object signerCommentsOID=null;
			            	Object timeStampedOID=null;
			            	
				            try{
				            			      	Class oidClass=null;
				            			      	Constructor oidCons=null;
				            			      	// The ObjectIdentifier class is picked from the
				            			      	// vendor string: one containing IBM loads the IBM
				            			      	// class, and one containing Sun or Oracle loads
				            			      	// sun.security.util. Any other vendor, or none, sets
				            			      	// 159.
				            			      	String vendorName=System.getProperty("java.vendor");
				            			      	if(vendorName!=null && vendorName.length()>0){  // detect the JVM and load the ObjectIdentifier class and constructor.    			      	
				            			      		if(vendorName.indexOf("IBM")>=0){
				            			      			oidClass=Class.forName("com.ibm.security.util.ObjectIdentifier");
				            			    			oidCons=oidClass.getConstructor(String.class);
				            			      			
				            			      		} else if (vendorName.indexOf("Sun")>=0 || vendorName.indexOf("Oracle")>=0){
				            			      		  
				            			      		  oidClass=Class.forName("sun.security.util.ObjectIdentifier");
				            			      		  oidCons=oidClass.getConstructor(String.class);
				            			      		} else {
				            			      			status.setError(159l);
				            			      			Log.log(logTag,status.getErrorMessage(),LogLevel.ERROR);
				            			      		}
				            			      	} else {
				            			      		status.setError(159l);
				            			    		Log.log(logTag,status.getErrorMessage(),LogLevel.ERROR);
				            			      	}
				            			      	if(oidClass==null || oidCons==null){
				            			      		Log.log(logTag,ErrorMessages.getMessage(1013l),LogLevel.ERROR);
				            			      	}
				            			      	// fails into the catch below when no constructor was found
				            			      	signerCommentsOID=oidCons.newInstance(JSignConstants.OID_SIGNER_COMMENTS);
				            			      	// These identifiers are compared with each
				            			      	// attribute's getOID through equals below, so they
				            			      	// must be built from the same ObjectIdentifier class
				            			      	// the parser uses.
				            			      	documentNameOID=oidCons.newInstance(JSignConstants.OID_DOCUMENT_NAME);
				            			      	signingTimeOID=oidCons.newInstance(JSignConstants.OID_SIGNING_TIME);
				            			      	timeStampedOID=oidCons.newInstance(JSignConstants.OID_TIMESTAMP_RESPONSE);
				            	
				            }catch(Exception e){
				            			      	// Any reflection failure, including a missing
				            			      	// constructor, aborts the whole parse with 1013.
				            			      	Log.log(logTag,e.toString(),LogLevel.ERROR);
				            			    	status.setError(1013l);
				            			    	Log.log(logTag,status.getErrorMessage(),LogLevel.ERROR);
				            			    	return null;
				            			    }
				            
				           
				            try{ 
				            
				            // ptr advances only when an attribute is copied, so recognised
				            // attributes are packed from slot 0 in the order they appear;
				            // unrecognised OIDs are skipped.
				            for (PKCS9Attribute attr: signedAttributeArray){
				            	if (attr.getOID().equals(signingTimeOID)){
				            		signerAttributes[ptr].setOid(JSignConstants.OID_SIGNING_TIME);
				            		try{
				            			// A signing-time value that is not a Date raises
				            			// ClassCastException, which is logged, and ptr stays put
				            			// so the slot goes to the next attribute. Signing time
				            			// gets value type 3 and the two string attributes get type
				            			// 1.
				            			Date signingTime=(Date)attr.getValue();
				            			value=signingTime.toString();
				            			signerAttributes[ptr].setValue(value);
				            			signerAttributes[ptr].setOid(JSignConstants.OID_SIGNING_TIME);
				            			signerAttributes[ptr].setSigned(true);
				            			signerAttributes[ptr].setValueType(3L);
				            			signerAttributes[ptr].setValueLength(value.length());
				            			ptr=ptr+1;
				            		} catch (java.lang.ClassCastException e){
				            			Log.log(logTag,e.toString(),LogLevel.ERROR);
				            			Log.log(logTag,"Signed time not added.",LogLevel.ERROR);
					        		}
				            	} else if(attr.getOID().equals(documentNameOID)){
				            		try{
				            			// The raw bytes become text through the platform default
				            			// charset, and the recorded length counts chars, not
				            			// bytes.
				            			value=new String((byte[])attr.getValue());
				            			signerAttributes[ptr].setValue(value);
				            			signerAttributes[ptr].setOid(JSignConstants.OID_DOCUMENT_NAME);
				            			signerAttributes[ptr].setSigned(true);
				            			signerAttributes[ptr].setValueType(1L);
				            			signerAttributes[ptr].setValueLength(value.length());
				            			ptr=ptr+1;
				            		} catch (java.lang.ClassCastException e){
				            			Log.log(logTag,e.toString(),LogLevel.ERROR);
				            			Log.log(logTag,"Document Name not added.",LogLevel.ERROR);
				            			
				            		}
				            	} else if (attr.getOID().equals(signerCommentsOID)){
				            		try{
				            			value=new String((byte[])attr.getValue());
				            			signerAttributes[ptr].setValue(value);
				            			signerAttributes[ptr].setOid(JSignConstants.OID_SIGNER_COMMENTS);
				            			signerAttributes[ptr].setSigned(true);
				            			signerAttributes[ptr].setValueType(1L);
				            			signerAttributes[ptr].setValueLength(value.length());
				            			ptr=ptr+1;                			
				            		}catch(java.lang.ClassCastException e){
				            			Log.log(logTag,e.toString(),LogLevel.ERROR);
				            			Log.log(logTag,"Signer comments not added.",LogLevel.ERROR);
				            		}
				            	}                        	        	       
				            }
				            }catch(Exception e){
				            	// Any other failure while copying signed attributes is only
				            	// logged, and processing continues with the unsigned ones.
				            	Log.log(logTag,ErrorMessages.getMessage(1013l),LogLevel.ERROR);
				            	Log.log(logTag,ErrorMessages.getMessage(1013l),LogLevel.ERROR);
				            }
				            
				            try{
				            // A missing unsigned set is treated as an empty array.
				            PKCS9Attribute[] unsignedAttributeArray=unsignedAttributes==null?new PKCS9Attribute[0]:unsignedAttributes.getAttributes();
				            // The count becomes the array length, signed plus unsigned, not the
				            // number of filled slots.
				            signer.setAttributeCount(attrCount);
				            for (PKCS9Attribute attr:unsignedAttributeArray){
				            	// Only timestamp-response attributes are recorded, marked
				            	// unsigned, with a length taken from the bytes decoded as text.
				            	if(attr.getOID().equals(timeStampedOID)){
				            		String timeStamp=new String((byte[])attr.getValue());
				            		signerAttributes[ptr].setOid(JSignConstants.OID_TIMESTAMP_RESPONSE);
				            		signerAttributes[ptr].setSigned(false);
				            		signerAttributes[ptr].setValueLength(timeStamp.length());
				            		signerAttributes[ptr].setValueType(1L);
				            		ptr=ptr+1;
				            	}
				            }
				            }catch(Exception e){
				            	Log.log(logTag,e.toString(),LogLevel.ERROR);
				            	Log.log(logTag,ErrorMessages.getMessage(1013l),LogLevel.ERROR);
				            }
			             }
				          else{
			            	// Reached when there are neither signed nor unsigned attributes; the
			            	// signer keeps a null array.
			            	Log.log(logTag,ErrorMessages.getMessage(716l),LogLevel.INFO);
			            }
						signer.setAttributes(signerAttributes);
					}		
	            	// Each signer is stored at its own index, so signers lines up one-to-one with
	            	// signerInfos.
	            	signers[i] = signer;
	            	
	              }
	            // Signers are stored only after the loop, so any early return leaves the result
	            // without this call's signers.
	            result.setSigners(signers);	
	            
				}else{
					status.setError(1030l);
					Log.log(logTag, status.getErrorMessage(), LogLevel.ERROR);
					return null;
				}
								
			}catch(ParsingException e){
				status.setError(1028l);
				Log.log(logTag,status.getErrorMessage(),LogLevel.ERROR);
				return null;
	    	} 
			
		}
		
		// Returned even when every signature check failed; each signer's verified flag carries the
		// outcome.
		return result;
	}
	
	/**
	 * Returns the first trusted root, in list order, whose public key verifies cert's signature,
	 * or null with 1009 set when the list is empty or nothing matches. Only a direct issuer can
	 * match, so a certificate signed by an intermediate finds no root, while a self-signed
	 * certificate in the list matches itself.
	 */
	private X509Certificate findRootCertificate(X509Certificate cert){
		// Roots come from the static JVerify.getCertificates, so every instance searches the same
		// list.
		ArrayList trustedRootCerts=JVerify.getCertificates();
		if(trustedRootCerts==null || trustedRootCerts.size()<=0){
    		status.setError(1009l);
    		Log.log(logTag,status.getErrorMessage(),LogLevel.ERROR);
    		return null;
    	} else{
    		
    		for(
    			Iterator trustCert=trustedRootCerts.iterator();
				trustCert.hasNext();
    		){
        		X509Certificate rootCert=(X509Certificate)trustCert.next();
        		try{
        			// verify throws when this key did not sign cert, so reaching the return means
        			// this root issued it.
        			cert.verify(rootCert.getPublicKey());
        			return rootCert;
        		} catch (InvalidKeyException e){
	    			// not issued by this root, try the next one
	    		} catch (CertificateException e){
	    		} catch (NoSuchProviderException e){
	    		} catch (NoSuchAlgorithmException e){
	    		} catch (SignatureException e){
	    		} catch (Exception e) {
	    			// Any other exception is logged and the search continues with the next root.
	    			Log.log(logTag,e.toString(),LogLevel.ERROR);
	    		}
        	}
        	status.setError(1009l);
    		Log.log(logTag,status.getErrorMessage(),LogLevel.ERROR);
    		return null;
    		
    	}
		
	}
	
	/**
	 * Checks a bare signature over contentData with the named algorithm and the one supplied
	 * certificate's public key, returning the shared status: 0 on a match, 1036 on a mismatch,
	 * otherwise an error code. Inputs are checked in order: signature 1003, content 1041,
	 * algorithm 119, then exactly one certificate, where zero or two both give 1037.
	 */
	public ErrorMessages verifyRawSignatures() {
		if(signatureData==null || signatureData.getData()==null || signatureData.getData().length<=0){
        	status.setError(1003l);
        	Log.log(logTag,status.getErrorMessage(),LogLevel.ERROR);
        	return status;        	
        } else{
           if(contentData==null || contentData.getData()==null || contentData.getData().length<=0){
        	   status.setError(1041l);
        	   Log.log(logTag,status.getErrorMessage(),LogLevel.ERROR);
        	   return status;               
           } else{
        	   if(algorithm==null || algorithm.length()<=0){
        		   status.setError(119l);
        		   Log.log(logTag,status.getErrorMessage(),LogLevel.ERROR);
        		   return status;               
        	   } else{
        		   if (certificates==null || certificates.size()!=1){
        			   status.setError(1037l);
        			   Log.log(logTag,status.getErrorMessage(),LogLevel.ERROR);
        			   return status;               
        		   } else {
        			   try{
        				// The algorithm name goes straight to Signature.getInstance, for example
        				// SHA256withRSA; an unknown name gives 503.
        				Signature sig = Signature.getInstance(algorithm);
        				X509Certificate cert = (X509Certificate)certificates.get(0);
        				sig.initVerify(cert.getPublicKey());
        				// The whole content goes through one update; unlike the PKCS#7 path, the
        				// challenge suffix plays no part here.
        				sig.update(contentData.getData());
        				// Both branches record the certificate fields and root in detail; only the
        				// final status code differs.
        				if(sig.verify(signatureData.getData())) {
        					detail.setNotAfter(cert.getNotAfter().toString());
        					detail.setNotBefore(cert.getNotBefore().toString());
        					detail.setIssuerPrincipal(cert.getIssuerX500Principal());
        					detail.setSubjectPrincipal(cert.getSubjectX500Principal());
        					detail.setSerialNumber(cert.getSerialNumber().toString(16)); 
        					detail.setSignerCertificate(cert);
                        	
                        	// A missing root sets 1009 inside findRootCertificate, but the 0 set
                        	// just below replaces it.
                        	X509Certificate rootCert=findRootCertificate(cert);
                        	
        					if(rootCert!=null){
        						detail.setRootCertificate(rootCert);
        					}
        					status.setError(0l);
            				Log.log(logTag,status.getErrorMessage(),LogLevel.DEBUG);
            				return status;
        				} else {
        					detail.setNotAfter(cert.getNotAfter().toString());
        					detail.setNotBefore(cert.getNotBefore().toString());
        					detail.setIssuerPrincipal(cert.getIssuerX500Principal());
        					detail.setSubjectPrincipal(cert.getSubjectX500Principal());
        					detail.setSerialNumber(cert.getSerialNumber().toString(16)); 
        					detail.setSignerCertificate(cert);
                        	
                        	X509Certificate rootCert=findRootCertificate(cert);
                        	
        					if(rootCert!=null){
        						detail.setRootCertificate(rootCert);
        					}
        					// 1036 likewise replaces any 1009 left by the root search.
        					status.setError(1036l);
            				Log.log(logTag,status.getErrorMessage(),LogLevel.ERROR);
            				return status;
        				}    				
        			   }catch(NoSuchAlgorithmException e){
        				   status.setError(503l);
            			   Log.log(logTag,status.getErrorMessage(),LogLevel.ERROR);
            			   Log.log(logTag,e.toString(),LogLevel.ERROR);
        				   return status;
        			   } catch (InvalidKeyException e){
        				   // initVerify throws InvalidKeyException when the certificate's key does
        				   // not fit the algorithm, for example an EC key with an RSA algorithm.
        				   status.setError(1047l);
            			   Log.log(logTag,status.getErrorMessage(),LogLevel.ERROR);
            			   Log.log(logTag,e.toString(),LogLevel.ERROR);
        				   return status;
        			   } catch (SignatureException e){
        				   // A SignatureException from update or verify, such as a malformed
        				   // signature encoding, gives 1048.
        				   status.setError(1048l);
            			   Log.log(logTag,status.getErrorMessage(),LogLevel.ERROR);
            			   Log.log(logTag,e.toString(),LogLevel.ERROR);
        				   return status;
        			   }
        		   }        		   
        	   }        	   
           }
        }		
	}

	@Override
	public long getCertificateClassInfo(unnamed.DataBlock certClass) {
		
		return 0;
	}

	@Override
	public long getCertificatePoliciesInfo(unnamed.DataBlock policies) {
		
		return 0;
	}

	@Override
	public long loadCertificateInfo(X509Certificate signerCert) {
		
		return 0;
	}

	@Override
	public boolean getDecodedDataFromLargeFile(String path) {
		
		return false;
	}

	@Override
	public long compareDN(String dn1,String dn2) {
		
		return 0;
	}
}
