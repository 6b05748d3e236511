package com.tcs.jie.common;

/**
 * Integer selectors passed into the signing API. Several groups reuse the same small values (1, 2,
 * 3), so a value is only meaningful together with the parameter it is passed for.
 */
public interface JSignConstants
{
	
	// For Common Fields
	public static final int SUBJECT_DN = 1;
	public static final int ISSUER_DN = 2;
	public static final int SERIAL_NUMBER = 3;
	public static final int EXPIRY_DATE = 4;
	// For Certificate Strings Supplied in Standard Encoding Format
	public static final int ENCODING_BASE64 = 1;
	public static final int ENCODING_DER = 2;
	
	// For File Input Type
	public static final int INPUT_TYPE_FILE = 1;	// For Buffer Input
	public static final int INPUT_TYPE_BUFFER = 2;
	
	// Parameters for Output Destination Type
	public static final int DESTINATION_FILE = 1;
	public static final int DESTINATION_BUFFER = 2;
	
	// Parameters for Certificate Location Type
	public static final int CERTIFICATE_FROM_FILE = 1;
	public static final int CERTIFICATE_FROM_STORE = 2;
	public static final int CERTIFICATE_FROM_PFX = 3;
	public static final int CERTIFICATE_FROM_CERT_STRING = 4;

	// Parameters for Signature Mode
	public static final int SIGNATURE_MODE_ATTACHED = 1;
	public static final int SIGNATURE_MODE_DETACHED = 2;
	
	// Parameters for signature Algorithm Id
	public static final int SIGNATURE_ALG_RSA = 1;

	// Parameters for SHA1 & MD5
	public static final int DIGEST_SHA1 = 0;
	public static final int DIGEST_MD5 = 1;
	
	// Parameters for Certificate Validation Flag
	public static final int VALIDATE_CERT_BEFORE_SIGN = 1;
	/**
	 * The validation flag uses 1 for yes and 0 for no, while the ask-pin flag below is inverted (0
	 * means always ask); do not assume one convention for both.
	 */
	public static final int DO_NOT_VALIDATE_CERT_BEFORE_SIGN = 0;
	
	// Parameters for Ask Pin Always Flag
	public static final int ASK_PIN_ALWAYS = 0;
	public static final int DO_NOT_ASK_PIN = 1;
	
	// Parameters for Attibute Type
	public static final int ATTRIBUTE_TYPE_STRING = 1;
	public static final int ATTRIBUTE_TYPE_NUMBER = 2;
	public static final int ATTRIBUTE_TYPE_DATE = 3;
	
	// Parameters for Attribute Authentciation Type (Authenticated or UnAuthenticated)
	public static final int AUTHENTICATED_ATTRIBUTE = 1;
	public static final int UNAUTHENTICATED_ATTRIBUTE = 0;
	
	// Possible Attribute Data Types
	public static final int DATATYPE_STRING = 1;
	public static final int DATATYPE_NUMBER = 2;
	public static final int DATATYPE_DATE = 3;
	
	// Parameters for CRL Verification Levels
	public static final int CRL_NO_CHECK = 1;
	public static final int CRL_END_CERT_CHECK = 2;
	public static final int CRL_CHAIN_CHECK = 3;
	
	// Parameters for Revocation checking values.
	public static final int REVOCATION_CHECK_ONLINE = 1;
	public static final int REVOCATION_CHECK_OFFLINE = 2;
	
	// Parameters for Certificate Search Type
	public static final int SIGNING_CERTIFICATE = 1;
	public static final int ENCRYPTION_CERTIFICATE = 2;
	
	// Parameters for Certificate Verification Parts
	public static final int CERT_VALIDITY = 1;
	public static final int TRUST_CHAIN_VALIDITY = 2;
	public static final int REVOCATION_CHECK = 3;
	public static final int CERT_VALIDITY_AT_SIGNING = 4;
	
	// Parameters for Certificate Store Type
	public static final int PERSONAL_CERT_STORE = 1;
	public static final int OTHER_PEOPLE_CERT_STORE = 2;
	
	
	// Microsoft OIDs
	public static final String OID_DOCUMENT_NAME = 		"1.3.6.1.4.1.311.88.2.1";
	public static final String OID_SIGNER_COMMENTS = 	"1.3.6.1.4.1.311.88.2.2";
	
	// PKCS #9 OIDs
	public static final String OID_RANDOM_NONCE =		"1.2.840.113549.1.9.25.3";
	public static final String OID_SEQUENCE_NO =		"1.2.840.113549.1.9.25.4";
	/**
	 * Standard PKCS #9 signing-time attribute; ERR_SIGNING_TIME_NOT_FOUND_IN_SIGNED_DATA (1603)
	 * relates to its absence.
	 */
	public static final String OID_SIGNING_TIME =		"1.2.840.113549.1.9.5";
	public static final String OID_TIMESTAMP_RESPONSE = "1.2.840.113549.1.9.16.14";
	
	public static final String CERTIFICATE_STORE = "Certificate Store";
}
