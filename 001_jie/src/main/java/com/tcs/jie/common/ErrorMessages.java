/*
 * Maps integer status codes from the signing, verification, certificate, CRL and encryption
 * routines to fixed English messages. The static initializer creates the shared map and then fills
 * it through setLocalErrorMessages, so the table is complete before any caller can reach
 * getErrorMessage. A lookup boxes the code into an Integer key and returns the stored text, or
 * null when the code was never registered. Codes are loosely grouped by range: input checks in the
 * low hundreds, file errors in the two hundreds, certificate store errors in the three hundreds,
 * and so on. Some codes sit outside their group's block in the source, which has no effect on
 * lookup.
 */
package com.tcs.jie.common;

import java.util.HashMap;

/**
 * Class which provides the error messages
 */
public class ErrorMessages {

	/**
	 * Shared by all callers, since it is static; it is created once in the static block and
	 * written only by setLocalErrorMessages. Keys are Integer codes and values are String
	 * messages, although the raw type does not enforce that.
	 */
	static HashMap hm = null;

	static {
		// The map must exist before the fill call runs; reversing these two lines would make the
		// first put throw a NullPointerException while the class is being initialised.
		hm = new HashMap();
		setLocalErrorMessages();
	}

	/**
	 * Instances carry no state, because the map and both methods are static, so no object is
	 * needed to look up a message.
	 */
	public ErrorMessages() {
	}

	/**
	 * Returns the message for a code, or null if the code has no entry; for example
	 * getErrorMessage(142) yields null because 142 is skipped between 141 and 143. Callers that
	 * print the result directly should expect that null.
	 */
	public static String getErrorMessage(int errorCode) {
		// The new Integer is a different object from the key stored at start-up, but Integer
		// equality and hashing go by value, so getErrorMessage(1701) still finds the entry stored
		// for 1701.
		return (String) (hm.get(new Integer(errorCode)));
	}

