/*
 * Base for signature generators. The constructor checks that a JSign signer, the validation
 * config, provider details for the signer's provider and certificate parameters are all present,
 * then fetches the private key and stores the resulting SignatureOutput for the subclass's sign
 * method. Each failure records a numeric code on the signer's shared ErrorMessages and throws
 * SignException with the matching message, so a constructed instance starts with certParams and a
 * non-null output.
 */
package com.tcs.jie.signer;

import com.tcs.jie.utils.ErrorMessages;
import com.tcs.jie.utils.ValidateConfig;

import unnamed.CertParams;
import unnamed.Log;
import unnamed.LogFactory;
import unnamed.LogLevel;
import unnamed.SignException;
import unnamed.SignatureOutput;

abstract class SignGenerator {
	private static Object	logger	= LogFactory.getLogger(SignGenerator.class);

	CertParams				certParams;

	SignatureOutput			output;

	JSign					signer;

	ErrorMessages			errorMessages;

	abstract ErrorMessages sign();

	/**
	 * Constructor
	 * 
	 * @param pSigner
	 *            Signer object
	 */
	SignGenerator(JSign pSigner) {
		Log.log(SignGenerator.logger, "In SignGenerator constructor", LogLevel.WARNING);
		this.signer = pSigner;
		if (signer == null) {
			// No handler exists yet at this point, so the message for code 136 is looked up
			// statically.
			String message = ErrorMessages.getMessage(136L);
			SignException exception = new SignException(message);
			Log.log(SignGenerator.logger, message, LogLevel.ERROR);
			throw exception;
			
		}
		this.errorMessages = signer.getErrorHandler();
		if (this.errorMessages == null) {
			// A fresh handler is stored on the signer itself, so codes set here and in later steps
			// are visible through the signer.
			this.signer.setErrors(new ErrorMessages());
			this.errorMessages = this.signer.getErrorHandler();
		}
		
		ValidateConfig vc = JSign.getValidateConfig();
		
		if (vc == null) {
			errorMessages.setErrorCode(517L);
			String message = errorMessages.getErrorMessage();
			SignException exception = new SignException(message);
			Log.log(SignGenerator.logger, message, LogLevel.ERROR);
			throw exception;

		}
		
		if (vc.getProviderDetails(signer.getProviderName()) == null) {
			errorMessages.setErrorCode(516L);
			String message = errorMessages.getErrorMessage();
			SignException exception = new SignException(message);
			Log.log(SignGenerator.logger, message, LogLevel.ERROR);
			throw exception;
		}
		
		if (signer.getCertParams() == null) {
			errorMessages.setErrorCode(112L);
			String message = errorMessages.getErrorMessage();
			SignException exception = new SignException(message);
			Log.log(SignGenerator.logger, message, LogLevel.ERROR);
			throw exception;
		}
		
		this.setCertParams(signer.getCertParams());
		PrivateKeyRetriever p = null;
		try {
			// A SignException from the retriever is rethrown after code 110 is recorded; any other
			// exception is replaced by a SignException carrying code 533.
			p = new PrivateKeyRetriever(certParams, this.errorMessages, signer.getKeyStore());
		} catch (SignException e) {
			errorMessages.setErrorCode(110L);
			throw e;
		} catch (Exception e) {
			errorMessages.setErrorCode(533L);
			throw new SignException(errorMessages.getErrorMessage());
		}
		SignatureOutput so = p.fetchPrivateKey();
		// A null result becomes PrivateKeyUnavailableException with whatever message the
		// retriever's codes left in the handler.
		if (so == null) {
			String message = this.errorMessages.getErrorMessage();
			throw new PrivateKeyUnavailableException(message);
		}
		setOutput(so);
	}

	CertParams getCertParams() {
		return certParams;
	}

	void setCertParams(CertParams pCertParams) {
		this.certParams = pCertParams;
	}

	SignatureOutput getOutput() {
		return output;
	}

	void setOutput(SignatureOutput pOutput) {
		this.output = pOutput;
	}
}
