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

import com.tcs.jie.utils.c;

import unnamed.d;
import unnamed.g;
import unnamed.l;
import unnamed.n;
import unnamed.r;
import unnamed.x;

/**
 * Verifies PKCS#7 and raw signatures using the signing and verification
 * routines of the JVM.
 */
class JCEVerify implements d {

	static private Object logTag=r.a(JCEVerify.class);

	private  n signatureData;
	private   n contentData;
	private    SignatureResult result;
	private   c status;
	private ArrayList certificates;
	private String algorithm;
	private String suffix;
	private SignerDetails detail;
	
	public boolean intialize(JVerify jVerify) {
		
		signatureData=jVerify.f();
		certificates=jVerify.b();
		contentData=jVerify.g();
		algorithm=jVerify.d();
		status=jVerify.c();
		suffix=jVerify.n();
		detail=jVerify.o();
		
		if(signatureData==null || signatureData.a()==null || signatureData.a().length<=0){
        	status.b(1003L);
        	x.a(logTag,status.b(),l.e);
           return false;
        } else if (detail==null){
        	status.b(1018L);
        	return false;
        } else {
        	if(jVerify.a()==null){
        		result=new SignatureResult();
    		} else {
    			result=jVerify.a();
    		}	
        	return true;
		}
		
	}

