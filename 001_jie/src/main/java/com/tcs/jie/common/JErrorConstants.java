/*
 * Defines the integer status codes reported by the library. The codes are grouped into numeric
 * bands that roughly follow the section comments: 101 to 148 for input checks, 170 to 172 for file
 * setup, 201 to 208 for file I/O, and the 300s for certificates. Bands from 1001 upward cover
 * signed data, revocation, signer info, hashing, encryption and configuration. Every value is
 * distinct, SUCCESS is 0, and every other code is positive. Because the fields are compile-time
 * constants, callers inline them, so a changed value only reaches classes recompiled against it.
 */
package com.tcs.jie.common;

/**
 * An interface with no methods, so a class can implement it and use the bare names; every field
 * here is implicitly public static final, which the written modifiers only restate.
 */
public interface JErrorConstants
{
	// Common Errors
	public static final int SUCCESS = 0;
	/**
	 * Input-check codes stay between 101 and 148, while every other code except SUCCESS is 170 or
	 * above, so the range alone separates bad arguments from later failures.
	 */
	public static final int ERR_INVALID_INPUT_LENGTH = 101;
	public static final int ERR_NULL_INPUT_PARAMS = 102;
	public static final int ERR_INVALID_INPUT_TYPE_OF_DATA = 103;
	public static final int ERR_INVALID_CERT_SR_NO = 104;
	public static final int ERR_INVALID_ISSUER_DN = 105;
	public static final int ERR_INVALID_CERT_LOCATION_TYPE = 106;
	public static final int ERR_INVALID_HASH_ALGOID = 107;
	public static final int ERR_INVALID_SIGN_ALGOID = 108;
	public static final int ERR_INVALID_SIGN_MODE = 109;
	public static final int ERR_INVALID_SIGN_DESTINATION = 110;
	public static final int ERR_INVALID_CERT_VALIDATION_FLAG = 111;
	public static final int ERR_INVALID_ASK_PIN_ALWAYS_FLAG = 112;
	public static final int ERR_INVALID_SIGN_FORMAT = 113;
	public static final int ERR_DETACHED_DATA_NOT_SUPPLIED = 114;
	public static final int ERR_INVALID_INPUT_SIGNING_TIME = 115;
	public static final int ERR_NULL_CERTIFICATE_STRING = 116;
	public static final int ERR_INVALID_CERT_TYPE = 117;
	public static final int ERR_INVALID_ATTRIBUTE_TYPE_FOR_SIGNING_TIME = 118;
	public static final int ERR_INVALID_INPUT_SIGNATURE = 119;
	public static final int ERR_INVALID_INPUT_SIGNATURE_LENGTH = 120;
	public static final int ERR_INVALID_CERT_SR_NO_OR_ISSUERDN = 121;
	public static final int ERR_INVALID_PFX_OR_PASSWORD = 122;
	public static final int ERR_INVALID_CERTIFICATE_LENGTH = 123;
	public static final int ERR_INVALID_REVOCATION_LEVEL = 124;
	public static final int ERR_INVALID_REVOCATION_MODE = 125;
	public static final int ERR_INVALID_CERT_STORE_TYPE = 126;
	public static final int ERR_NULL_OUTPUT_PARAMETER = 127;
	public static final int ERR_INVALID_ATTRIBUTE_COUNT = 128;
	public static final int ERR_INVALID_TRUSTED_CERT_COUNT = 129;
	public static final int ERR_INVALID_TRUSTED_CA_NAME = 130;
	public static final int ERR_INVALID_TRUSTED_CA_NAME_LENGTH = 131;
	public static final int ERR_INVALID_ATTRIBUTE_VALUE_LENGTH = 132;
	public static final int ERR_NULL_ATTRIBUTE_VALUE = 133;
	public static final int ERR_INVALID_ATTRIBUTE_AUTHENTICATION_TYPE = 134;
	/**
	 * Numbering jumps from 134 to 139 here; 135 to 138 are not assigned anywhere in this
	 * interface.
	 */
	public static final int ERR_SIGNING_DATA_NOT_SET = 139;
	public static final int ERR_SIGNER_CERTIFICATE_NOT_SET = 140;
	public static final int ERR_INVALID_SIGNER_COMMENTS = 141;
	/**
	 * 142 is skipped, so this run is 139 to 141 followed by 143 to 148.
	 */
	public static final int ERR_INVALID_TIMESTAMP_RESPONSE = 143;
	public static final int ERR_INVALID_BASE64_STRING = 144;
	public static final int ERR_INVALID_INPUT_CERT_PARAM = 145;
	public static final int ERR_UNABLE_TO_SET_SIGNING_CERTIFICATE = 146;
	public static final int ERR_UNABLE_TO_SET_SIGNING_DATA = 147;
	public static final int ERR_NO_CERTIFICATES_IN_THE_STORE = 148;
	
