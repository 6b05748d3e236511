/*
 * Validates the signer's certificate in the constructor, then produces a PKCS7 signature through a
 * provider class chosen at run time. Driven by the JSign validation level, the constructor builds
 * a chain from the repository certificates. At levels 2 and 3 it copies that chain into
 * certificateList, and at level 3 it also selects CRLs. It then runs CertificateValidator and
 * turns each revocation, validity and chain status code into a log line or an exception. sign()
 * packs attributes, data and keys into SignParams, instantiates the configured Signer by
 * reflection and stores the DataBlock on the JSign object. The errorMessages object carries the
 * last error code out of both paths.
 */
package com.tcs.jie.signer;

import com.tcs.jie.common.JSignConstants;
import com.tcs.jie.utils.CertificateChainBuilder;
import com.tcs.jie.utils.CertificateRepository;
import com.tcs.jie.utils.CertificateValidator;
import com.tcs.jie.utils.CrlLocator;
import com.tcs.jie.utils.ErrorMessages;
import com.tcs.jie.utils.ValidateConfig;

import java.security.cert.CertificateExpiredException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;

import unnamed.CertificateChainException;
import unnamed.DataBlock;
import unnamed.InvalidCertificateException;
import unnamed.Log;
import unnamed.LogFactory;
import unnamed.LogLevel;
import unnamed.ProviderDetails;
import unnamed.RevocationCheckException;
import unnamed.SignParams;
import unnamed.Signer;
import unnamed.CertificateValidationResult;
import unnamed.UserSuppliedAttribute;

/**
 * This class is used for generating PKCS7 signature. This class generates
 * the output after all the necessary checks have been carried out
 *
 */