	/**
	 * Public and static, so it can be called again after start-up; each put then replaces the
	 * value under the same key with identical text, leaving the map unchanged. Within one pass a
	 * later put for a key would overwrite an earlier one, so each code should be registered once.
	 */
	public static void setLocalErrorMessages() {
		// Code 0 is the success status, so a caller that looks up every returned status gets a
		// readable message even when nothing failed.
		hm.put(new Integer(0), "Operation Completed Successfully");

		// errors from 101 to 200
		hm.put(new Integer(101), "Invalid Input Length supplied");
		// 102 is not registered here but further down with the later input-validation codes; where
		// a code appears in the source does not affect lookup.
		hm.put(new Integer(103), "Invalid Type of Data supplied");
		hm.put(new Integer(104), "Invalid Certificate Serial Number");
		hm.put(new Integer(105), "Invalid Issuer Distinguished Name");
		hm.put(new Integer(106), "Invalid Certificate location type Supplied");
		hm.put(new Integer(107), "Invalid Hashing Algorithm Supplied");
		hm.put(new Integer(108), "Invalid Signing Algorithm Supplied");
		hm.put(new Integer(109), "Invalid Signature Mode Supplied");
		hm.put(new Integer(110), "Invalid Signature Destination Type");
		hm.put(new Integer(111),
				"Invalid value for the flag Validate-Cert-Before-Signing");
		hm.put(new Integer(112), "Invalid value for the flag Ask-Pin-Always");
		hm.put(new Integer(113), "Invalid value for Signature Format");
		hm.put(new Integer(114),
				"Data corresponding to Detached Signature not Supplied");
		hm.put(new Integer(115), "Invalid Signing Time Supplied");

		// errors from 201 to 300
		hm.put(new Integer(201), "Input file is an empty file");
		hm.put(new Integer(202), "Error opening/reading the input file");
		hm.put(new Integer(203), "Error reading complete input file from disk");
		hm.put(new Integer(204), "Error writing the complete file to disk");
		hm.put(new Integer(205), "Folder does not exist");
		hm.put(new Integer(206), "Folder does not have read/write permissions");
		hm.put(new Integer(207), "Invalid Output Destination Type");
		hm.put(new Integer(208), "Output File Path not supplied or is Invalid");

		// errors from 301 to 400
		hm
				.put(
						new Integer(301),
						"The Key Usage Extension in the certificate does not have Digital Signature set");
		// 301, 302 and 309 are the key-usage checks: digital signature set for signing, key
		// encipherment set for encryption, and the extension being absent altogether.
		hm.put(new Integer(302), "Key Usage Extension not found in the certificate");
		hm.put(new Integer(303), "Error in getting the CSP context");
		hm.put(new Integer(304), "Error opening the Certificate Store");
		hm.put(new Integer(305), "Invalid Input Certificate File");
		hm.put(new Integer(306), "Input File is not a valid PFX File");
		hm.put(new Integer(307), "Error in importing the certificate file to PFX Store");
		hm.put(new Integer(308), "Error in getting the Certificate Context");

		hm.put(new Integer(401), "Error in memory allocation");
		hm.put(new Integer(402), "Invalid or Empty Input Buffer");

		hm.put(new Integer(116), "Invalid or Null Certificate String supplied");

		hm.put(new Integer(1001), "Invalid or Null Input Signed Data");
		hm.put(new Integer(1002), "Error in getting the Handle to the Signed Message");
		hm.put(new Integer(1003), "Error in updating the Handle to the Signed Message");
		hm.put(new Integer(1004),
				"Error in getting the Content Type of the Signed Message");
		hm.put(new Integer(1005), "The Input Data is not of type Signed Data");

		hm.put(new Integer(1101), "Error in DER to Base64 Conversion");

		hm.put(new Integer(1201), "Error in Base64 to DER Conversion");

		hm.put(new Integer(1301),
				"Error in getting the Content Info from the Signed Message");
		hm.put(new Integer(1302),
				"Error in getting the Signer Count from the Signed Message");

		// 1411 and 1412 cover a signing time outside the certificate's validity window on either
		// side, while 1421 and 1422 report the same two cases for the certificate itself rather
		// than for a signing time.
		hm.put(new Integer(1411), "The Signing Time is after the expiry date of the certificate");
		hm.put(new Integer(1412),
				"The Signing Time is before the validity start date of the certificate");

		hm.put(new Integer(1421), "The Certificate is expired");

		hm.put(new Integer(1431), "Error in building the Certificate Chain");
		hm.put(new Integer(1432), "One of the certificates in the Certificate chain is expired");
		hm.put(new Integer(1433), "One of the certificates in the Certificate chain is revoked");
		hm.put(new Integer(1441), "CA Dependent version");
		hm.put(new Integer(1442),
				"The CA Common Name not found in Trusted CA Certificate Chain");

		hm.put(new Integer(1451), "Error in getting the Signed Content Size");
		hm.put(new Integer(1452), "Error in getting the Content Info of Signed Data");

		// 1501 to 1508 cover fetching and checking a CRL from the certificate's distribution
		// points; 1523, registered near the end, belongs to the same step.
		hm.put(new Integer(1501), "CRL Distribution points not present in the certificate");
		hm.put(new Integer(1502), "Error in fetching the CRL from the CRL Distribution Point");
		hm.put(new Integer(1503), "Error in getting the context for the CRL");
		hm.put(new Integer(1504), "The CRL is already expired");
		hm.put(new Integer(1505), "The CRL is not yet valid");
		hm.put(new Integer(1506), "Error in loading the CRL from the CRL Distribution Point");
		hm.put(new Integer(1507), "Error in creating the Certificate Chain");
		hm.put(new Integer(1508),
				"Error in connecting to the CRL Distribution Point");

		// 1510 to 1522 give one message per chain trust or revocation condition, while 1509
		// further down reports a validity failure as a single message.
		hm.put(new Integer(1510), "Certificates in the chain are not properly time-nested");
		hm.put(new Integer(1511),
				"Trust for this certificate or one of the certificates in the certificate chain has been revoked");
		hm.put(new Integer(1512),
				"The certificate or one of the certificates in the certificate chain does not have a valid signature");
		hm
				.put(new Integer(1513),
						"The certificate or certificate chain is not valid in its proposed usage");
		hm.put(new Integer(1514),
				"The certificate or certificate chain is based on an untrusted root");
		hm
				.put(new Integer(1515),
						"The revocation status of the certificate or one of the certificates in the certificate chain is unknown");
		hm
				.put(new Integer(1516),
						"One of the certificates in the chain was issued by a certification authority that the original certificate had certified");
		hm.put(new Integer(1517), "The certificate chain is not complete");
		hm.put(new Integer(1518),
				"A CTL used to create this chain was not time-valid");
		hm.put(new Integer(1519),
				"A CTL used to create this chain did not have a valid signature");
		hm.put(new Integer(1520),
				"A CTL used to create this chain is not valid for this usage");
		hm.put(new Integer(1521),
				"The revocation status of the certificate or one of the certificates in the certificate chain is either off-line or stale");
		hm.put(new Integer(1522), "Revocation status not checked");

		hm.put(new Integer(1601), "The specified Signer Index is not valid");
	    hm.put(new Integer(1602), "Error in getting the Signer Info of Signed Data");
	    hm.put(new Integer(1603), "Signing Time not found in the Signed Data");
	    hm.put(new Integer(1604), "Error in decoding the Signing Time in the Signed Data");

		hm.put(new Integer(1701), "Verification of Signed Data Failed");

	    hm.put(new Integer(1801), "Error in encoding the Signing Time for Signed Data");
	    hm.put(new Integer(1802), "Invalid or null Attribute supplied");
	    hm.put(new Integer(1803), "Invalid Attribute Data type");
	    hm.put(new Integer(1804), "Cosigning the supplied message Failed");
	    hm.put(new Integer(1805), "Error in adding the Cosigner's Certificate to the Signed Data");
	    hm.put(new Integer(1806), "Error in getting the Private Key corresponding to the Certificate");
	    hm.put(new Integer(1807), "Error in getting the size of the Signed Message");
	   
	    // The trailing space in this message and in those for 6001, 6002 and 2302 is part of the
	    // stored text and is returned as is.
	    hm.put(new Integer(2200), "An unknown exception has occured ");
	    hm.put(new Integer(2201), "Error in loading the library - CryptUIdll");

	    hm.put(new Integer(117), "Invalid Certificate Type");
	    hm.put(new Integer(309), "The Key Usage Extension in the certificate does not haev Key Encipherment set");
	    hm.put(new Integer(1422), "The Certificate is not yet valid");
	    
	    hm.put(new Integer(1303), "Error in decoding the attribute value");
	    
	    hm.put(new Integer(118), "Signing Time can only be an authenticated attribute");
	    
	    hm.put(new Integer(1900), "Error in creating the Hash");
	    hm.put(new Integer(1901), "Error in Hashing the Data");
	    hm.put(new Integer(1902), "Error in the Raw Signature Operation");
	    
	    hm.put(new Integer(119), "Invalid Signature supplied as an input");
	    hm.put(new Integer(120), "Invalid Length of Input Signature supplied");
	    hm.put(new Integer(121), "Invalid Cert Serial No or Issuer DN");
	    hm.put(new Integer(122), "Invalid PFX File or Password");
	    hm.put(new Integer(123), "Invalid Certificate String Length");
	    
	    hm.put(new Integer(2000), "Error in decoding the Public Key from certificate");
	    hm.put(new Integer(2001), "Error in importing the Public Key to the CSP");
	    hm.put(new Integer(2002), "Error in verifying the Raw Signature");
	    
	    // 2100 to 2104 concern counter-signatures: creating one, recognising the input as one,
	    // decoding it, verifying it and matching its certificate.
	    hm.put(new Integer(2100), "Error in Counter Signing the Message");
	    hm.put(new Integer(2101), "The supplied Input Message is not a CounterSigned Signature");
	    hm.put(new Integer(2102), "Error in decoding the Counter Signature Attribute from the supplied Input Message");
	    hm.put(new Integer(2103), "Signature Verification of Counter Signature Failed");
	    hm.put(new Integer(2104), "The Input Certificate is not same as the one in the CounterSigned Message");
	    
	    hm.put(new Integer(124), "Invalid Revocation Level");
	    hm.put(new Integer(125), "Invalid Revocation Mode");
	    hm.put(new Integer(126), "Invalid Type of Store Only Personal and Other-People Types are allowed");

	    hm.put(new Integer(2300), "Error in getting cipher size");
	    hm.put(new Integer(2301), "Unable to encrypt the data");
	    hm.put(new Integer(128), "Invalid Attribute Count");
	    hm.put(new Integer(127), "Null Output Structure Memory Not allocated");
	    
	    hm.put(new Integer(129), "Invalid Trusted CA Count");
	    hm.put(new Integer(130), "Invalid Trusted CA Name");
	    hm.put(new Integer(131), "Invalid Length of the Trusted CA Name");
	    hm.put(new Integer(132), "Invalid Length of the Attribute Value");
	    hm.put(new Integer(133), "Null Attribute Value");
	    hm.put(new Integer(134), "Invalid Authentication Type for the Attribute");
	    
	    hm.put(new Integer(1523), "Error in extracting CRL Distribution Point CRL From the Certificate");
	    
	    hm.put(new Integer(1808), "Error occurred while signing the message");
	    
	    hm.put(new Integer(1509), "Certificate has expired or is not yet valid");
	    
	    hm.put(new Integer(139), "Data not set");
	    hm.put(new Integer(140), "Signer Certificate not set");
	    hm.put(new Integer(141), "Invalid signer comments");
	    hm.put(new Integer(143), "Invalid timestamp response");
	    hm.put(new Integer(144), "Invalid base64 String");
	    hm.put(new Integer(145), "Invalid input certificate parameter");
	    hm.put(new Integer(146), "Unable to set signing certificate");
	    hm.put(new Integer(147), "Unable to set signing data");
	    hm.put(new Integer(102), "Invalid data is supplied as input");
	    hm.put(new Integer(148), "There are no certificates in the store");
	    hm.put(new Integer(170), "Invalid file path");
	    
	    hm.put(new Integer(1811), "Document name not found");
	    hm.put(new Integer(1812), "Signer Comments not found");
	    hm.put(new Integer(1813), "OCSP URL not found");
	    
	    // 6001 and 6002 describe a flag setting rather than a failure, so not every registered
	    // code other than 0 is an error.
	    hm.put(new Integer(6001), "askPINAlways flag is set to TRUE ");
	    hm.put(new Integer(6002), "askPINAlways flag is set to FALSE ");
	    
	    // 2302 to 2309 cover enveloped-data encryption and decryption, following 2300 and 2301 for
	    // cipher size and encryption registered earlier.
	    hm.put(new Integer(2302), "recipient count is invalid ");
	    hm.put(new Integer(2303), "invalid content type");
	    hm.put(new Integer(2304), "invalid asymmetric algorithm id");
	    hm.put(new Integer(2305), "invalid symmetric algorithm id");
	    hm.put(new Integer(2306), "encryption format is invalid");
	    hm.put(new Integer(2307), "input is not envoloped data");
	    hm.put(new Integer(2308), "recipient certificate is not found in store");
	    hm.put(new Integer(2309), "Decryption failed");
	   hm.put(new Integer(2500), "Unable to initialize the NSS");
	   hm.put(new Integer(2501), "Signature is not in pkcs7 format");
	   hm.put(new Integer(310), "Unable to get the certificate handle");
	   
	   hm.put(new Integer(5501), "Error in certificate chain");
	   hm.put(new Integer(5502), "Unable to get the encoding comments");
	   hm.put(new Integer(5503), "Unable to get the encoded document name");
	   hm.put(new Integer(8000), "This function is not supported");
	   
	   // 9000 to 9003 relate to a properties file and the database path and password read from it.
	   hm.put(new Integer(9000),"Properties File Not Found");
	   hm.put(new Integer(9001),"Unable to find DBPath");
	   hm.put(new Integer(9002),"Unable to find password");
	   hm.put(new Integer(9003),"Incorrect Security Password");
	   
	   hm.put(new Integer(9500),"Unable to start encoding");
	   hm.put(new Integer(9501),"Error in encoding");
	   
	   // 1461 to 1473 concern demo or evaluation certificates, and 171 reports an init method that
	   // was not called or did not succeed.
	   hm.put(new Integer(1471),"Invalid Demo Count");
	   hm.put(new Integer(1462),"Certificate invalid for Evaluation Version");
	   hm.put(new Integer(1461),"No demo certificates found");
	   hm.put(new Integer(1472),"Invalid length for demo certificate");
	   hm.put(new Integer(1473),"Invalid name for demo certificate");
	   hm.put(new Integer(171),"init method is not called or is not success");
	   hm.put(new Integer(172),"There are no certificates in the certificates folder");
	   // 2210 is a general failure message that points to the log, separate from 2200 for an
	   // unknown exception.
	   hm.put(new Integer(2210),"An Exception has occurred. Please check log for more details");


	}
}