	// Common File Errors
	public static final int ERR_INVALID_FILE_PATH = 170;
	/**
	 * The file band holds only 170 to 172, leaving 173 to 200 free before the service codes.
	 */
	public static final int ERR_INIT_METHOD_NOT_CALLED = 171;
	public static final int ERR_NO_CER_CRL_FILES_PRESENT_IN_CERTS_FOLDER = 172;
	
	// Service Errors
	public static final int ERR_INPUT_FILE_EMPTY = 201;
	/**
	 * Service file codes run 201 to 208 without a gap.
	 */
	public static final int ERR_FILE_PATH_OR_PERMISSIONS = 202;
	public static final int ERR_READING_FILE = 203;
	public static final int ERR_WRITING_FILE = 204;
	public static final int ERR_OUTPUT_FOLDER_DOES_NOT_EXIST = 205;
	public static final int ERR_OUTPUT_FOLDER_NOT_ACCESSIBLE = 206;
	public static final int ERR_INVALID_OUTPUT_DESTINATION = 207;
	public static final int ERR_INVALID_OUTPUT_FILE = 208;
	
	// x509Module Errors
	public static final int ERR_NO_DIGITAL_SIGNATURE_IN_KEY_USAGE = 301;
	public static final int ERR_GETTING_KEY_USAGE = 302;
	public static final int ERR_GETTING_CSP_CONTEXT = 303;
	public static final int ERR_OPENING_CERT_STORE = 304;
	public static final int ERR_INVALID_CERT_FILE = 305;
	public static final int ERR_RECOGNIZING_PFX = 306;
	public static final int ERR_IMPORTING_CERT_TO_PFXSTORE = 307;
	public static final int ERR_GETTING_CERT_CONTEXT = 308;
	/**
	 * The x509 run ends at 309 in declaration order, but 310 is declared further down among the
	 * encryption codes, so check for it before taking the next number here.
	 */
	public static final int ERR_NO_KEY_ENCIPHERMENT_IN_KEY_USAGE = 309;
	
	// Memory Allocation Errors
	public static final int ERR_ALLOCATING_MEMORY = 401;
	/**
	 * Memory codes are only 401 and 402.
	 */
	public static final int ERR_EMPTY_BUFFER = 402;
  /* NSS and PKCS#7 errors */
  public static final int ERR_NSSINIT = 2500;
  /**
   * The 2500 pair is declared between the 400s and the 1000s, out of numeric order, so declaration
   * order cannot be used to find the highest code in use.
   */
  public static final int ERR_PKCS7FORMATPROBLEM = 2501;
 
	// Signed Data Module Errors
	public static final int ERR_SIGNED_INPUT_NOT_SUPPLIED = 1001;
	/**
	 * 1001, 1101 and 1201 each open their own hundred, keeping signed data, Base64 encoding and
	 * Base64 decoding apart even though the latter two hold one code each.
	 */
	public static final int ERR_GETTING_MSG_HANDLE = 1002;
	public static final int ERR_UPDATING_MSG_TO_HANDLE = 1003;
	public static final int ERR_GETTING_SIGNATURE_CONTENT_TYPE = 1004;
	public static final int ERR_INPUT_NOT_SIGNED_DATA = 1005;
	
	// Base64 Encoding Errors
	public static final int ERR_DER_TO_BASE64_CONVERSION_FAILED = 1101;
	// Base64Decoding Errors
	public static final int ERR_BASE64_TO_DER_CONVERSION_FAILED = 1201;
	
	// Certificate Verification & Extraction Error
	public static final int ERR_INVALID_CONTENT_INFO = 1301;
	/**
	 * Codes 1301 to 1303 use the plain ones digit, unlike the tens-based topics that follow.
	 */
	public static final int ERR_GETTING_SIGNER_COUNT = 1302;
	public static final int ERR_DECODING_ATTRIBUTE = 1303;
	/**
	 * From here each topic takes its own tens: 141x signing time against validity, 142x
	 * certificate validity, 143x chain building, and 144x to 147x the later pairs and one triple,
	 * each restarting at ...1.
	 */
	public static final int ERR_SIGNING_TIME_AFTER_EXPIRY = 1411;
	public static final int ERR_SIGNING_TIME_BEFORE_VALIDITY = 1412;
	public static final int ERR_CERT_EXPIRED = 1421;
	public static final int ERR_CERT_NOT_YET_VALID = 1422;
	public static final int ERR_BUILDING_CERT_CHAIN = 1431;
	public static final int ERR_CERT_IN_CHAIN_EXPIRED = 1432;
	public static final int ERR_CERT_IN_CHAIN_REVOKED = 1433;
	public static final int ERR_CERT_NOT_CA_DEPENDANT = 1441;
	public static final int ERR_CA_COMMON_NAME_NOT_IN_CHAIN = 1442;
	public static final int ERR_GETTING_CONTENT_SIZE = 1451;
	public static final int ERR_GETTING_CONTENT_INFO = 1452;
	public static final int ERR_NO_DEMO_CERTS_FOUND = 1461;
	public static final int ERR_CERT_NOT_DEMO_DEPENDENT = 1462;
	public static final int ERR_INVALID_DEMO_CERT_COUNT = 1471;
	public static final int ERR_INVALID_DEMO_CERT_LENGTH = 1472;
	public static final int ERR_INVALID_DEMO_CERT_NAME = 1473;
	
