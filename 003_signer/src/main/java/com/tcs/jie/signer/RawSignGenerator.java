/*
 * Produces a raw signature for a JSign request by handing the work to a Signer class chosen at run
 * time. sign fills a SignParams from the signer and from getOutput(). It then looks up the
 * provider's class name in JSign's validated configuration, instantiates that class reflectively
 * and calls its rawSign. The resulting code is kept in the shared errorMessages object, which is
 * also returned.
 */
package com.tcs.jie.signer;

import com.tcs.jie.utils.ErrorMessages;

import unnamed.CertParams;
import unnamed.DataBlock;
import unnamed.Log;
import unnamed.LogFactory;
import unnamed.LogLevel;
import unnamed.ProviderDetails;
import unnamed.SignParams;
import unnamed.Signer;

class RawSignGenerator extends SignGenerator {

	private static Object LOG = LogFactory.getLogger(RawSignGenerator.class);
	RawSignGenerator(JSign signer) {
		super(signer);
		Log.log(LOG, "In RawSignGenerator constructor", LogLevel.DEBUG);
	}
	
	@Override
	ErrorMessages sign() {
		Log.log(LOG, "In RawSignGenerator.sign()", LogLevel.DEBUG);
		ProviderDetails providerDetails = null;
    Class jceProviderClass = null;
    Signer jceProviderImpl = null;

		SignParams signParams = new SignParams();
		DataBlock outdata = new DataBlock(null);

    signParams.setHashAlgorithm(this.signer.getHashAlgorithm());
    signParams.setSigAlgorithm(this.signer.getSigAlgorithm());
    CertParams certParams = this.signer.getCertParams();
    // Missing certificate details end the request with 112 before any provider lookup.
    if (certParams == null) {
      /*
       * Certificate Details not supplied. Cannot Sign.
       */
      this.errorMessages.setErrorCode(112L);
      Log.log(LOG, this.errorMessages.getErrorMessage(), LogLevel.ERROR);
      return this.errorMessages;
    }
    signParams.setCertAlias(certParams.getAlias());
    signParams.setPrivateKey(this.getOutput().getPrivateKey());
    signParams.setCertificate(this.getOutput().getCertificate());
    signParams.setSignData(this.signer.getSignData());
    signParams.setSignatureFormat(this.signer.getSignatureFormat());

    {
      providerDetails = JSign.getValidateConfig()
          .getProviderDetails(this.signer.getProviderName());
    }

    // A null lookup result or an empty class name ends with 516.
    if (providerDetails != null && providerDetails.getClassName() != null
        && providerDetails.getClassName().length() > 0) {
      /* Get the provider class. */
      try {
        // The class must exist and implement Signer, or 205 is set. It needs a no-argument
        // constructor reachable from here, or 206 or 207 is set.
        Class tmp = Class.forName(providerDetails.getClassName());
        if (tmp == null) {
          this.errorMessages.setErrorCode(201L);
          Log
              .log(LOG, this.errorMessages.getErrorMessage(), LogLevel.ERROR);
          return this.errorMessages;
        } else {
          jceProviderClass = tmp;
        }

        /* Create an instance of the provider Class */
        jceProviderImpl = (Signer) jceProviderClass.newInstance();

        // The provider's code is stored unchanged, so 0 from rawSign means success.
        this.errorMessages.setErrorCode(jceProviderImpl.rawSign(signParams, outdata));
        this.signer.setSignature(outdata);
        return this.errorMessages;

      } catch (ClassNotFoundException e) {
        this.errorMessages.setErrorCode(205L);
        Log.log(LOG, this.errorMessages.getErrorMessage(), LogLevel.ERROR);
        Log.log(LOG, e.getMessage(), LogLevel.ERROR);
      } catch (IllegalAccessException e) {
        this.errorMessages.setErrorCode(206L);
        Log.log(LOG, this.errorMessages.getErrorMessage(), LogLevel.ERROR);
        Log.log(LOG, e.getMessage(), LogLevel.ERROR);
      } catch (InstantiationException e) {
        this.errorMessages.setErrorCode(207L);
        Log.log(LOG, this.errorMessages.getErrorMessage(), LogLevel.ERROR);
        Log.log(LOG, e.getMessage(), LogLevel.ERROR);
      } catch (ClassCastException e) {
        this.errorMessages.setErrorCode(205L);
        Log.log(LOG, this.errorMessages.getErrorMessage(), LogLevel.ERROR);
        Log.log(LOG, e.toString(), LogLevel.ERROR);
      } catch (Exception e) {
        // This includes the RuntimeException that JCESign throws when license validation fails.
        this.errorMessages.setErrorCode(533L);
        Log.log(LOG, this.errorMessages.getErrorMessage(), LogLevel.ERROR);
        Log.log(LOG, e.toString(), LogLevel.ERROR);
      }
      // After a caught failure the output block is still handed to the signer, holding whatever
      // rawSign wrote, if anything.
      this.signer.setSignature(outdata);
    } else {
      /*
       * No provider class name available.
       */
      this.errorMessages.setErrorCode(516L);
      Log.log(LOG, this.errorMessages.getErrorMessage(), LogLevel.ERROR);
      return this.errorMessages;
    }

		return this.errorMessages;
	}
}