class Pkcs7SignGenerator extends SignGenerator{
	/**
	 * logger
	 */
	private static Object logger=LogFactory.getLogger(Pkcs7SignGenerator.class);
	/**
	 * Filled only at validation levels 2 and 3, in the order buildChain returns; otherwise it
	 * stays null and is passed as null to CertificateValidator and later to SignParams in sign().
	 */
	private ArrayList certificateList;
	/**
	 * constructor
	 * @param sign
	 */
	Pkcs7SignGenerator(JSign sign) throws CertificateExpiredException, CertificateChainException,
			InvalidCertificateException, RevocationCheckException {
		super(sign);
		Log.log(logger,"In PKCS7SignGenerator constructor",LogLevel.DEBUG);
		ArrayList crlList=null;
		X509Certificate[] chain=null;
    	// A chain is needed when includeChain is 2 or validation is level 2 or higher. For
    	// example, includeChain 2 with level 0 still builds the chain and fails with code 518 if
    	// none is found, though certificateList stays null.
    	if(sign.getIncludeChain() == 2 || 
    			sign.getCertValidationLevel() >= 2){
	    	// The .cer files in the certs folder are loaded only when the repository reports no
	    	// certificates; a filled repository is used as is.
	    	if(CertificateRepository.getCertificates()==null || CertificateRepository.getCertificates().size()<=0)
				   CertificateRepository.loadFiles(JSign.getCertsFolderPath(),".cer");
			ArrayList list = CertificateRepository.getCertificates();
	    	if(list==null){
	    		errorMessages.setErrorCode(518);
				String msg=errorMessages.getErrorMessage();
				CertificateChainException e=new CertificateChainException(msg);
				Log.log(logger,msg, LogLevel.ERROR);
				throw e;
	    	}
	    	// The chain is built for the certificate in the output key store from the repository
	    	// list. A null list and a null or empty chain both raise CertificateChainException
	    	// with code 518.
	    	chain=CertificateChainBuilder.buildChain(output.getStore(), list);			
	    	if(chain==null || chain.length<=0){
	    		errorMessages.setErrorCode(518);
				String msg=errorMessages.getErrorMessage();
				CertificateChainException e=new CertificateChainException(msg);
				Log.log(logger,msg, LogLevel.ERROR);
				throw e;
	    	}			
		}
	    
    	CertificateValidationResult validationResult=null;
    	if(sign.getCertValidationLevel()==2 || 
    	sign.getCertValidationLevel()==3){
    		// For levels 2 and 3 the chain array is copied into a list, the form that
    		// CertificateValidator and getCrlList take.
    		certificateList = new ArrayList();
    		if(chain==null || chain.length<=0){
    			errorMessages.setErrorCode(518);
    			String msg=errorMessages.getErrorMessage();
				CertificateChainException e=new CertificateChainException(msg);
				Log.log(logger,msg, LogLevel.ERROR);
				throw e;
    		}
    		for(X509Certificate certificate : chain) {
    			certificateList.add(certificate);
    		}
    		
    		// Level 3 adds CRL checks: .crl files are loaded only when the repository holds none,
    		// then narrowed by getCrlList. getCrlList sets its own error code on failure, but that
    		// code is overwritten here with 519 before throwing.
    		if(sign.getCertValidationLevel()==3){
    			String path=JSign.getCRLFolderPath();
		   		if(CertificateRepository.getCrls()==null ||CertificateRepository.getCrls().size()<=0){
					
					CertificateRepository.loadFiles(path,".crl");
		    	}
				crlList = CertificateRepository.getCrls();				
				crlList = getCrlList(crlList, certificateList, sign.getRevocationCheckLevel());
			    if(crlList==null || crlList.size()<=0){					
				  	errorMessages.setErrorCode(519);
				  	String msg = errorMessages.getErrorMessage();
				  	Log.log(logger,msg, LogLevel.ERROR);
				  	CertificateChainException e=new CertificateChainException(msg);
					throw e;
				}			
			}
	  	}
    	// The validator runs before the switch at every level, including 0 and unknown values that
    	// return without reading its result. At levels 0 and 1 the certificate and CRL lists
    	// passed in are both null.
    	CertificateValidator cvm = new CertificateValidator(output.getStore(), certificateList, crlList);
		validationResult=cvm.validate(sign.getCertValidationLevel(), sign.getRevocationCheckLevel(), null);		    
    	switch(sign.getCertValidationLevel()){
		// Level 0 logs code 702 and returns, so neither status checks nor the chain check after
		// the switch are applied.
		case 0:
			errorMessages.setErrorCode(702);
			Log.log(logger,errorMessages.getErrorMessage(),LogLevel.INFO);
			return;
		// Level 1 skips revocation and validity checks but still reaches the chain status check
		// after the switch.
		case 1:
			break;
		case 2:
		case 3:
			int code;
			// the revocation status is only checked on the level that includes CRLs
			if(sign.getCertValidationLevel()==3){
				// Revocation status 1 is the only passing value and just logs a message chosen by
				// revocation level. Status 0 throws InvalidCertificateException; statuses 2, 3, -1
				// and 4, and any other value, throw RevocationCheckException with codes 520, 521,
				// 262, 264 and 505.
				code=validationResult.getRevocationStatus();
				if(code==1){
					if(sign.getRevocationCheckLevel()==2){
						Log.log(logger,ErrorMessages.getMessage(722),LogLevel.INFO);
					}
					else if(sign.getRevocationCheckLevel()==1){
						Log.log(logger,ErrorMessages.getMessage(723),LogLevel.INFO);
					}
					else{
						Log.log(logger,"Code should not reach here",LogLevel.DEBUG);
					}
				}
				else if(code==0){
					errorMessages.setErrorCode(133);
					String msg = errorMessages.getErrorMessage();
					Log.log(logger,msg,LogLevel.ERROR);
					throw new InvalidCertificateException(msg);
				}
				else if (code==2){
					errorMessages.setErrorCode(520);
					String msg = errorMessages.getErrorMessage();
					Log.log(logger,msg,LogLevel.ERROR);
					throw new RevocationCheckException(msg);				
				}
				else if (code==3){
					errorMessages.setErrorCode(521);
					String msg = errorMessages.getErrorMessage();
					Log.log(logger,msg,LogLevel.ERROR);
					throw new RevocationCheckException(msg);				
				}
				else if (code==-1){
					errorMessages.setErrorCode(262);
					String msg = errorMessages.getErrorMessage();
					Log.log(logger,msg,LogLevel.ERROR);
					throw new RevocationCheckException(msg);				
				}
				else if(code==4)
				{
					errorMessages.setErrorCode(264);
					String msg = errorMessages.getErrorMessage();
					Log.log(logger,msg,LogLevel.ERROR);
					throw new RevocationCheckException(msg);	
				}
				else{
					errorMessages.setErrorCode(505);
					String msg = errorMessages.getErrorMessage();
					Log.log(logger,msg,LogLevel.ERROR);
					throw new RevocationCheckException(msg);
				}
			}
			// Validity status 1 is the only passing value. Status 2 throws
			// InvalidCertificateException with code 522; statuses 3, 4 and 5, and any other value,
			// throw CertificateExpiredException with codes 507, 523, 726 and 507.
			code=validationResult.getValidityStatus();
			if(code==1){
				Log.log(logger,ErrorMessages.getMessage(724),LogLevel.INFO);
			}
			else if(code==2){
				
				errorMessages.setErrorCode(522);
				String msg = errorMessages.getErrorMessage();
				Log.log(logger,msg,LogLevel.ERROR);
				throw new InvalidCertificateException(msg);
			
			}
			else if(code==3){
				errorMessages.setErrorCode(507);
				String msg = errorMessages.getErrorMessage();
				Log.log(logger,msg,LogLevel.ERROR);
				throw new CertificateExpiredException(msg);
			}
			else if(code==4){
				errorMessages.setErrorCode(523);
				String msg = errorMessages.getErrorMessage();
				Log.log(logger,msg,LogLevel.ERROR);
				throw new CertificateExpiredException(msg);
			}
			else if(code==5){
				errorMessages.setErrorCode(726);
				String msg = errorMessages.getErrorMessage();
				Log.log(logger,msg,LogLevel.ERROR);
				throw new CertificateExpiredException(msg);
			}
			else{
				errorMessages.setErrorCode(507);
				String msg = errorMessages.getErrorMessage();
				Log.log(logger,msg,LogLevel.ERROR);
				throw new CertificateExpiredException(msg);
			}
			break;
			// A level outside 0 to 3 logs code 111 and returns, skipping the chain check and
			// ignoring the validator's result.
			default : 
				errorMessages.setErrorCode(111);
				Log.log(logger,errorMessages.getErrorMessage(),LogLevel.ERROR);
				return;
		   }	
    	// Reached only at levels 1, 2 and 3, where chain status 1 is the only passing value.
    	// Status 3 throws InvalidCertificateException with code 108; statuses 2 and 4, and any
    	// other value, throw CertificateExpiredException with codes 506, 524 and 506.
    	int code=validationResult.getChainStatus();
		if(code==1){
			Log.log(logger,ErrorMessages.getMessage(725),LogLevel.INFO);
		}
		else if(code==2){
			errorMessages.setErrorCode(506);
			String msg = errorMessages.getErrorMessage();
			Log.log(logger,msg,LogLevel.ERROR);
			throw new CertificateExpiredException(msg);
		}
		else if(code==3){
			errorMessages.setErrorCode(108);
			String msg = errorMessages.getErrorMessage();
			Log.log(logger,msg,LogLevel.ERROR);
			throw new InvalidCertificateException(msg);
		}
		else if(code==4)
		{
			errorMessages.setErrorCode(524);
			String msg = errorMessages.getErrorMessage();
			Log.log(logger,msg,LogLevel.ERROR);
			throw new CertificateExpiredException(msg);
		}
		else{
			errorMessages.setErrorCode(506);
			String msg = errorMessages.getErrorMessage();
			Log.log(logger,msg,LogLevel.ERROR);
			throw new CertificateExpiredException(msg);
		}
	}