	// CRL Revocation Error
	public static final int ERR_CRL_DISTRIBUTION_POINTS_NOT_SPECIFIED = 1501;
	public static final int ERR_UNABLE_TO_FETCH_CRL = 1502;
	public static final int ERR_GETTING_CRL_CONTEXT = 1503;
	public static final int ERR_CRL_ALREADY_EXPIRED = 1504;
	public static final int ERR_CRL_NOT_YET_VALID = 1505;
	public static final int ERR_UNABLE_TO_LOAD_CRL_FROM_DP = 1506;
	public static final int ERR_CREATING_CERT_CHAIN = 1507;
	
	/**
	 * 1508 to 1523 continue the revocation codes without a gap, so 1501 to 1523 is one contiguous
	 * run despite the blank line above.
	 */
	public static final int ERR_CERT_TRUST_CONNECT_CRLDP_FAILED = 1508;
	public static final int ERR_CERT_TRUST_IS_NOT_TIME_VALID = 1509;
	public static final int ERR_CERT_TRUST_IS_NOT_TIME_NESTED = 1510;
	public static final int ERR_CERT_TRUST_IS_REVOKED = 1511;
	public static final int ERR_CERT_TRUST_IS_NOT_SIGNATURE_VALID = 1512;
	public static final int ERR_CERT_TRUST_IS_NOT_VALID_FOR_USAGE = 1513;
	public static final int ERR_CERT_TRUST_IS_UNTRUSTED_ROOT = 1514;
	public static final int ERR_CERT_TRUST_REVOCATION_STATUS_UNKNOWN = 1515;
	public static final int ERR_CERT_TRUST_IS_CYCLIC = 1516;
	public static final int ERR_CERT_TRUST_IS_PARTIAL_CHAIN = 1517;
	public static final int ERR_CERT_TRUST_CTL_IS_NOT_TIME_VALID = 1518;
	public static final int ERR_CERT_TRUST_CTL_IS_NOT_SIGNATURE_VALID = 1519;
	public static final int ERR_CERT_TRUST_CTL_IS_NOT_VALID_FOR_USAGE = 1520;
	public static final int ERR_CERT_TRUST_IS_OFFLINE_REVOCATION = 1521;
	public static final int ERR_REVOCATION_CHECK_NOT_DONE = 1522;
	public static final int ERR_GETTING_CRL_DIST_POINT_URL_FROM_CERT = 1523;
	
	// Signer Information Errors
	public static final int ERR_INVALID_SIGNER_CERT_INDEX = 1601;
	/**
	 * Signer information codes run 1601 to 1604 with no gap.
	 */
	public static final int ERR_GETTING_SIGNER_INFO_PARAM = 1602;
	public static final int ERR_SIGNING_TIME_NOT_FOUND_IN_SIGNED_DATA = 1603;
	public static final int ERR_DECODING_SIGNING_TIME = 1604;
	
	// Signed Data Verification Errors
	public static final int ERR_SIGNED_DATA_VERIFICATION_FAILED = 1701;
	
	// Signed Data Creation Errors
	public static final int ERR_ENCODING_SIGNING_TIME = 1801;
	public static final int ERR_INVALID_ATTRIBUTE = 1802;
	public static final int ERR_INVALID_ATTRIBUTE_DATA_TYPE = 1803;
	public static final int ERR_COSIGNING_MESSAGE = 1804;
	public static final int ERR_ADDING_COSINGER_CERT = 1805;
	public static final int ERR_GETTING_CERT_PRIVATE_KEY = 1806;
	public static final int ERR_GETTING_SIGNED_MESSAGE_SIZE = 1807;
	public static final int ERR_SIGNING_MESSAGE = 1808;
	/**
	 * Numbering jumps from 1808 to 1811, leaving 1809 and 1810 unassigned.
	 */
	public static final int ERR_DOCUMENT_NAME_NOT_FOUND = 1811;
	public static final int ERR_SIGNER_COMMENTS_NOT_FOUND = 1812;
	public static final int ERR_OCSPURL_NOT_FOUND = 1813;
	
