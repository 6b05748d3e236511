/*
 * Signs data through the standard Java Signature API as a Signer implementation, with rawSign as
 * the working entry point. rawSign runs a license check, then validateInputParams, then a separate
 * algorithm check. Only after these does it create, initialise and run a Signature with the
 * caller's private key. Every outcome is a long code, 0 for success, and the signature goes into
 * the DataBlock passed in, as raw bytes or as Base64 text. wrapBase64Lines is a static helper that
 * breaks a string into 64-byte lines.
 */
package com.tcs.jie.signer;

import com.tcs.jie.license.LicenseCheck;
import com.tcs.jie.license.ValidatorException;
import com.tcs.jie.utils.ErrorMessages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.X509Certificate;

import unnamed.Base64Encoder;
import unnamed.DataBlock;
import unnamed.Log;
import unnamed.LogFactory;
import unnamed.LogLevel;
import unnamed.SignParams;
import unnamed.Signer;

class JCESign implements Signer {

  private static Object LOG = LogFactory.getLogger(JCESign.class);

  JCESign() {
    Log.log(LOG, "Object Created... JCESign", LogLevel.DEBUG);
  }

  /**
   * Checks inputs in a fixed order and returns the code of the first failure, or 0: data 525,
   * signParams 526, private key 527, certificate 108, sign data 117, format outside 0 and 1 528,
   * blank alias 118. Callers see only one code, so a null key together with a blank alias gives
   * 527.
   */
  private long validateInputParams(SignParams signParams, DataBlock data) {
    Log.log(LOG, "In JCESign validateInputParams()", LogLevel.DEBUG);

    if (data == null) {
      return 525;
    }
    if (signParams == null) {
      return 526;
    }

    if (signParams.getPrivateKey() == null) {
      return 527;
    }
    if (signParams.getCertificate() == null) {
      return 108;
    }

    if (signParams.getSignData() == null) {
      return 117;
    }

    // signature format: 1 = binary, 0 = Base64
    if (signParams.getSignatureFormat() != 0
        && signParams.getSignatureFormat() != 1) {
      return 528;
    }

    if (signParams.getCertAlias() == null || signParams.getCertAlias().length() <= 0) {
      return 118;
    } else {
      if (signParams.getPrivateKey() == null) {
        return 527;
      }
      if (signParams.getCertificate() == null) {
        return 108;
      }
    }

    return 0;
  }

  public long cosign(SignParams signParams, DataBlock data) {
    Log.log(LOG, "In JCESign coSign()", LogLevel.DEBUG);

    return 0;
  }

  public long sign(SignParams signParams, DataBlock data) {

    return 0;
  }

  /**
   * Splits the string into lines of 64 characters separated by '\n',
   * irrespective of the operating system.
   */
  static byte[] wrapBase64Lines(String str) {
    byte buf[] = str.getBytes();
    ByteArrayInputStream bis = new ByteArrayInputStream(buf);
    byte[] buffer = new byte[64];
    int n = 0;
    byte[] newLine = "\n".getBytes();
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    try {
      // The first chunk is written without a newline, so separators go only between chunks. A
      // 150-character string gives 64 bytes, a newline, 64 bytes, a newline and 22 bytes, 152
      // bytes in all. An empty string makes read return -1 and yields an empty array.
      n = bis.read(buffer);
      if (n > 0) {
        bos.write(buffer, 0, n);
      }
      while ((n = bis.read(buffer)) > 0) {
        bos.write(newLine);
        bos.write(buffer, 0, n);
      }
      bis.close();
      buf = bos.toByteArray();
      bos.close();
      return buf;
    } catch (IOException e) {
      Log.log(LOG, ErrorMessages.getMessage(530), LogLevel.ERROR);
      Log.log(LOG, e.toString(), LogLevel.ERROR);
    }
    // Reached only after an IOException has been caught and logged with message 530.
    return null;
  }

  public long rawSign(SignParams signParams, DataBlock data) {
    Log.log(LOG, "In JCESign rawSign()", LogLevel.DEBUG);

    // license check
    try {
      // Validation is skipped when the status is -100. A ValidatorException is rethrown as a
      // RuntimeException, so a license failure leaves this method as an exception, not as a return
      // code.
      if (LicenseCheck.getStatus() != -100) {
        LicenseCheck.validate();
      }
    } catch (ValidatorException e1) {
      throw new RuntimeException("License Validation Failed.");
    }
    long error = 0;

    error = validateInputParams(signParams, data);
    if (error != 0) {
      Log.log(LOG, ErrorMessages.getMessage(error), LogLevel.ERROR);
      return error;
    }
    // The algorithm is checked separately, after validateInputParams. A missing algorithm is
    // returned as 119 without being logged.
    if (signParams.getAlgorithm() == null || signParams.getAlgorithm().length() <= 0) {
      return 119;
    }

    Signature sig = null;
    byte[] signature = null;
    String algorithm = signParams.getAlgorithm();
    try {
      try {
        sig = Signature.getInstance(algorithm);
      } catch (NoSuchAlgorithmException e) {
        Log.log(LOG, ErrorMessages.getMessage(503), LogLevel.ERROR);
        Log.log(LOG, e.toString(), LogLevel.ERROR);
        return 503;
      } catch (Exception e) {
        Log.log(LOG, ErrorMessages.getMessage(533), LogLevel.ERROR);
        Log.log(LOG, e.toString(), LogLevel.ERROR);
        return 533;
      }
      // initSign must come before update, and update before sign. The whole sign data is fed in
      // one update call, and key problems surface as InvalidKeyException, which ends in 530.
      sig.initSign(signParams.getPrivateKey());
      sig.update(signParams.getSignData().getData());
      signature = sig.sign();
      if (signature != null && signature.length > 0) {
        if (signParams.getSignatureFormat() == 1) {
          data.setData(signature);
        } else if (signParams.getSignatureFormat() == 0) {
          // Format 0 stores the bytes of the unwrapped Base64 text, while format 1 stores the
          // signature bytes as returned.
          data.setData(Base64Encoder.encode(signature).getBytes());
        } else {
          return 528;
        }
      } else {
        // A null or empty result is treated as a signing failure.
        Log.log(LOG, ErrorMessages.getMessage(530), LogLevel.ERROR);
        return 530;
      }
    } catch (InvalidKeyException e) {
      Log.log(LOG, ErrorMessages.getMessage(530), LogLevel.ERROR);
      Log.log(LOG, e.toString(), LogLevel.ERROR);
      return 530;
    } catch (SignatureException e) {
      Log.log(LOG, ErrorMessages.getMessage(530), LogLevel.ERROR);
      Log.log(LOG, e.toString(), LogLevel.ERROR);
      return 530;
    } catch (Exception e) {
      Log.log(LOG, ErrorMessages.getMessage(533), LogLevel.ERROR);
      Log.log(LOG, e.toString(), LogLevel.ERROR);
      return 533;
    }
    // error is still 0 here, so a successful signature returns 0.
    return error;
  }

  public long compareDN(String dn1, String dn2) {
    return 0;
  }

  public long getCertificateClassInfo(X509Certificate xcert, DataBlock output) {
    return 0;
  }
}