	/**
     * This method from the given crl list, get the appropriate crl list in such a way 
     * that each crl in the returned list correspond to the certificate in th given 
     * certificate list
     *  
     * @param crlList The crl list
     * @param certificateList The certificate list
     * @param revocationCheckLevel The revocation check level
     * @return returns the appropriate crl list
     */
    private ArrayList getCrlList(ArrayList crlList , ArrayList certificateList, int revocationCheckLevel){
    	Log.log(logger,"In PKCS7SignGenerator.getCRL()",LogLevel.DEBUG);
    	X509CRL crl=null;
    	ArrayList newList=null;
    	if(crlList==null || crlList.size()<=0){
    		errorMessages.setErrorCode(113);
    		Log.log(logger,errorMessages.getErrorMessage(), LogLevel.ERROR);
    		return null;
    	}
    	if(certificateList==null ){
    		errorMessages.setErrorCode(522);
    		Log.log(logger,errorMessages.getErrorMessage(),LogLevel.ERROR);
    		return null;
    	}
    	newList=new ArrayList();
    	X509Certificate issuerCert=null; 
       	// Index 0 is skipped, so only entries from index 1 on are looked up, by public key, as
       	// issuers. With three certificates and level 2 the result holds two CRLs; with level 1 it
       	// holds only the CRL for index 1. With a single certificate the loop never runs, and null
       	// is returned.
       	for(int i=1;i<certificateList.size() ;i++){
    		issuerCert=(X509Certificate)certificateList.get(i);
    		crl = CrlLocator.findCrl(crlList, issuerCert.getPublicKey());    		
    		if(revocationCheckLevel==2 && crl==null){
    			errorMessages.setErrorCode( 263);
				Log.log(logger,errorMessages.getErrorMessage(), LogLevel.ERROR);
				return null;
			}
			// Levels 1 and 2 both fail with code 263 on a missing CRL; at any other level a null
			// CRL is added to the list as is.
			if(revocationCheckLevel==1 && crl==null){
    			errorMessages.setErrorCode( 263);
				Log.log(logger,errorMessages.getErrorMessage(), LogLevel.ERROR);
				return null;
			}
			newList.add(crl);
			if(revocationCheckLevel==1)
			    break;
    	}
       	if(newList == null || newList.size()<=0){
       		return null;
       	}
    	return newList;
    }//end of getCrlList