	public SignatureResult parseSignatures() {

		unnamed.n signature;
		byte[] content=null;
		byte[] tempContent=null;
		
		int levelOfAttributes = com.tcs.jie.license.a.b();
		
    	if (levelOfAttributes != -100){
    		   com.tcs.jie.license.a.e();
    	}
    	
		if(signatureData==null || signatureData.a()==null || signatureData.a().length<=0){
        	status.b(1003L);
        	x.a(logTag,status.b(),l.e);
           return null;
        } else {
			PKCS7 p7;
			try{
				p7=new PKCS7(signatureData.a());
				ContentInfo contentInfo=p7.getContentInfo();
				try{
					tempContent=contentInfo.getData();
				}catch(IOException e){
					x.a(logTag,e.toString(),l.b);
				}

				if(tempContent==null){
					result.setContentEmbedded(false);
					x.a(logTag,c.a(713L),l.c);
					if(contentData!=null && contentData.a()!=null && contentData.a().length>0){
						tempContent=contentData.a();
						if(suffix!=null && suffix.length()>0){
							String contentString=new String(contentData.a());
							contentString=contentString+"__"+suffix;
							content=contentString.getBytes();
						} else {
							content=contentData.a();
						}
					} else{
						status.b(1041L);
						x.a(logTag,status.b(),l.e);
						return null;
					}
				} else {
					result.setContentEmbedded(true);
					content=tempContent;
					x.a(logTag,c.a(715L),l.c);
				}
			
				signature=new unnamed.n(content);
	            result.setContent(signature);				
				SignerInfo[] signerInfos=p7.getSignerInfos();
				SignerInfo signerInfo;
				int numSigners=0;
				SignerDetails[] signers;
				
				if (signerInfos!= null && signerInfos.length>0){
					numSigners = signerInfos.length;
	            	result.setSignerCount(numSigners);
	            	signers=new SignerDetails[numSigners];
	            	SignerDetails signer=null;
	            	X509Certificate cert=null;
	            	SignerInfo tempSignerInfo=null;
					
	            	for(int i=0; i<numSigners;i++){
	            		signer=new SignerDetails();
	            		signerInfo=signerInfos[i];
						
						try {
							cert=signerInfo.getCertificate(p7);
							
							if (signerInfo.getIssuerName().toString()==null) {
								status.b(1028l);
								x.a(logTag, status.b(), l.c);
								return null;
							} else {
							if (cert==null){
								if (certificates==null || certificates.size()<=0){
									status.b(729L);
									x.a(logTag,status.b(),l.e);
									return null;
								} else {
									status.b(729L);
									x.a(logTag,status.b(),l.e);
									return null;
								}
							} else {
								signer.setNotAfter(cert.getNotAfter().toString());
								signer.setNotBefore(cert.getNotBefore().toString());
								signer.setIssuerPrincipal(cert.getIssuerX500Principal());
								signer.setSubjectPrincipal(cert.getSubjectX500Principal());
								signer.setSerialNumber(cert.getSerialNumber().toString(16)); 
								signer.setSignerCertificate(cert);
							}
						  }	
						  } catch (IOException e){
				    		status.b(1039l);
				    		x.a(logTag,status.b(),l.e);
				            return null;
				    	} 
							
						try{
							signer.setSubjectPrincipal(cert.getSubjectX500Principal());
							X509Certificate rootCert=findRootCertificate(cert);
							
							if(rootCert!=null){
								signer.setRootCertificate(rootCert);
							}
							
							if(tempContent!=null){
								tempSignerInfo=p7.verify(signerInfo,tempContent);
							}
							
							if(tempSignerInfo==null){
								 status.b(727L);
					             x.a(logTag,status.b(),l.c); 
					             signer.setVerified(false);
							} else {
								status.b(728L);
							    x.a(logTag,status.b(),l.c);
							    signer.setVerified(true);
							}
							
							
							
					    } catch (NoSuchAlgorithmException e){
					    	x.a(logTag,e.toString(),l.e);
	    		    		status.b(1032l);
	    		    		x.a(logTag,status.b(),l.e);
	    		    		signer.setVerified(false);
					    } catch (SignatureException e) {
					    	x.a(logTag,e.toString(),l.e);
	    		    		status.b(1005l);
	    		    		x.a(logTag,status.b(),l.e);
	    		    		signer.setVerified(false);
					    }
						
						tempSignerInfo=null;
						PKCS9Attributes authAttrs=signerInfo.getUnauthenticatedAttributes();
						if(authAttrs==null){
							status.b(1013l);
							x.a(logTag,status.b(),l.e);
							signer.setAttributes(null);
							signer.setAttributeCount(0);
						} else {
						int attrCount=authAttrs.getAttributes().length;
			            signer.setAttributeCount(attrCount);
			            PKCS9Attribute[] pa=signerInfo.getAuthenticatedAttributes().getAttributes();
			            attrCount=attrCount+pa.length;
			            g[] signerAttributes=null;
			            
			            if(attrCount>0){
			            	signerAttributes=new g[attrCount];
			            	int ptr=0;  // next position to be filled in signerAttributes
			            	String subject=null;
			            	for (int j=0;j<attrCount;j++){
			            		signerAttributes[j]=new g();
			            	}
			            	Object signingTimeOID=null;
			            	Object documentNameOID=null;
			            	Object signerCommentsOID=null;
			            	Object timeStampedOID=null;
			            	
				            try{
				            			      	Class oidClass=null;
				            			      	Constructor oidCons=null;
				            			      	String vendorName=System.getProperty("java.vendor");
				            			      	if(vendorName!=null && vendorName.length()>0){  // detect the JVM and load the ObjectIdentifier class and constructor.    			      	
				            			      		if(vendorName.indexOf("IBM")>=0){
				            			      			oidClass=Class.forName("com.ibm.security.util.ObjectIdentifier");
				            			    			oidCons=oidClass.getConstructor(String.class);
				            			      			
				            			      		} else if (vendorName.indexOf("Sun")>=0 || vendorName.indexOf("Oracle")>=0){
				            			      		  
				            			      		  oidClass=Class.forName("sun.security.util.ObjectIdentifier");
				            			      		  oidCons=oidClass.getConstructor(String.class);
				            			      		} else {
				            			      			status.b(159l);
				            			      			x.a(logTag,status.b(),l.e);
				            			      		}
				            			      	} else {
				            			      		status.b(159l);
				            			    		x.a(logTag,status.b(),l.e);
				            			      	}
				            			      	if(oidClass==null || oidCons==null){
				            			      		x.a(logTag,c.a(1013l),l.e);
				            			      	}
				            			      	// fails into the catch below when no constructor was found
				            			      	signerCommentsOID=oidCons.newInstance("1.3.6.1.4.1.311.88.2.2");
				            			      	documentNameOID=oidCons.newInstance("1.3.6.1.4.1.311.88.2.1");
				            			      	signingTimeOID=oidCons.newInstance("1.2.840.113549.1.9.5");
				            			      	timeStampedOID=oidCons.newInstance("1.2.840.113549.1.9.16.14");
				            	
				            }catch(Exception e){
				            			      	x.a(logTag,e.toString(),l.e);
				            			    	status.b(1013l);
				            			    	x.a(logTag,status.b(),l.e);
				            			    	return null;
				            			    }
				            
				           
				            try{ 
				            
				            for (PKCS9Attribute attr: pa){
				            	if (attr.equals(signingTimeOID)){
				            		signerAttributes[ptr].a("1.2.840.113549.1.9.5");
				            		try{
				            			Date signedTime1=(java.util.Date)attr.getValue();
				            			subject=signedTime1.toString();
				            			signerAttributes[ptr].b(subject);
				            			signerAttributes[ptr].a("1.2.840.113549.1.9.5");
				            			signerAttributes[ptr].a(true);
				            			signerAttributes[ptr].a(3L);
				            			signerAttributes[ptr].b(subject.length());
				            			ptr=ptr+1;
				            		} catch (java.lang.ClassCastException e){
				            			x.a(logTag,e.toString(),l.e);
				            			x.a(logTag,"Signed time not added.",l.e);
					        		}
				            	} else if(attr.equals(documentNameOID)){
				            		try{
				            			signerAttributes[ptr].b(subject);
				            			signerAttributes[ptr].a("1.3.6.1.4.1.311.88.2.1");
				            			signerAttributes[ptr].a(true);
				            			signerAttributes[ptr].a(1L);
				            			signerAttributes[ptr].b(subject.length());
				            			ptr=ptr+1;
				            		} catch (java.lang.ClassCastException e){
				            			x.a(logTag,e.toString(),l.e);
				            			x.a(logTag,"Document Name not added.",l.e);
				            			
				            		}
				            	} else if (attr.equals(signerCommentsOID)){
				            		try{
				            			signerAttributes[ptr].b(subject);
				            			signerAttributes[ptr].a("1.3.6.1.4.1.311.88.2.2");
				            			signerAttributes[ptr].a(true);
				            			signerAttributes[ptr].a(1L);
				            			signerAttributes[ptr].b(subject.length());
				            			ptr=ptr+1;                			
				            		}catch(java.lang.ClassCastException e){
				            			x.a(logTag,e.toString(),l.e);
				            			x.a(logTag,"Signer comments not added.",l.e);
				            		}
				            	}                        	        	       
				            }
				            }catch(Exception e){
				            	x.a(logTag,c.a(1013l),l.e);
				            	x.a(logTag,c.a(1013l),l.e);
				            }
				            
				            try{
				            PKCS9Attribute[] impPa=signerInfo.getUnauthenticatedAttributes().getAttributes();
				            int len=impPa.length;
				            signer.setAttributeCount(attrCount+len);
				            for (PKCS9Attribute attr:impPa){
				            	if(attr.getOID().equals(timeStampedOID)){
				            		String timeStamp=new String((byte[])attr.getValue());
				            		signerAttributes[ptr].a("1.2.840.113549.1.9.16.14");
				            		signerAttributes[ptr].a(false);
				            		signerAttributes[ptr].b(timeStamp.length());
				            		signerAttributes[ptr].a(1L);
				            	}
				            }
				            }catch(Exception e){
				            	x.a(logTag,e.toString(),l.e);
				            	x.a(logTag,c.a(1013l),l.e);
				            }
			             }
				          else{
			            	x.a(logTag,c.a(716l),l.c);
			            }
						signer.setAttributes(signerAttributes);
					}		
	            	signers[i] = signer;
	            	
	              }
	            result.setSigners(signers);	
	            
				}else{
					status.b(1030l);
					x.a(logTag, status.b(), l.e);
					return null;
				}
								
			}catch(ParsingException e){
				status.b(1028l);
				x.a(logTag,status.b(),l.e);
				return null;
	    	} 
			
		}
		
		return result;
	}
	