	// Hashing & Signing Errors
	public static final int ERR_CREATING_HASH = 1900;
	/**
	 * This band starts at 1900 itself rather than at 1901, as do the 2000, 2100, 2200 and 2300
	 * bands below.
	 */
	public static final int ERR_IN_HASHING_DATA = 1901;
	public static final int ERR_IN_RAW_SIGN = 1902;
	
	// Raw Signature Verification
	public static final int ERR_DECODING_PUBLIC_KEY = 2000;
	/**
	 * Raw verification uses 2000 to 2002, directly after the hashing band's 1900 to 1902.
	 */
	public static final int ERR_IMPORTING_PUBLIC_KEY = 2001;
	public static final int ERR_VERIFYING_RAW_SIGNATURE = 2002;
	
	// Counter Signature
	public static final int ERR_COUNTER_SIGNING_MESSAGE = 2100;
	/**
	 * Counter-signature codes run 2100 to 2104 with no gap.
	 */
	public static final int ERR_INPUT_NOT_COUNTER_SIGNATURE = 2101;
	public static final int ERR_DECODING_COUNTER_SIGNATURE_ATTRIBUTE = 2102;
	public static final int ERR_COUNTER_SIGNATURE_VERIFICATION_FAILED = 2103;
	public static final int ERR_INPUT_CERT_NOT_SAME_AS_COUNTER_SIG_CERT = 2104;
	
	// Error Due to invalid java calls
	public static final int ERR_EXCEPTION = 2200;
	public static final int ERR_LOADING_LIBRARY = 2201;
	/**
	 * 2210 stands apart from 2200 and 2201, leaving 2202 to 2209 unassigned.
	 */
	public static final int ERR_CERTIFICATE_VERIFICATION_EXCEPTION = 2210;
	
	// Encryption / Decryption Errors
	public static final int ERR_CRYPT_BLOB_SIZE_FAIL = 2300;
	public static final int ERR_CRYPT_BLOB_FAIL = 2301;
	public static final int ERR_INVALID_RECIPIENT_COUNT = 2302;
	public static final int ERR_INVALID_INNER_CONTENT_TYPE = 2303;
	public static final int ERR_INVALID_ASYMMETRIC_ALGOID = 2304;
	public static final int ERR_INVALID_SYMMETRIC_ALGOID = 2305;
	public static final int ERR_INVALID_ENCRYPTION_FORMAT = 2306;
	public static final int ERR_INPUT_NOT_ENVELOPED_DATA = 2307;
	public static final int ERR_RECIPIENT_CERT_NOT_FOUND_IN_STORE = 2308;
	public static final int ERR_FAILED_DECRYPTION = 2309;
	/**
	 * 2310 is skipped, so this run is 2300 to 2309 and then 2311.
	 */
	public static final int ERR_NULL_RECIPIENT_CERT = 2311;
	
	/**
	 * Numerically this continues the x509 band (301 to 309), though it is declared here.
	 */
	public static final int ERR_GETTING_CERT_HANDLE = 310;
	
	// Success message for AskPin Always param
	public static final int SUCCESS_ASK_PIN_ALWAYS_TRUE = 6001;
	/**
	 * Both ask-pin values report an outcome rather than an error, yet neither equals SUCCESS, so a
	 * test for equality with SUCCESS is false for them.
	 */
	public static final int SUCCESS_ASK_PIN_ALWAYS_FALSE = 6002;
	
	// Encoding API Errors
	public static final int ERR_INCLUDE_CERT_CHAIN = 5501;
	/**
	 * The 5500 codes are declared after 6001 and 6002 and before 8000, again out of numeric order.
	 */
	public static final int ERR_ENCODING_COMMENTS = 5502;
	public static final int ERR_ENCODING_DOCUMENT_NAME = 5503;
	
	// Unsupported function
	public static final int ERR_FUNCTION_NOT_SUPPORTED = 8000;	
	
	// Properties file error Codes
	public static final int ERR_PROPERTIESFILE_NOT_FOUND =9000;
	/**
	 * Configuration codes run 9000 to 9003 with no gap.
	 */
	public static final int ERR_DATAPATH_NOT_PRESENET =9001;
	public static final int ERR_PASSWORD_NOT_PRESENET =9002;
	public static final int ERR_INCORRECT_SECURITY_PASSWORD = 9003;
	
	// Encoding Error Codes
	public static final int ERR_ENCODE_START =9500;
	/**
	 * 9501 is the largest value in the interface and SUCCESS at 0 the smallest.
	 */
	public static final int ERR_ENCODING =9501;
}