	/* (non-Javadoc)
	 * @see SignGenerator#sign()
	 */
	@Override
	ErrorMessages sign() {
		Log.log(logger,"In PKCS7SignGenerator.sign()",LogLevel.DEBUG);
		// The DataBlock is passed to the provider's sign call and is stored on the JSign object
		// even when that call throws.
		DataBlock dataBlock = new DataBlock(null);
		ArrayList attrs=new ArrayList();
		UserSuppliedAttribute atr=null;
		// Each attribute carries an OID, a value string, its length in characters and a type tag;
		// document name, comments and timestamp use type 1, and signing time uses type 3.
		if(signer.getDocumentName()!=null){
			atr = new UserSuppliedAttribute();
			String document=signer.getDocumentName();													
			atr.setValue(document);
			atr.setOid(JSignConstants.OID_DOCUMENT_NAME);
			atr.setSigned(true);
			atr.setValueType(1L);
			atr.setValueLength(document.length());
			attrs.add(atr);		
		}
		// Signing time is stored as epoch milliseconds in decimal text, so a Date 1000 ms after
		// the epoch gives the value "1000" with length 4. Without a supplied time the current time
		// is used, so this attribute is always added.
		if(signer.getSigningTime()!=null){
			atr = new UserSuppliedAttribute();
			String signing=Long.toString(signer.getSigningTime().getTime());
			atr.setValue(signing);
			atr.setOid(JSignConstants.OID_SIGNING_TIME);
			atr.setSigned(true);
			atr.setValueType(3L);
			atr.setValueLength(signing.length());
			attrs.add(atr);
		}else {
			//add the current time
			atr = new UserSuppliedAttribute();
			String signing=Long.toString(new Date().getTime());
			atr.setValue(signing);
			atr.setOid(JSignConstants.OID_SIGNING_TIME);
			atr.setSigned(true);
			atr.setValueType(3L);
			atr.setValueLength(signing.length());
			attrs.add(atr);
		}
		if(signer.getComments()!=null){		
			atr = new UserSuppliedAttribute();
			String comment=signer.getComments();
			atr.setValue(comment);
			atr.setOid(JSignConstants.OID_SIGNER_COMMENTS);
			atr.setSigned(true);
			atr.setValueType(1L);
			atr.setValueLength(comment.length());
			attrs.add(atr);
		}
		// The timestamp is the only attribute added with setSigned(false); the other three are all
		// marked signed.
		if(signer.getTimestamp()!=null){	
			atr = new UserSuppliedAttribute();
			String timestamp=signer.getTimestamp();						
			atr.setValue(timestamp);
			atr.setOid(JSignConstants.OID_TIMESTAMP_RESPONSE);
			atr.setSigned(false);
			atr.setValueType(1L);
			atr.setValueLength(timestamp.length());
			attrs.add(atr);
		}
		
		SignParams params = new SignParams();
		params.setAttributes(attrs);	
		// A detached signature leaves the content out of the output.
		params.setContentIncluded(!signer.isDetached());
		params.setIncludeChain(signer.getIncludeChain());
		params.setPrivateKey(super.getOutput().getPrivateKey());
		params.setStore(super.getOutput().getStore());
		// Data comes either from memory or from a file; only the file case sets an output file.
		if(!signer.isDataFromFile())
			params.setSignData(signer.getSignData());			
		else{	
			params.setDataFilePath(signer.getDataFilePath());
			params.setOutputFile(signer.getOutputFile());
		 }
		
		params.setUseSignedAttributes(true);
		params.setSignatureFormat(signer.getSignatureFormat());
		params.setHashAlgorithm(signer.getHashAlgorithm());
		params.setSignatureAlgorithm(signer.getSigAlgorithm());		
		params.setStoreType(super.certParams.getStoreType());
		params.setCertificateList(certificateList);
		
				
		// A missing validation configuration returns code 517 before any provider lookup.
		ValidateConfig cValidateConfig = JSign.getValidateConfig();
		if(cValidateConfig==null)
		{
			errorMessages.setErrorCode(517);
			Log.log(logger,errorMessages.getErrorMessage(),LogLevel.ERROR);
			return errorMessages;
		}
		
		ProviderDetails pd = null;
		String className = null;
		
		// The provider name must map to ProviderDetails with a non-empty class name; otherwise
		// code 516 is returned.
		pd = cValidateConfig.getProviderDetails(signer.getProviderName());
		if(pd==null || pd.getClassName()==null || pd.getClassName().length() <=0 ) {
			errorMessages.setErrorCode(516);
			Log.log(logger,errorMessages.getErrorMessage(),LogLevel.ERROR);
			return errorMessages;
		}
			
		className = pd.getClassName();
		
		try{
			Class clsClass = Class.forName(className);
			if(clsClass==null) {
				errorMessages.setErrorCode(201);
				Log.log(logger,errorMessages.getErrorMessage(),LogLevel.ERROR);
				return errorMessages;
			}
			// newInstance needs an accessible no-argument constructor, and its failures map to
			// code 206 or 207 below. A class that is not a Signer raises ClassCastException with
			// code 205, the same code as an unknown class.
			Signer cSigner = (Signer) clsClass.newInstance();
			// The provider's returned code becomes the error code, so callers read success or
			// failure from the returned object, not from an exception.
			errorMessages.setErrorCode(cSigner.sign(params, dataBlock));
			signer.setSignature(dataBlock);
			return errorMessages;
		}catch (ClassNotFoundException cnfe) {

			errorMessages.setErrorCode( 205 );
			Log.log(logger,errorMessages.getErrorMessage(),LogLevel.ERROR);
			Log.log(logger,cnfe.getMessage(),LogLevel.ERROR);
			
		} catch (IllegalAccessException iaex) {

			errorMessages.setErrorCode( 206 );
			Log.log(logger,errorMessages.getErrorMessage(),LogLevel.ERROR);
			Log.log(logger,iaex.getMessage(),LogLevel.ERROR);
			
		} catch (InstantiationException iex) {

			errorMessages.setErrorCode( 207 );
			Log.log(logger,errorMessages.getErrorMessage(),LogLevel.ERROR);
			Log.log(logger,iex.getMessage(),LogLevel.ERROR);
			
		} catch(ClassCastException ex) {
			errorMessages.setErrorCode( 205 );
			Log.log(logger,errorMessages.getErrorMessage(),LogLevel.ERROR);
			Log.log(logger,ex.toString(),LogLevel.ERROR);
			
		} catch(Exception ex) {
			errorMessages.setErrorCode( 533 );
			Log.log(logger,errorMessages.getErrorMessage(),LogLevel.ERROR);
			Log.log(logger,ex.toString(),LogLevel.ERROR);
		}
		
		// Reached only after a caught exception: the DataBlock, possibly unfilled, is still stored
		// on the JSign object, and the code set by the catch is returned.
		signer.setSignature(dataBlock);
		return errorMessages;
	}

}