	private X509Certificate findRootCertificate(X509Certificate cert){
		ArrayList trustedRootCerts=JVerify.h();
		if(trustedRootCerts==null || trustedRootCerts.size()<=0){
    		status.b(1009l);
    		x.a(logTag,status.b(),l.e);
    		return null;
    	} else{
    		
    		for(
    			Iterator trustCert=trustedRootCerts.iterator();
				trustCert.hasNext();
    		){
        		X509Certificate rootCert=(X509Certificate)trustCert.next();
        		try{
        			cert.verify(rootCert.getPublicKey());
        			return rootCert;
        		} catch (InvalidKeyException e){
	    			// not issued by this root, try the next one
	    		} catch (CertificateException e){
	    		} catch (NoSuchProviderException e){
	    		} catch (NoSuchAlgorithmException e){
	    		} catch (SignatureException e){
	    		} catch (Exception e) {
	    			x.a(logTag,e.toString(),l.e);
	    		}
        	}
        	status.b(1009l);
    		x.a(logTag,status.b(),l.e);
    		return null;
    		
    	}
		
	}
	
	public c verifyRawSignatures() {
		if(signatureData==null || signatureData.a()==null || signatureData.a().length<=0){
        	status.b(1003l);
        	x.a(logTag,status.b(),l.e);
        	return status;        	
        } else{
           if(contentData==null || contentData.a()==null || contentData.a().length<=0){
        	   status.b(1041l);
        	   x.a(logTag,status.b(),l.e);
        	   return status;               
           } else{
        	   if(algorithm==null || algorithm.length()<=0){
        		   status.b(119l);
        		   x.a(logTag,status.b(),l.e);
        		   return status;               
        	   } else{
        		   if (certificates==null || certificates.size()!=1){
        			   status.b(1037l);
        			   x.a(logTag,status.b(),l.e);
        			   return status;               
        		   } else {
        			   try{
        				Signature sig = Signature.getInstance(algorithm);
        				X509Certificate cert = (X509Certificate)certificates.get(0);
        				sig.initVerify(cert.getPublicKey());
        				sig.update(contentData.a());
        				if(sig.verify(signatureData.a())) {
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
        					status.b(0l);
            				x.a(logTag,status.b(),l.b);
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
        					status.b(1036l);
            				x.a(logTag,status.b(),l.e);
            				return status;
        				}    				
        			   }catch(NoSuchAlgorithmException e){
        				   status.b(503l);
            			   x.a(logTag,status.b(),l.e);
            			   x.a(logTag,e.toString(),l.e);
        				   return status;
        			   } catch (InvalidKeyException e){
        				   status.b(1047l);
            			   x.a(logTag,status.b(),l.e);
            			   x.a(logTag,e.toString(),l.e);
        				   return status;
        			   } catch (SignatureException e){
        				   status.b(1048l);
            			   x.a(logTag,status.b(),l.e);
            			   x.a(logTag,new StringBuilder(String.valueOf(e.toString())).toString(),l.e);
        				   return status;
        			   }
        		   }        		   
        	   }        	   
           }
        }		
	}

	@Override
	public long getCertificateClassInfo(unnamed.n signatureData) {
		
		return 0;
	}

	@Override
	public long getCertificatePoliciesInfo(unnamed.n signatureData) {
		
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
	public long compareDN(String DN1,String DN2) {
		
		return 0;
	}
}
