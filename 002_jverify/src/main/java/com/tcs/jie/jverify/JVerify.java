/*
 * Verifies digital signatures by handing signed input and content to native JNI routines, and
 * exposes the parsed signature details one signer index at a time. Each instance keeps its signed
 * input and its content, either as a buffer or as a file path, together with revocation, hash and
 * certificate-source settings. Each public method checks those inputs, copies them into a reusable
 * parameter object, calls a static native method and stores the result in errorCode, which
 * getErrorCode and getErrorMessage report. updateSignature or updateSignatureFile must come first,
 * because they parse the signed data into signatureDetails and every getter reads from it. On
 * non-Windows systems verifySignerCert builds and checks the certificate chain in Java, using the
 * certificates and CRLs that init loads from a folder into static fields shared by all instances.
 * The native libraries are loaded once per JVM, in the constructor, guarded by the static
 * jniLoaded flag.
 */
package com.tcs.jie.jverify;

import com.tcs.jie.common.AttrParams;
import com.tcs.jie.common.DataItem;
import com.tcs.jie.common.ErrorMessages;
import com.tcs.jie.common.JErrorConstants;
import com.tcs.jie.common.JSignConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;


public class JVerify
{
  
   
	/**
	 * Becomes true only at the end of a successful initialize; until then the non-Windows path of
	 * verifySignerCert returns -1 with ERR_INIT_METHOD_NOT_CALLED. Shared by every instance.
	 */
	private static boolean isInit = false;
	/**
	 * Certificate folder given to initialize. It is also the folder that logMessage writes to and
	 * the folder passed to the chain builder.
	 */
	private static String folderPath = null;
	/**
	 * Static loop counters reused by the loops in initialize, so their values are shared by all
	 * instances.
	 */
	private static int iLoopVar = 0;
	private static int jLoopVar = 0;
	/**
	 * In initialize this first counts file names containing ".cer", then is reset and recounted as
	 * the number of certificates that actually parsed; that final value sizes allCerts.
	 */
	private static int certCount = 0;
	/**
	 * Counted the same way as certCount, but for ".crl" files and parsed CRLs.
	 */
	private static int crlCount = 0;
	 /**
	  * Parsed folder certificates. isChainAnchored uses them as trust anchors and the chain
	  * builder draws candidate issuers from them.
	  */
	 private static X509Certificate allCerts[] = null;
	private static X509CRL allCRLs[] = null;
	/**
	 * Holds one CertificateParams per loaded certificate, pairing its public key with the newest
	 * CRL that key verifies; verifySignerCertificate looks CRLs up in it by public key.
	 */
	private static ArrayList certificateParamsList = null;
	/**
	 * Set only after every native library has loaded, so the constructor skips loading when it is
	 * already true.
	 */
	static boolean jniLoaded = false;
	/**
	 * Result of the most recent IEParseSignedData call; getSignerComments reports it when the
	 * parse left no signers.
	 */
	private int parseErrorCode = 0; 

	// Extracts the bundled Windows libraries into a temp folder and loads them.
	private static void loadDLL(JVerify jv) {		

		// Any failure in either extraction, including a missing resource, lands in the outer catch
		// and is only printed, so jniLoaded stays false and the next constructor tries again.
		try {  

			InputStream is = jv.getClass().getClassLoader().getResourceAsStream("TCSSigner_InterfaceV2.dll");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int bytesRead=1;
			// Copies the resource into memory in 1000-byte chunks until read returns -1.
			do {
				byte[] buffer = new byte[1000];
				bytesRead = is.read(buffer);
				if (bytesRead!=-1)
					baos.write(buffer, 0, bytesRead);
				else
					break;
			}while (bytesRead > 0);
			is.close();
			byte[] signerdll = baos.toByteArray();
			baos.close();

			String tempFile = null;
			String tempFolder = null;

			try {
				// The temp file is created only to find the system temp directory; the library is
				// then written under a "TempVerify" subfolder with a fixed name, using backslash
				// path separators.
				File file = File.createTempFile("temp", ".txt");
				tempFile = file.getParentFile().getAbsolutePath();
				tempFile += "\\"+"TempVerify";
				tempFolder = tempFile;
				File tempDir = new File(tempFile);
				tempDir.mkdirs();
				tempFile += "\\"+"TCSSigner_InterfaceV2.dll";
				FileOutputStream fos = new FileOutputStream(tempFile);
				fos.write(signerdll);
				fos.close();
				// This library is loaded before the JNI library is extracted; if the load fails,
				// the second library is never attempted.
				System.load(tempFile);
			} catch (Throwable e) {
				e.printStackTrace();
				// Rethrowing hands the failure to the outer catch, which skips the remaining
				// extraction.
				throw e;
			}


			 is = jv.getClass().getClassLoader().getResourceAsStream("JVerifyJNI.dll");
			 baos = new ByteArrayOutputStream();
			 bytesRead=1;
			do {
				byte[] buffer = new byte[1000];
				bytesRead = is.read(buffer);
				if (bytesRead!=-1)
					baos.write(buffer, 0, bytesRead);
				else
					break;
			}while (bytesRead > 0);
			is.close();
			byte[] dll = baos.toByteArray();
			baos.close();

			try {
				// Unlike the first library, the JNI library gets a fresh, uniquely named temp file
				// in the same folder on every load.
				File file = File.createTempFile("temp", ".dll", new File(tempFolder));
				String fileName = file.toString();
				FileOutputStream fos = new FileOutputStream(fileName);
				fos.write(dll);
				fos.close();
				System.load(fileName);
				// Reached only when both loads have succeeded.
				jniLoaded = true;
			} catch (Throwable e) {
				e.printStackTrace();
				throw e;
			}	

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	


	

	/**
	 * Reusable holder for the content being verified, refilled from binData, dataLen, typeOfData
	 * and filePath before each native verification.
	 */
	private DataItem dataItemData;

	/**
	 * Reusable holder for the signed input, refilled from the *Sig fields before each native call.
	 */
	private DataItem dataItemSig;

	/**
	 * Receives the content that IEGetSignedContent extracts when getDecodedData asks for it in
	 * memory.
	 */
	private DataItem outputData;

	private VerificationParams verificationParams;
	
	/**
	 * Filled either by the native IEVerifySignerCertificate or by the Java
	 * verifySignerCertificate; verifySignerCert then reads a single status from it.
	 */
	private SignerCertValidationResults signerCertValidationResult;

	private RawVerificationParams rawVerificationParams;

	private CounterVerificationParams counterVerificationParams;

	/**
	 * Filled by IEParseSignedData in updateSignature and updateSignatureFile; every getter reads
	 * the signer count and per-signer details from here.
	 */
	private SignatureDetails signatureDetails;

	/**
	 * Scratch fields that the getters overwrite on each call; they hold no state between calls.
	 */
	private SignerDetails signerDetails;

	private SignerDetails[] signerDetailsArray;

	private AttrParams attrParams;

	

	private AttrParams attrParamsArray[];

	/**
	 * Signed input. typeOfDataSig is -1 when nothing has been supplied or when the last parse
	 * failed, and getters then report ERR_SIGNED_INPUT_NOT_SUPPLIED.
	 */
	private byte binDataSig[];

	private long dataLenSig;

	private int typeOfDataSig;

	private String filePathSig;

	private int errorCode;

	/**
	 * Content fields; the last call to updateData or updateDataFile replaces the values set by the
	 * other.
	 */
	private byte binData[];	

	private long dataLen;

	private int typeOfData;	

	private String filePath;

	/**
	 * 1 after setRevocationCheckOnline(true) and 2 otherwise; defaults to 2.
	 */
	private int revCheckMode;

	/**
	 * Accepted range is 1 to 3 and the default is 1. In the Java path, 2 checks only the signer
	 * against its issuer's CRL, 3 checks every chain link, and any other value skips CRL checks.
	 */
	private int revCheckLevel;

	/**
	 * Holds 0 or 1, mapped by setHashAlgorithm from the public values 1 and 2.
	 */
	private int hashAlgId;

	private String issuerDN;

	private String serialNo;

	private String certFilePath;

	private String certFilePwd;

	/**
	 * -1 when no certificate source is chosen, then 2, 3 or 4 for store, file or string, as set by
	 * the setCertificateFrom* methods.
	 */
	private int certDestination;

	private int verifyCertificate;

	/**
	 * Either 1 or 2; defaults to 1.
	 */
	private int certStoreType;

	private int verifyCounterCertificate;

	/**
	 * Set only by verifyCounterSignature and 0 by default. getSignedDocumentName checks its range
	 * against this field, not against a parameter.
	 */
	private int signerIndex;

	/**
	 * Certificate passed to counter-signature verification, together with the size supplied by the
	 * caller.
	 */
	private String counterSignerCertificate ;

	private long counterSignerCertSize;

	/**
	 * Certificate supplied through setCertificateFromString, together with the size supplied by
	 * the caller.
	 */
	private String certificateString ;

	private long certSize;

	/**
	 * Sets every field to its default, then loads the native libraries once per JVM, choosing how
	 * to load them by operating system.
	 */
	public JVerify()
	{
		

		
		dataItemData = new DataItem();
		dataItemSig = new DataItem();
		outputData = new DataItem();
		verificationParams = new VerificationParams();
		signerCertValidationResult = new SignerCertValidationResults();
		rawVerificationParams = new RawVerificationParams();
		counterVerificationParams = new CounterVerificationParams();
		signatureDetails = new SignatureDetails();
		signerDetails = new SignerDetails();
		binDataSig = null;
		dataLenSig = 0;
		typeOfDataSig = -1;
		filePathSig = null;
		binData = null;
		dataLen = 0;
		typeOfData = -1;
		filePath = null;
		// Default revocation mode is 2, which is what setRevocationCheckOnline(false) sets, and
		// the default level is 1.
		revCheckMode=2;
		revCheckLevel=1;
		hashAlgId = 0;
		issuerDN = null;
		serialNo = null;
		certFilePath = null;
		certFilePwd = null;
		certDestination = -1;
		verifyCertificate = 0;
		certStoreType = 1;

		counterSignerCertificate = null ;
		counterSignerCertSize = 0;
		certificateString = null;
		certSize=0;
		// Stays at -1 until the first operation records a result.
		errorCode = -1;

		boolean isValidIP = false;
		String OS = null;
		if (jniLoaded==false) {
			
			// The native libraries are loaded only if one of these addresses is bound locally.
			String[] ip =  {"127.0.0.1"};
			ArrayList ipList = new ArrayList();

			
			try {
				// Collects every address of every network interface as a text string.
				for ( Enumeration enm = NetworkInterface.getNetworkInterfaces(); enm.hasMoreElements();) {
					NetworkInterface nic = (NetworkInterface)enm.nextElement();
					for (Enumeration en = nic.getInetAddresses(); en.hasMoreElements(); ) {
						InetAddress inet = (InetAddress)(en.nextElement());
						ipList.add(inet.getHostAddress());

					}
				}
			}catch (SocketException se) {
				System.out.println(se.getMessage());
			}catch (Exception ex) {
				System.out.println(ex.getMessage());
			}

			for (int i = 0; i < ip.length ;i++)
				if (ipList.contains(ip[i]))
					isValidIP = true;


			if (isValidIP==true) {
				OS = System.getProperty("os.name").toLowerCase();
				// When "windows" is not at the start of os.name, the libraries are loaded by name
				// from java.library.path; otherwise loadDLL extracts them from the classpath.
				if (OS.indexOf("windows") != 0) {
					System.loadLibrary("npsign");
					System.loadLibrary("jverifyjni");
					jniLoaded = true;
				} else 
					loadDLL(this);
			}
			else
				System.out.println("\nInvalid License : Please procure a valid license to use this component\n");
		}

	}

	/**
	 * Stores the buffer as signed input and parses it at once, so the getters can read
	 * signatureDetails. On a parse failure the signed input is cleared, and later calls report
	 * ERR_SIGNED_INPUT_NOT_SUPPLIED.
	 */
	public boolean updateSignature( byte[] signature)
	{
		if(signature == null || signature.length == 0)
		{
			errorCode = JErrorConstants.ERR_INVALID_INPUT_SIGNATURE;
			return false;
		}
		else
		{
			binDataSig = signature;
			dataLenSig = signature.length;
			typeOfDataSig = JSignConstants.INPUT_TYPE_BUFFER;
			filePathSig = null;
			dataItemSig.setBinData(binDataSig);
			dataItemSig.setDataLen(dataLenSig);
			dataItemSig.setTypeOfData(typeOfDataSig);
			dataItemSig.setFilePath(filePathSig);

			
			

			// Native parse; a result of 0 means success, and any other value is used as the error
			// code.
			long l_ret = IEParseSignedData(dataItemSig, signatureDetails);
			// Kept separately because errorCode is overwritten by every later call.
			parseErrorCode  = (int)l_ret;
			if(l_ret != 0)
			{

				errorCode = (int)l_ret;
				binDataSig = null;
				dataLenSig = 0;
				typeOfDataSig = -1;
				filePathSig = null;
				return false;				
			}
			errorCode = 0;
			return true;
		}
	}

	/**
	 * Same as updateSignature but for a file path. The file is not opened here; IEParseSignedData
	 * reads it.
	 */
	public boolean updateSignatureFile( String strFileName)
	{
		if(strFileName == null || strFileName.length() == 0)
		{
			errorCode = JErrorConstants.ERR_INVALID_FILE_PATH;
			return false;
		}
		else
		{						
			// A file input carries no buffer, so the buffer and length are cleared.
			binDataSig = null;
			dataLenSig = 0;
			typeOfDataSig = JSignConstants.INPUT_TYPE_FILE;
			filePathSig = strFileName;
			try
			{
				dataItemSig.setBinData(binDataSig);
				dataItemSig.setDataLen(dataLenSig);
				dataItemSig.setTypeOfData(typeOfDataSig);
				dataItemSig.setFilePath(filePathSig);
			}
			catch(Exception ex)
			{
				errorCode = JErrorConstants.ERR_UNABLE_TO_SET_SIGNING_DATA;
				return false;
			}


			long l_ret = IEParseSignedData(dataItemSig, signatureDetails);
			parseErrorCode  = (int)l_ret;
			if(l_ret != 0)
			{
				errorCode = (int)l_ret;
				binDataSig = null;
				dataLenSig = 0;
				typeOfDataSig = -1;
				filePathSig = null;
				return false;				
			}
			errorCode = 0;
			return true;
		}
	}

	/**
	 * Stores the content buffer that verifySignature, verifySignerCert and verifyRawSignature pass
	 * to native code. Nothing is parsed or read at this point.
	 */
	public boolean updateData( byte[] data)
	{
		if(data == null || data.length == 0)
		{
			errorCode = JErrorConstants.ERR_NULL_INPUT_PARAMS;
			return false;
		}
		else
		{
			binData = data;
			dataLen = data.length;
			typeOfData = JSignConstants.INPUT_TYPE_BUFFER;
			filePath = null;
			errorCode = 0;
			return true;
		}
	}

	/**
	 * Stores only the path; the file is not opened or checked for existence here.
	 */
	public boolean updateDataFile( String strFileName)
	{

		if(strFileName == null || strFileName.length() == 0)
		{
			errorCode = JErrorConstants.ERR_INVALID_FILE_PATH;
			return false;
		}
		else
		{
			binData = null;
			dataLen = 0;
			typeOfData = JSignConstants.INPUT_TYPE_FILE;
			filePath = strFileName;
			errorCode = 0;
			return true;
		}
	}

	/**
	 * Synchronized on the instance because it refills the shared holders. The content is passed to
	 * native code as it is: if neither updateData nor updateDataFile was called, typeOfData is
	 * still -1.
	 */
	public  synchronized boolean verifySignature(int signerIndex)
	{
		try
		{
			dataItemData.setBinData(binData);
			dataItemData.setDataLen(dataLen);
			dataItemData.setTypeOfData(typeOfData);
			dataItemData.setFilePath(filePath);
			verificationParams.setDataItemData(dataItemData);
		}
		catch(Exception ex)
		{
			errorCode = JErrorConstants.ERR_UNABLE_TO_SET_SIGNING_DATA;
			return false;
		}
		// A missing signed input is checked only after the content holder has already been filled.
		if(typeOfDataSig==-1)
		{
			errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
			return false;
		}
		if(typeOfDataSig==JSignConstants.INPUT_TYPE_BUFFER)
		{
			if(binDataSig==null || dataLenSig==0)
			{
				errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
				return false;
			}
		}
		else
		{
			if(filePathSig==null || filePathSig.length()==0)
			{
				errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
				return false;
			}
		}
		try
		{
			dataItemSig.setBinData(binDataSig);
			dataItemSig.setDataLen(dataLenSig);
			dataItemSig.setTypeOfData(typeOfDataSig);
			dataItemSig.setFilePath(filePathSig);
			verificationParams.setDataItemSig(dataItemSig);
		}
		catch(Exception ex)
		{
			errorCode = JErrorConstants.ERR_UNABLE_TO_SET_SIGNING_DATA;
			return false;
		}

		// The revocation settings are copied on every call, so a setRevocationCheck* call made
		// after an earlier verification still takes effect.
		verificationParams.setRevCheckLevel(revCheckLevel);
		verificationParams.setRevCheckMode(revCheckMode);
		long retval = IEVerifySignature(verificationParams, signerIndex);
		if(retval==0)
		{
			errorCode = 0;
			return true;
		}
		errorCode = (int)retval;
		return false;
	}

	/**
	 * Returns 0 when the status chosen by typeOfValidation is 0 (1 = time validity, 2 = chain, 3 =
	 * revocation, 4 = valid at signing time). Otherwise it returns -1 and leaves the reason in
	 * errorCode.
	 */
	public long verifySignerCert(int signerIndex,int typeOfValidation )
	{
		if(typeOfValidation<1 || typeOfValidation > 4)
		{
			errorCode = JErrorConstants.ERR_INVALID_INPUT_CERT_PARAM;
			return -1;
		}
		try 
		{
			 dataItemData.setBinData(binData);
			dataItemData.setDataLen(dataLen);
			dataItemData.setTypeOfData(typeOfData);
			dataItemData.setFilePath(filePath);
			verificationParams.setDataItemData(dataItemData);
		}
		catch(Exception ex)
		{
			errorCode = JErrorConstants.ERR_UNABLE_TO_SET_SIGNING_DATA;
			return -1;
		}
		if (typeOfDataSig==-1)
		{
			errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
			return -1;
		}
		if (typeOfDataSig==JSignConstants.INPUT_TYPE_BUFFER)
		{
			if(binDataSig==null || dataLenSig==0)
			{
				errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
				return -1;
			}
		}
		else
		{
			if(filePathSig==null || filePathSig.length()==0)
			{
				errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
				return -1;
			}
		}
		
		try
		{
			 dataItemSig.setBinData(binDataSig);
			dataItemSig.setDataLen(dataLenSig);
			dataItemSig.setTypeOfData(typeOfDataSig);
			dataItemSig.setFilePath(filePathSig);
			verificationParams.setDataItemSig(dataItemSig);
		}
		catch(Exception ex)
		{
			errorCode = JErrorConstants.ERR_UNABLE_TO_SET_SIGNING_DATA;
			return -1;
		}

		verificationParams.setRevCheckLevel(revCheckLevel);
		verificationParams.setRevCheckMode(revCheckMode);
		
		long retval = 0;

		String OS = System.getProperty("os.name").toLowerCase();
		// Non-Windows systems validate in Java against the folder loaded by init; Windows systems
		// delegate to native code.
		if (OS.indexOf("windows") != 0) {

			if (isInit==false) {
			    errorCode = JErrorConstants.ERR_INIT_METHOD_NOT_CALLED;
			    return -1;
			}
			


			// On null or empty, the method returns -1 with errorCode as getSignerCertificate left
			// it; when there are no signers, that getter does not change errorCode.
			String signerCert = getSignerCertificate(signerIndex);
			if(signerCert == null || signerCert.length() == 0)
			return -1;

                           	
			
			// The signing time is mandatory only for type 4. For other types a null time still
			// reaches verifySignerCertificate, which records
			// ERR_SIGNING_TIME_NOT_FOUND_IN_SIGNED_DATA as the signing-time status.
			String signTime = getSignedTime(signerIndex);

			if((signTime == null || signTime.length() == 0) && typeOfValidation == 4)
				     return -1;

			retval = verifySignerCertificate(signerCert, signTime, revCheckLevel,
					               signerCertValidationResult);
		} else {


		     retval = IEVerifySignerCertificate(verificationParams, signerIndex,signerCertValidationResult);
		}
		
		
		// Only one status is reported. For example, with typeOfValidation 2, retval 0 and a chain
		// status of 0, the method returns 0 and sets errorCode to 0.
		long result = 0;
		
		if(retval==0)
		{
			switch(typeOfValidation)
			{
				case 1:
					result = signerCertValidationResult.getTimeValidityStatus();
					break;
				case 2:
					result = signerCertValidationResult.getChainValidityStatus();
					break;
				case 3:
					result = signerCertValidationResult.getRevCheckValidityStatus();
					break;
				case 4:
					result = signerCertValidationResult.getValidAtSigningTime();
				    break;
				default: break;
			}
			if(result == 0)
			{
				errorCode = 0;
				return result;
			}
			// A nonzero status becomes errorCode, and the caller gets -1 instead of the status
			// itself.
			errorCode = (int)result;
			return -1;
		}	
		errorCode = (int)retval;
				
		return -1;
	}
	/**
	 * Looks for the document-name attribute in signer 0, then in signer 1 if there is more than
	 * one signer. The result does not depend on which signer is selected.
	 */
	public String getSignedDocumentName()
	{
		
		
		if(typeOfDataSig==-1)
		{				
			errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
			return null;
		}
		if(typeOfDataSig==JSignConstants.INPUT_TYPE_BUFFER)
		{
			if(binDataSig==null || dataLenSig==0)
			{				
				errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
				return null;
			}
		}
		else
		{
			if(filePathSig==null || filePathSig.length()==0)
			{
				errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
				return null;
			}
		}

		String ret=null;
		int count;
		count = signatureDetails.getSignerCount();
		// With no signers, null is returned and errorCode is left as it was.
		if(count<=0) return null;

		if(signerIndex<0 || signerIndex>=count)
		{
			errorCode = JErrorConstants.ERR_INVALID_SIGNER_CERT_INDEX;
			return null;
		}
		
		signerDetailsArray = signatureDetails.getSignerDetails();
		// Always reads the first signer; the range check above uses the signerIndex field and does
		// not pick the signer.
		signerDetails = signerDetailsArray[0];
		attrParamsArray = signerDetails.getAttribute();
		
		long attrCount = signerDetails.getAttrCount();
		int index;
		for(index=0; index<attrCount; index++)
		{
			attrParams = attrParamsArray[index];			
			if(attrParams.getAttributeID().equals(JSignConstants.OID_DOCUMENT_NAME))
			{
				ret = attrParams.getStrData();
				break;
			}
		}
		// Falls back to the second signer only when the first one lacks the attribute.
		if ((count > 1)&&(ret == null))
		{
			signerDetails = signerDetailsArray[1];
			attrParamsArray = signerDetails.getAttribute();
			
			attrCount = signerDetails.getAttrCount();
			for(index=0; index<attrCount; index++)
			{
				attrParams = attrParamsArray[index];			
				if(attrParams.getAttributeID().equals(JSignConstants.OID_DOCUMENT_NAME))
				{
					ret = attrParams.getStrData();
					break;
				}
			}
		}
		if(ret==null)
			errorCode = JErrorConstants.ERR_DOCUMENT_NAME_NOT_FOUND;
		else
			errorCode = 0;
		return ret;
	}

	/**
	 * Returns the signer count stored by the last successful parse, or -1 when no signed input is
	 * set.
	 */
	public int getSignerCount()
	{
		
		
		if(typeOfDataSig==-1)
		{				
			errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
			return -1;
		}
		if(typeOfDataSig==JSignConstants.INPUT_TYPE_BUFFER)
		{
			if(binDataSig==null || dataLenSig==0)
			{				
				errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
				return -1;
			}
		}
		else
		{
			if(filePathSig==null || filePathSig.length()==0)
			{
				errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
				return -1;
			}
		}

		int count = signatureDetails.getSignerCount();
		if(count<0)
			errorCode = JErrorConstants.ERR_GETTING_SIGNER_COUNT;
		else
			errorCode = 0;
		return count;
	}
	/**
	 * Returns the signer-comments attribute of the given signer, or null with an error code.
	 */
	public String getSignerComments( int signerIndex )
	{
		if(typeOfDataSig==-1)
		{				
			errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
			return null;
		}
		if(typeOfDataSig==JSignConstants.INPUT_TYPE_BUFFER)
		{
			if(binDataSig==null || dataLenSig==0)
			{				
				errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
				return null;
			}
		}
		else
		{
			if(filePathSig==null || filePathSig.length()==0)
			{
				errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
				return null;
			}
		}

		String ret=null;
		int count;
		count = signatureDetails.getSignerCount();
		// Unlike the sibling getters, this reports the stored parse result when there are no
		// signers.
		if(count<=0)
		{
			errorCode = parseErrorCode ;
			return null;
		}

		if(signerIndex<0 || signerIndex>=count)
		{
			errorCode = JErrorConstants.ERR_INVALID_SIGNER_CERT_INDEX;
			return null;
		}

		signerDetailsArray = signatureDetails.getSignerDetails();
		signerDetails = signerDetailsArray[signerIndex];
		attrParamsArray = signerDetails.getAttribute();
		
		long attrCount = signerDetails.getAttrCount();
		int index;
		for(index=0; index<attrCount; index++)
		{
			attrParams = attrParamsArray[index];			
			if(attrParams.getAttributeID().equals(JSignConstants.OID_SIGNER_COMMENTS))
			{
				ret = attrParams.getStrData();
				break;
			}
		}
		if(ret==null)
			errorCode = JErrorConstants.ERR_SIGNER_COMMENTS_NOT_FOUND;
		else
			errorCode = 0;
		return ret;
	}

	/**
	 * Returns the signing-time attribute of the given signer. On Windows it is formatted as
	 * "MM/dd/yyyy h:mm:ss a" in the default time zone; elsewhere the raw attribute string is
	 * returned.
	 */
	public String getSignedTime( int signerIndex )
	{
		
		if(typeOfDataSig==-1)
		{				
			errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
			return null;
		}
		if(typeOfDataSig==JSignConstants.INPUT_TYPE_BUFFER)
		{
			if(binDataSig==null || dataLenSig==0)
			{				
				errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
				return null;
			}
		}
		else
		{
			if(filePathSig==null || filePathSig.length()==0)
			{
				errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
				return null;
			}
		}

		String ret=null;
		int count;
		count = signatureDetails.getSignerCount();
		if(count<=0) return null;

		if(signerIndex<0 || signerIndex>=count)
		{
			errorCode = JErrorConstants.ERR_INVALID_SIGNER_CERT_INDEX;
			return null;
		}

		signerDetailsArray = signatureDetails.getSignerDetails();
		signerDetails = signerDetailsArray[signerIndex];
		attrParamsArray = signerDetails.getAttribute();

		// A null attribute array, or any null entry before a match, ends the search with
		// ERR_DECODING_SIGNING_TIME.
		if(attrParamsArray == null)
		{
			errorCode = JErrorConstants.ERR_DECODING_SIGNING_TIME;
			return null;
		}
		
		long attrCount = signerDetails.getAttrCount();
		int index;
		for(index=0; index<attrCount; index++)
		{
			attrParams = attrParamsArray[index];
			if(attrParams == null)
			{
				errorCode = JErrorConstants.ERR_DECODING_SIGNING_TIME;
				return null;
			}
			// This getter trims the attribute ID before comparing it; the other attribute getters
			// do not.
			if(attrParams.getAttributeID().trim().equals(JSignConstants.OID_SIGNING_TIME))
			{
				ret = attrParams.getStrData();
				break;
			}
		}
		if(ret == null)
		{
			errorCode = JErrorConstants.ERR_DECODING_SIGNING_TIME;
			return ret;
		}
		else
		    errorCode = 0;

		String OS = System.getProperty("os.name").toLowerCase();
		if (OS.indexOf("windows") == 0) { 

			// On Windows the signing time is given in seconds since the epoch
			int suffixIndex;
			// Everything from the first "L" onward is cut off, so "120L" becomes "120", which is
			// 120000 ms for Date. An "L" at index 0 is not stripped.
			suffixIndex = ret.indexOf("L");
			if(suffixIndex>0)
				ret = ret.substring(0,suffixIndex);
			SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a");
			// A value that is not numeric throws NumberFormatException out of this method, since
			// nothing catches it.
			long seconds = Long.parseLong(ret);
			
			Date signingDate = new Date(seconds*1000);
			ret = format.format(signingDate);
		}
		return ret;
	}
	/**
	 * Returns the OCSP URL that the parse recorded for the given signer.
	 */
	public String getOCSPURL( int signerIndex)
	{
		if(typeOfDataSig==-1)
		{				
			errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
			return null;
		}
		if(typeOfDataSig==JSignConstants.INPUT_TYPE_BUFFER)
		{
			if(binDataSig==null || dataLenSig==0)
			{				
				errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
				return null;
			}
		}
		else
		{
			if(filePathSig==null || filePathSig.length()==0)
			{
				errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
				return null;
			}
		}

		String ret=null;
		int count;
		count = signatureDetails.getSignerCount();
		if(count<=0) return null;

		if(signerIndex<0 || signerIndex>=count)
		{
			errorCode = JErrorConstants.ERR_INVALID_SIGNER_CERT_INDEX;
			return null;
		}

		signerDetailsArray = signatureDetails.getSignerDetails();
		signerDetails = signerDetailsArray[signerIndex];
		ret = signerDetails.getOCSPURL();
		if(ret==null)
			errorCode = JErrorConstants.ERR_OCSPURL_NOT_FOUND;
		else
			errorCode = 0;
		return ret;
	}

	/**
	 * Returns the timestamp-response attribute of the given signer. A null attribute array or a
	 * null entry sets error code 1604.
	 */
	public String getTimeStamp(int signerIndex)
	{
		if(typeOfDataSig==-1)
		{				
			errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
			return null;
		}
		if(typeOfDataSig==JSignConstants.INPUT_TYPE_BUFFER)
		{
			if(binDataSig==null || dataLenSig==0)
			{				
				errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
				return null;
			}
		}
		else
		{
			if(filePathSig==null || filePathSig.length()==0)
			{
				errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
				return null;
			}
		}

		String ret=null;
		int count;
		count = signatureDetails.getSignerCount();
		if(count<=0) return null;

		if(signerIndex<0 || signerIndex>=count)
		{
			errorCode = JErrorConstants.ERR_INVALID_SIGNER_CERT_INDEX;
			return null;
		}

		signerDetailsArray = signatureDetails.getSignerDetails();
		signerDetails = signerDetailsArray[signerIndex];
		attrParamsArray = signerDetails.getAttribute();

		if(attrParamsArray == null)
		{
			 errorCode = 1604;
			return null;
		}
		long attrCount = signerDetails.getAttrCount();
		int index;
		for(index=0; index<attrCount; index++)
		{
			attrParams = attrParamsArray[index];	
			if(attrParams == null)
			{
				errorCode = 1604;
				return null;
			}
			// If no attribute matches, the result is reported as ERR_DECODING_ATTRIBUTE.
			if(attrParams.getAttributeID().equals(JSignConstants.OID_TIMESTAMP_RESPONSE))
			{
				ret = attrParams.getStrData();
				break;
			}
		}
		if(ret==null)
			errorCode = JErrorConstants.ERR_DECODING_ATTRIBUTE;
		else
			errorCode = 0;
		return ret;
	}

	/**
	 * Returns the signer's certificate string as stored by the parse; a missing entry or a missing
	 * certificate sets error code 1303.
	 */
	public String getSignerCertificate( int signerIndex)
	{
		if(typeOfDataSig==-1)
		{				
			errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
			return null;
		}
		if(typeOfDataSig==JSignConstants.INPUT_TYPE_BUFFER)
		{
			if(binDataSig==null || dataLenSig==0)
			{				
				errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
				return null;
			}
		}
		else
		{
			if(filePathSig==null || filePathSig.length()==0)
			{
				errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
				return null;
			}
		}

		String ret=null;
		int count;
		count = signatureDetails.getSignerCount();
		if(count<=0) return null;

		if(signerIndex<0 || signerIndex>=count)
		{
			errorCode = JErrorConstants.ERR_INVALID_SIGNER_CERT_INDEX;
			return null;
		}
		
		signerDetailsArray = signatureDetails.getSignerDetails();
		signerDetails = signerDetailsArray[signerIndex];
		if(signerDetails==null)
		{
			errorCode = 1303;
			return ret;
		}
		// verifySignerCertificate wraps this string in PEM markers, so it is handled as a bare
		// Base64 body.
		ret = signerDetails.getSignerCert();
		if(ret==null)
			errorCode = 1303;
		else
			errorCode = 0;
		return ret;
	}

	/**
	 * Same lookup as getSignerCertificate, but returns the issuer certificate that the parse
	 * stored.
	 */
	public String getIssuerCertificate( int signerIndex)
	{
		if(typeOfDataSig==-1)
		{				
			errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
			return null;
		}
		if(typeOfDataSig==JSignConstants.INPUT_TYPE_BUFFER)
		{
			if(binDataSig==null || dataLenSig==0)
			{				
				errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
				return null;
			}
		}
		else
		{
			if(filePathSig==null || filePathSig.length()==0)
			{
				errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
				return null;
			}
		}

		String ret=null;
		int count;
		count = signatureDetails.getSignerCount();
		if(count<=0) return null;

		if(signerIndex<0 || signerIndex>=count)
		{
			errorCode = JErrorConstants.ERR_INVALID_SIGNER_CERT_INDEX;
			return null;
		}
		signerDetailsArray = signatureDetails.getSignerDetails();
		signerDetails = signerDetailsArray[signerIndex];

		if(signerDetails==null)
		{
			errorCode = 1303;
			return ret;
		}
		ret = signerDetails.getIssuerCert();
		if(ret==null)
			errorCode = 1303;
		else
			errorCode = 0;
		return ret;
	}

	/**
	 * Returns one field of the signer's certificate. Values 0 to 4 pass the range check; any
	 * in-range value that matches no case yields null with ERR_GETTING_SIGNER_INFO_PARAM.
	 */
	public String getSignerDetails( int signerIndex, int typeOfDetails)
	{
		if(typeOfDetails<0 || typeOfDetails > 4)
		{
			errorCode = JErrorConstants.ERR_INVALID_INPUT_CERT_PARAM;
			return null;
		}
		if(typeOfDataSig==-1)
		{				
			errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
			return null;
		}
		if(typeOfDataSig==JSignConstants.INPUT_TYPE_BUFFER)
		{
			if(binDataSig==null || dataLenSig==0)
			{				
				errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
				return null;
			}
		}
		else
		{
			if(filePathSig==null || filePathSig.length()==0)
			{
				errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
				return null;
			}
		}

		String ret=null;
		int count;
		count = signatureDetails.getSignerCount();
		if(count<=0) return null;

		if(signerIndex<0 || signerIndex>=count)
		{
			errorCode = JErrorConstants.ERR_INVALID_SIGNER_CERT_INDEX;
			return null;
		}
		signerDetailsArray = signatureDetails.getSignerDetails();
		if(signerDetailsArray==null)
		{
			errorCode = JErrorConstants.ERR_GETTING_SIGNER_INFO_PARAM;
			return null;
		}
		signerDetails = signerDetailsArray[signerIndex];
		if(signerDetails==null)
		{
			errorCode = JErrorConstants.ERR_GETTING_SIGNER_INFO_PARAM;
			return null;
		}
		switch(typeOfDetails)
		{			
			case JSignConstants.SUBJECT_DN: ret = signerDetails.getSubjectDN();
				break;
			case JSignConstants.ISSUER_DN: ret = signerDetails.getIssuerDN();
				break;
			case JSignConstants.SERIAL_NUMBER: ret = signerDetails.getSerialNo();
				break;
			case JSignConstants.EXPIRY_DATE: ret = signerDetails.getExpiryDate();
				break;
			default: break;
		}
		if(ret==null)
			errorCode = JErrorConstants.ERR_GETTING_SIGNER_INFO_PARAM;
		else
			errorCode = 0;
		return ret;
	}

	/**
	 * Accepts levels 1 to 3; any other value leaves the current level unchanged.
	 */
	public boolean setRevocationCheck( int revocationCheckLevel)
	{
		if(revocationCheckLevel < 1 || revocationCheckLevel > 3 )
		{
			errorCode = JErrorConstants.ERR_INVALID_REVOCATION_LEVEL;
			return false;
		}
		revCheckLevel=revocationCheckLevel;
		errorCode = 0;
		return true;
	}

	/**
	 * Always succeeds. Only the mode value changes; the level is unaffected.
	 */
	public boolean setRevocationCheckOnline( boolean isOnline)
	{
		if(isOnline==true)
			revCheckMode=1;
		else
			revCheckMode=2;
		errorCode = 0;
		return true;
	}

	/**
	 * Maps the public IDs 1 and 2 to the stored values 0 and 1; any other ID is rejected and
	 * leaves hashAlgId unchanged.
	 */
	public boolean setHashAlgorithm( int hashAlgId)
	{
		switch(hashAlgId)
		{			
			case 1 : this.hashAlgId = 0;
				break;
			case 2 : this.hashAlgId = 1;
				break;
			default:
				errorCode = JErrorConstants.ERR_INVALID_HASH_ALGOID;
				return false;
		}
		errorCode = 0;
		return true;
	}

	/**
	 * Selects a store certificate by issuer DN and serial number, clearing the file and string
	 * sources so that only one source is set.
	 */
	public boolean setCertificateFromStore(String issuer_DN, String serial_No)
	{
		if(issuer_DN==null || issuer_DN.length()==0 || serial_No==null || serial_No.length()==0)
		{
			errorCode = JErrorConstants.ERR_INVALID_CERT_SR_NO_OR_ISSUERDN;
			return false;
		}
		issuerDN = issuer_DN;
		serialNo = serial_No;
		certFilePath = null;
		certFilePwd = null;
		certDestination = 2;

		certificateString = null;
		certSize = 0;
		
		errorCode = 0;
		return true;
	}

	/**
	 * Selects a certificate file and clears the store and string sources. The password may be
	 * null; it is not checked.
	 */
	public boolean setCertificateFromFile(String cert_file, String cert_pwd)
	{
		if(cert_file==null || cert_file.length()==0)
		{
			errorCode = JErrorConstants.ERR_INVALID_CERT_FILE;
			return false;
		}
		issuerDN = null;
		serialNo = null;
		certFilePath = cert_file;
		certFilePwd = cert_pwd;
		certDestination = 3;

		certificateString = null;
		certSize = 0;
		errorCode = 0;
		return true;
	}

	/**
	 * Selects a certificate string. A size of 0 is accepted and only a negative size is rejected.
	 */
	public boolean setCertificateFromString( String strCertString, long certSize)
	{
		if(strCertString == null || strCertString.length() == 0)
		{
			errorCode = JErrorConstants.ERR_NULL_CERTIFICATE_STRING;
			return false;
		}
		if(certSize<0)
		{
			errorCode = JErrorConstants.ERR_INVALID_CERTIFICATE_LENGTH;
			return false;
		}
		issuerDN = null;
		serialNo = null;
		certFilePath = null;
		certFilePwd = null;
		certDestination = 4;
		certificateString = strCertString;
		this.certSize = certSize;
		errorCode = 0;
		return true;
	}

	/**
	 * Returns the error code instead of a boolean. The size is not checked, and the other
	 * certificate sources are left as they are.
	 */
	public long setCounterCertFromString( String strCertString, long certSize)
	{
		
		if(strCertString == null || strCertString.length() == 0)
		{
			errorCode = JErrorConstants.ERR_NULL_CERTIFICATE_STRING;
			return errorCode;
		}
		counterSignerCertificate = strCertString;
		counterSignerCertSize = certSize;
		errorCode = 0;
		return errorCode;	
	}

	/**
	 * Only 0 and 1 are accepted; any other value records an error and keeps the previous flag.
	 */
	public void validateCertificate( long validate)
	{
		if(validate==1)
		{
			verifyCertificate = 1;
			errorCode = 0;
		}
		else if(validate==0)
		{
			verifyCertificate = 0;
			errorCode = 0;
		}
		else
			errorCode = JErrorConstants.ERR_INVALID_CERT_VALIDATION_FLAG;
	}

	public void validateCounterCertificate( boolean validate )
	{
		if(validate==true)
		{
			verifyCounterCertificate = 1;
			errorCode = 0;
		}
		else 
		{
			verifyCounterCertificate = 0;
			errorCode = 0;
		}
	}

	/**
	 * Unlike verifySignature, this requires content. If typeOfData is still -1, the else branch
	 * finds filePath null and reports ERR_SIGNING_DATA_NOT_SET.
	 */
	public boolean verifyRawSignature()
	{
		if(typeOfData==JSignConstants.INPUT_TYPE_BUFFER)
		{
			if(binData==null || dataLen==0)
			{
				errorCode = JErrorConstants.ERR_SIGNING_DATA_NOT_SET;
				return false;
			}
		}
		else
		{
			if(filePath==null || filePath.length()==0)
			{
				errorCode = JErrorConstants.ERR_SIGNING_DATA_NOT_SET;
				return false;
			}
		}
		try
		{
			dataItemData.setBinData(binData);
			dataItemData.setDataLen(dataLen);
			dataItemData.setTypeOfData(typeOfData);
			dataItemData.setFilePath(filePath);
			rawVerificationParams.setDataItemData(dataItemData);
		}
		catch(Exception ex)
		{
			errorCode = JErrorConstants.ERR_UNABLE_TO_SET_SIGNING_DATA;
			return false;
		}
		if(typeOfDataSig==-1)
		{
			errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
			return false;
		}
		if(typeOfDataSig==JSignConstants.INPUT_TYPE_BUFFER)
		{
			if(binDataSig==null || dataLenSig==0)
			{
				errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
				return false;
			}
		}
		else
		{
			if(filePathSig==null || filePathSig.length()==0)
			{
				errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
				return false;
			}
		}
		try
		{
			dataItemSig.setBinData(binDataSig);
			dataItemSig.setDataLen(dataLenSig);
			dataItemSig.setTypeOfData(typeOfDataSig);
			dataItemSig.setFilePath(filePathSig);
			rawVerificationParams.setDataItemSig(dataItemSig);
		}
		catch(Exception ex)
		{		
			errorCode = JErrorConstants.ERR_UNABLE_TO_SET_SIGNING_DATA;
			return false;
		}
		// Every setting is copied on each call, so the latest certificate source, hash and
		// revocation values always apply.
		rawVerificationParams.setHashAlgID(hashAlgId);
		rawVerificationParams.setIssuerDN(issuerDN);
		rawVerificationParams.setSerialNo(serialNo);
		rawVerificationParams.setCertDestination(certDestination);
		rawVerificationParams.setCertFilePath(certFilePath);
		rawVerificationParams.setCertFilePwd(certFilePwd);
		rawVerificationParams.setVerifyCertificate(verifyCertificate);
		rawVerificationParams.setCertStoreType(certStoreType);

		rawVerificationParams.setCertSize(certSize);
		rawVerificationParams.setCertificateString(certificateString);

		rawVerificationParams.setRevCheckLevel(revCheckLevel);
		rawVerificationParams.setRevCheckMode(revCheckMode);
		long retval = IEVerifyRawSignature(rawVerificationParams);
		if(retval==0)
		{
			errorCode = 0;
			return true ;
		}
		errorCode = (int)retval;
		return false;
	}

	/**
	 * Verifies the counter-signature on one signer, using the counter-signer certificate and the
	 * store type set earlier.
	 */
	public boolean verifyCounterSignature(long signerIndex)
	{
		if(typeOfDataSig==-1)
		{
			errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
			return false;
		}
		if(typeOfDataSig==JSignConstants.INPUT_TYPE_BUFFER)
		{
			if(binDataSig==null || dataLenSig==0)
			{
				errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
				return false;
			}
		}
		else
		{
			if(filePathSig==null || filePathSig.length()==0)
			{
				errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
				return false;
			}
		}
		try
		{
			dataItemSig.setBinData(binDataSig);
			dataItemSig.setDataLen(dataLenSig);
			dataItemSig.setTypeOfData(typeOfDataSig);
			dataItemSig.setFilePath(filePathSig);
			counterVerificationParams.setDataItemSig(dataItemSig);
		}
		catch(Exception ex)
		{		
			errorCode = JErrorConstants.ERR_UNABLE_TO_SET_SIGNING_DATA;
			return false;
		}
		// The long index is narrowed to int and kept in the field, which also changes the range
		// check in getSignedDocumentName.
		this.signerIndex = (int)signerIndex;
		counterVerificationParams.setVerifyCounterCertificate(verifyCounterCertificate);
		counterVerificationParams.setSignerIndex(this.signerIndex);
		counterVerificationParams.setCounterSignerCertificate(counterSignerCertificate);
		counterVerificationParams.setCounterSignerCertSize(counterSignerCertSize);
		counterVerificationParams.setCertStoreType(certStoreType);

		counterVerificationParams.setRevCheckLevel(revCheckLevel);
		counterVerificationParams.setRevCheckMode(revCheckMode);

		long retval = IEVerifyCounterSignature(counterVerificationParams);

		if(retval == 0)
		{
			errorCode = 0;
			return true;
		}
		errorCode = (int)retval;
		return false;
	}

	/**
	 * Accepts 1 or 2; any other value sets error code 106 and keeps the current type.
	 */
	public boolean setCertificateStoreType( int storeType)
	{
		switch(storeType)
		{			
			case 1 : certStoreType = 1;
				break;
			case 2 : certStoreType = 2;
				break;
			default:
				errorCode = 106;
				return false;
		}
		errorCode = 0;
		return true;
	}

	public String getErrorMessage() {
		// Turns the last recorded code into text; before any operation the code is -1.
		return ErrorMessages.getErrorMessage(this.errorCode);
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	/**
	 * Reads a DER file natively and returns its Base64 text; a null or empty result counts as a
	 * conversion failure.
	 */
	public String DERToBase64( String inFilePath )
	{
		if(inFilePath==null || inFilePath.length()<=0)
		{
			errorCode = JErrorConstants.ERR_INVALID_FILE_PATH;
			return null;
		}
		DataItem dataItem = new DataItem();
		try
		{
			dataItem.setBinData(null);
			dataItem.setDataLen(0);
			dataItem.setTypeOfData(JSignConstants.INPUT_TYPE_FILE);
			dataItem.setFilePath(inFilePath);
		}
		catch(Exception ex)
		{
			errorCode = JErrorConstants.ERR_INVALID_FILE_PATH;
			return null;
		}
		String ret = IEDERtoBase64(dataItem);
		if(ret==null || ret.length()<=0)
		{
			errorCode = JErrorConstants.ERR_DER_TO_BASE64_CONVERSION_FAILED;
			return null;
		}
		errorCode = 0;
		return ret;	
	}

	/**
	 * Writes the DER form of a Base64 string to a file. The string is turned into bytes with the
	 * platform default charset.
	 */
	public boolean Base64ToDER( String base64Str, String outFilePath )
	{		
		if(base64Str==null || base64Str.length()<=0)
		{
			errorCode = JErrorConstants.ERR_INVALID_BASE64_STRING;
			return false;
		}
		if(outFilePath==null || outFilePath.length()<=0)
		{
			errorCode = JErrorConstants.ERR_INVALID_OUTPUT_FILE;
			return false;
		}
		DataItem dataItem = new DataItem();
		try
		{
			dataItem.setBinData(base64Str.getBytes());
			// Both getBytes calls use the same charset, so the length matches the buffer set
			// above.
			dataItem.setDataLen(base64Str.getBytes().length);
			dataItem.setTypeOfData(JSignConstants.INPUT_TYPE_BUFFER);
			dataItem.setFilePath(null);
		}
		catch(Exception ex)
		{
			errorCode = JErrorConstants.ERR_INVALID_BASE64_STRING;
			return false;
		}
		long ret = IEBase64toDER(dataItem, outFilePath);
		if(ret!=0)
		{
			errorCode = (int)ret;
			return false;
		}
		errorCode = 0;
		return true;	
	}

	/**
	 * Shows the chosen signer's certificate through native code, passing the issuer DN, serial
	 * number and certificate string from the parse.
	 */
	public boolean viewSignerCertFromSignature(long signerIndex)
	{
		if(typeOfDataSig==-1)
		{
			errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
			return false;
		}
		if(typeOfDataSig==JSignConstants.INPUT_TYPE_BUFFER)
		{
			if(binDataSig==null || dataLenSig==0)
			{
				errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
				return false;
			}
		}
		else
		{
			if(filePathSig==null || filePathSig.length()==0)
			{
				errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
				return false;
			}
		}
		try
		{
			dataItemSig.setBinData(binDataSig);
			dataItemSig.setDataLen(dataLenSig);
			dataItemSig.setTypeOfData(typeOfDataSig);
			dataItemSig.setFilePath(filePathSig);
			rawVerificationParams.setDataItemSig(dataItemSig);
		}
		catch(Exception ex)
		{		
			errorCode = JErrorConstants.ERR_UNABLE_TO_SET_SIGNING_DATA;
			return false;
		}
		int count;
		count = signatureDetails.getSignerCount();

		// With no signers the count is 0, so every index fails this check.
		if(signerIndex<0 || signerIndex>=count)
		{
			errorCode = JErrorConstants.ERR_INVALID_SIGNER_CERT_INDEX;
			return false;
		}

		signerDetailsArray = signatureDetails.getSignerDetails();
		signerDetails = signerDetailsArray[(int)signerIndex];
		String issuer_DN = signerDetails.getIssuerDN();
		String serial_No = signerDetails.getSerialNo();
		long l_ret = IEViewCertificate(issuer_DN, serial_No, null, null, signerDetails.getSignerCert());  
		if(l_ret!=0)
		{
			errorCode = (int)l_ret;
			return false;
		}
		errorCode = 0;
		return true;
	}

	/**
	 * Extracts the signed content into memory (output mode 2 with no path) and returns the bytes
	 * placed in outputData.
	 */
	public byte[] getDecodedData()
	{
		if(typeOfDataSig==-1)
		{
			errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
			return null;
		}
		if(typeOfDataSig==JSignConstants.INPUT_TYPE_BUFFER)
		{
			if(binDataSig==null || dataLenSig==0)
			{
				errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
				return null;
			}
		}
		else
		{
			if(filePathSig==null || filePathSig.length()==0)
			{
				errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
				return null;
			}
		}
		try
		{
			dataItemSig.setBinData(binDataSig);
			dataItemSig.setDataLen(dataLenSig);
			dataItemSig.setTypeOfData(typeOfDataSig);
			dataItemSig.setFilePath(filePathSig);
			rawVerificationParams.setDataItemSig(dataItemSig);
		}
		catch(Exception ex)
		{		
			errorCode = JErrorConstants.ERR_UNABLE_TO_SET_SIGNING_DATA;
			return null;
		}

		byte[] decodedData = null;
		long l_ret = IEGetSignedContent(dataItemSig, null, 2, outputData);
		if(l_ret!=0)
		{
			errorCode = (int)l_ret;
			return null;
		}
		if(outputData!=null)
		{
			// A successful native call that leaves no bytes is still reported as
			// ERR_DECODING_ATTRIBUTE.
			decodedData = outputData.getBinData();
			if(decodedData==null)
			{
				errorCode = JErrorConstants.ERR_DECODING_ATTRIBUTE;
				return null;
			}
			errorCode = 0;
			return decodedData;
		}
		errorCode = JErrorConstants.ERR_DECODING_ATTRIBUTE;
		return null;	
	}

	/**
	 * Writes the signed content to outputFilePath natively, using output mode 1.
	 */
	public boolean getDecodedDataFile( String outputFilePath)
	{
		
		if(outputFilePath==null || outputFilePath.length()==0)
		{
			errorCode = JErrorConstants.ERR_INVALID_OUTPUT_FILE;
			return false;
		}

		if(typeOfDataSig==-1)
		{
			errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
			return false;
		}
		if(typeOfDataSig==JSignConstants.INPUT_TYPE_BUFFER)
		{
			if(binDataSig==null || dataLenSig==0)
			{
				errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
				return false;
			}
		}
		else
		{
			if(filePathSig==null || filePathSig.length()==0)
			{
				errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
				return false;
			}
		}

		try
		{
			dataItemSig.setBinData(binDataSig);
			dataItemSig.setDataLen(dataLenSig);
			dataItemSig.setTypeOfData(typeOfDataSig);
			dataItemSig.setFilePath(filePathSig);
			rawVerificationParams.setDataItemSig(dataItemSig);
		}
		catch(Exception ex)
		{		
			errorCode = JErrorConstants.ERR_UNABLE_TO_SET_SIGNING_DATA;
			return false;
		}

		long l_ret = IEGetSignedContent(dataItemSig, outputFilePath, 1, outputData);
		if(l_ret!=0)
		{
			errorCode = (int)l_ret;
			return false;
		}
		errorCode = 0;
		return true;	
	}
		
	  	
   /**
    * Appends one line of the form "d/m/yyyy H:m:s ||   message" to a fixed log file name inside
    * Filepath. Fields are not zero-padded, and the month is Calendar's zero-based value plus one.
    * Write failures are printed, not thrown.
    */
   public static synchronized void logMessage(String Filepath, String strLogMessage) {

	  
		
		// The name is built by plain concatenation, so a null Filepath gives a name starting with
		// "null/".
		String LOG_FILENAME = Filepath + "/"+ "TCSFormSigner_init.log";

		
		Calendar calendar = Calendar.getInstance();

		StringBuffer strBufLine = new StringBuffer(" " + calendar.get(Calendar.DATE)
				+ "/" + (calendar.get(Calendar.MONTH) + 1) + "/"
				+ calendar.get(Calendar.YEAR));

		strBufLine.append(" " + calendar.get(Calendar.HOUR_OF_DAY) + ":"
				+ calendar.get(Calendar.MINUTE) + ":"
				+ calendar.get(Calendar.SECOND));
		
		strBufLine.append(" ||   " + strLogMessage);
		
		try {

			// Opened in append mode with auto-flush, and closed after each line.
			PrintWriter logWriter = new PrintWriter(new FileWriter(
					LOG_FILENAME, true), true);
			logWriter.println(strBufLine.toString());
			logWriter.flush();
			logWriter.close();
		} catch (Throwable e) {
			System.out.println(" Error while writing log file " + e.toString());
		}
		
	
	}
	
	/**
	 * Initializes through the class-level lock. Any nonzero result becomes -1, and the specific
	 * code stays in errorCode.
	 */
	public long init(String strFolderPath, boolean reinitialize) {

		long initResult = initializeLocked(this, strFolderPath, reinitialize);
		 if (initResult == 0)
	        return 0;
	      return -1;
	}

	
		

	
     /**
      * Being static synchronized, this serializes initialization on the JVerify class lock. The
      * native methods and logMessage lock the same object.
      */
     private static synchronized long initializeLocked(JVerify jv, String strFolderPath, boolean reinitialize) {

    	 
    	 return jv.initialize(strFolderPath, reinitialize);
    	 
     }
		
	/**
	 * Loads every certificate and CRL in the folder into the static fields and returns 0, or
	 * returns an error code, which is also stored in errorCode.
	 */
	public  long initialize(String strFolderPath, boolean reinitialize) {

		if(strFolderPath == null) {
			errorCode = JErrorConstants.ERR_NULL_INPUT_PARAMS;
			return errorCode;
		}

		// Once initialized, a call without reinitialize returns 0 without reading the folder
		// again.
		if(isInit == true && reinitialize == false) {
			errorCode = 0;
			return errorCode;
		}

		// This instance is used only to parse files; constructing it runs the native-loading check
		// again, which is skipped when jniLoaded is true.
		JVerify jv = new JVerify();
		// Cleared before reloading, so any early return below leaves the Java path of
		// verifySignerCert refusing to run.
		isInit = false;
		
		folderPath = strFolderPath;
		File folder = new File(folderPath);      
		File[] fileArray = folder.listFiles();
		// listFiles returns null for a missing path or a non-directory; both that and an empty
		// folder give the same error.
		if(fileArray == null) {
			errorCode = JErrorConstants.ERR_NO_CER_CRL_FILES_PRESENT_IN_CERTS_FOLDER;
			return errorCode;
		}
		if(fileArray.length ==0 ) {
			errorCode = JErrorConstants.ERR_NO_CER_CRL_FILES_PRESENT_IN_CERTS_FOLDER;
			return errorCode;
		}
       
	  crlCount = 0;
	  certCount = 0;
	  for (iLoopVar = 0; iLoopVar < fileArray.length; iLoopVar++) {
		 
		  File f = fileArray[iLoopVar];
		  String name = f.getName();
		           
			  // These counts match the extension anywhere after the first character, so
			  // "ca.cer.bak" counts too. They only size the temporary arrays.
			  if (name.indexOf(".crl") > 0) {
				  crlCount++;
			  }
			  if (name.indexOf(".cer") > 0) {
				  
				  certCount++;
			  }
		  
	  }

	  X509Certificate allCerts_temp[] = new X509Certificate[certCount];
	  X509CRL allCRLs_temp[] = new X509CRL[crlCount];
	  
	  certCount = 0;
	  crlCount = 0;
	  jLoopVar=0;
	  
        for (iLoopVar = 0; iLoopVar < fileArray.length; iLoopVar++) {
		 
		  File f = fileArray[iLoopVar];
		  String certFilePath = f.getAbsolutePath();
		       
			// Files that fail to parse are skipped, so certCount ends at the number parsed and the
			// tail of the array stays null.
			if (certFilePath.indexOf(".cer") > 0) {
				X509Certificate cert = jv.getX509Certificate(certFilePath);
				if(cert != null) {					 
					 certCount++;
					 allCerts_temp[jLoopVar++] = cert;
				}
			}
		  
	  }
	  
	    jLoopVar=0;
        for (iLoopVar = 0; iLoopVar < fileArray.length; iLoopVar++) {
		 
		  File f = fileArray[iLoopVar];
		  String crlFilePath = f.getAbsolutePath();


			if (crlFilePath.indexOf(".crl") > 0) {
				X509CRL crl = jv.getX509CRL(crlFilePath);
				if(crl != null) {					 
					 crlCount++;
					 allCRLs_temp[jLoopVar++] = crl;
				}
			}
		  
	  } 
	    
	    
		// The list is replaced here, before the static arrays are replaced further down.
		certificateParamsList = new ArrayList(allCerts_temp.length); 

		// Pairs every CA certificate with the newest CRL its key verifies.
		certLoop:
		for (iLoopVar = 0; iLoopVar < certCount; iLoopVar++) {  
			
			CertificateParams certParams = new CertificateParams();
			
			if(allCerts_temp[iLoopVar] != null) {
				PublicKey publickey = allCerts_temp[iLoopVar].getPublicKey();

				X509CRL newestCrl = null;
				
				for (jLoopVar = 0;jLoopVar < crlCount;jLoopVar++){
					try {
						if (allCRLs_temp[jLoopVar] != null)  {
							// verify throws SignatureException when this key did not sign the CRL.
							// That is the normal no-match case, so it is ignored without logging,
							// while other exceptions are logged.
							allCRLs_temp[jLoopVar].verify(publickey);
							if (newestCrl == null) {
								newestCrl = allCRLs_temp[jLoopVar];
							}
							else{
								// Keeps the CRL with the latest thisUpdate. For example, if two
								// CRLs verify with thisUpdate T1 before T2, the one with T2 is
								// kept.
								if (newestCrl.getThisUpdate().before(allCRLs_temp[jLoopVar].getThisUpdate())) {                     
									newestCrl = allCRLs_temp[jLoopVar];
								}
							}
						}                  
					}                  
					catch (java.security.cert.CRLException crle) {
						logMessage(folderPath,"   " + crle.toString());
					}   
					catch (NoSuchAlgorithmException nsae) {
						logMessage(folderPath,"   " + nsae.toString());
					}  
					catch (SignatureException e) {
						
					}
					catch (NoSuchProviderException nspe) {
						logMessage(folderPath,"   " + nspe.toString());
					} 
					catch (InvalidKeyException ike) {
						logMessage(folderPath,"   " + ike.toString());
					} 
					catch(ArithmeticException ae){
						             // The serial number is logged in hex, alongside the subject
						             // DN.
						             logMessage(folderPath,"Serial No of cert causing exception : " + allCerts_temp[iLoopVar].getSerialNumber().toString(16) +" " + ae.toString());
									 logMessage(folderPath,"Subject DN of cert causing exception : " + allCerts_temp[iLoopVar].getSubjectDN() +" " + ae.toString());
									 // the certificate is left out of the list
									 continue certLoop;
					}
					catch (Throwable e) {
						 logMessage(folderPath,"   " + e.toString());
					}
								
				}


				// A certificate with no verified CRL is still added, with a null CRL and null
				// dates; checks at level 2 or 3 that need its CRL then return
				// ERR_GETTING_CRL_CONTEXT.
				certParams.setPublickey(publickey);
				if (newestCrl != null) {

					certParams.setX509crl(newestCrl);
					certParams.setThisUpdate(newestCrl.getThisUpdate());
					certParams.setNextUpdate(newestCrl.getNextUpdate());
				}else {
					certParams.setX509crl(null);
					certParams.setThisUpdate(null);
					certParams.setNextUpdate(null);	
				}
				certificateParamsList.add(certParams);
			}
		}


		 // Only the parsed prefix of each temporary array is copied into the static arrays.
		 allCerts = new X509Certificate[certCount];
		for (int i = 0; i < certCount; i++)
			allCerts[i] = allCerts_temp[i];
			
		allCRLs = new X509CRL[crlCount];
		for (int i = 0; i < crlCount; i++)
			allCRLs[i] = allCRLs_temp[i];
		
		// Set only after every static field has been replaced.
		isInit = true;
		
		errorCode = 0;
		return errorCode;
	
	}

	

	  /**
	   * Reads a certificate file in DER or PEM form through CertificateFactory. Any failure is
	   * logged to the folder and returns null.
	   */
	  private X509Certificate getX509Certificate(String fileName) {
        try {

		    FileInputStream fis = new FileInputStream(fileName);
			// Reads as many bytes as available() reports, in a single read call.
			byte[] cert = new byte[fis.available()];
			fis.read(cert);
			fis.close();
			ByteArrayInputStream bais = new ByteArrayInputStream(cert);
			CertificateFactory certificatefactory = CertificateFactory.getInstance("X.509");
			X509Certificate x509certificate = (X509Certificate) certificatefactory
					.generateCertificate(bais);
			bais.close();

			return x509certificate;

		} catch (java.io.FileNotFoundException fnfe) {
			logMessage(folderPath,fileName + "   " + fnfe.toString());
			return null;
		} catch (java.security.cert.CertificateException ce) {
			logMessage(folderPath,fileName + "   " + ce.toString());
			return null;
		} catch (java.io.IOException ioe) {
			logMessage(folderPath,fileName + "   " + ioe.toString());
			return null;
		} catch (Exception e) {
			logMessage(folderPath,fileName + "   " + e.toString());
			return null;
		}
	}

	// Parses a Base64 certificate body by wrapping it in PEM markers.
	private X509Certificate getX509Certificate(byte[] certificate) {
		// Expects the bare Base64 body, such as the string from getSignerCertificate, and converts
		// it with the platform default charset.
		String pem = "-----BEGIN CERTIFICATE-----" + "\n" + (new String(certificate)) + "\n" + "-----END CERTIFICATE-----";
		certificate = pem.getBytes();
        try {
			ByteArrayInputStream bais = new ByteArrayInputStream(certificate);
			CertificateFactory certificatefactory = CertificateFactory.getInstance("X.509");
			X509Certificate x509certificate = (X509Certificate) certificatefactory
					.generateCertificate(bais);
			bais.close();

			return x509certificate;

		} catch (java.io.FileNotFoundException fnfe) {
			logMessage(folderPath,"   " + fnfe.toString());
			return null;
		} catch (java.security.cert.CertificateException ce) {
			logMessage(folderPath,"   " + ce.toString());
			return null;
		} catch (java.io.IOException ioe) {
			logMessage(folderPath,"   " + ioe.toString());
			return null;
		}

	}

    /**
     * The stream is closed by try-with-resources; any parse or I/O failure is logged and returns
     * null.
     */
    private  X509CRL getX509CRL(String fileName) {
		try (InputStream inStream = new FileInputStream(fileName)) {

            CertificateFactory cf = CertificateFactory.getInstance("X.509");       
            return (X509CRL) cf.generateCRL(inStream);

		} catch (java.io.FileNotFoundException fnfe) {
			logMessage(folderPath,fileName + "   " + fnfe.toString());
			return null;
		} catch (java.security.cert.CertificateException ce) {
			logMessage(folderPath,fileName + "   " + ce.toString());
			return null;
		} catch (java.io.IOException ioe) {
			logMessage(folderPath,fileName + "   " + ioe.toString());
			return null;
		} 
		catch (java.security.cert.CRLException crle) {
			logMessage(folderPath,fileName + "   " + crle.toString());
			return null;
		}
		catch (Exception e) {
			logMessage(folderPath,fileName + "   " + e.toString());
			return null;
		}
			
	}	


	/**
	 * Treats chain[0] as the end certificate and each next element as its issuer. The last element
	 * must equal a loaded certificate (X509Certificate.equals compares encoded forms).
	 */
	private static boolean isChainAnchored(X509Certificate[] chain) {
		X509Certificate root = chain[chain.length - 1];
		boolean anchored = false;
		for (int i = 0; i < allCerts.length; i++) {
			if (root.equals(allCerts[i])) {
				anchored = true;
				break;
			}
		}
		if (!anchored)
			return false;
		try {
			// Every link must verify with its issuer's key and the root must verify with its own
			// key; any exception makes the chain unanchored.
			for (int i = 0; i < chain.length - 1; i++)
				chain[i].verify(chain[i + 1].getPublicKey());
			root.verify(root.getPublicKey());
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Returns 0 once the chain, revocation and current-validity checks pass, setting each of those
	 * statuses to 0; otherwise it returns an error code. The signing-time check only sets a status
	 * and never changes the returned value.
	 */
	private long verifySignerCertificate(String signerCert, String signTime, int revocationCheckLevel,
			SignerCertValidationResults certValidationResults) {
		
		
		X509CRL[] x509CRL_CA = null;
		

		
		try{
			
			// If init never ran, allCerts is null and the resulting exception is mapped to
			// ERR_CERTIFICATE_VERIFICATION_EXCEPTION by the final catch.
			if(allCerts.length == 0) 
			               return JErrorConstants.ERR_NO_CER_CRL_FILES_PRESENT_IN_CERTS_FOLDER;

            X509Certificate x509_signerCertificate = getX509Certificate(signerCert.getBytes());
			// A null chain means no path was found. Otherwise index 0 is treated as the signer
			// certificate and each next element as its issuer.
			X509Certificate[] chainArray = X509CertificateChainBuilder.buildPath(x509_signerCertificate,folderPath,allCerts);

			if(chainArray == null) 
			             return JErrorConstants.ERR_BUILDING_CERT_CHAIN;
		
			// The chain must end in a self-signed root taken from the certificate folder
			if(chainArray[chainArray.length-1].getIssuerDN().equals(chainArray[chainArray.length-1].getSubjectDN())
					&& isChainAnchored(chainArray)){

				certValidationResults.setChainValidityStatus(0);
			}else { 
				return JErrorConstants.ERR_BUILDING_CERT_CHAIN;
			}

			// Slot k receives the CRL of chainArray[k+1], the issuer of chainArray[k]. For a chain
			// of signer, intermediate and root, slot 0 gets the intermediate's CRL and slot 1 gets
			// the root's.
			x509CRL_CA = new X509CRL[chainArray.length - 1];
				
				 for (int paramIndex = 0; paramIndex < certificateParamsList.size(); paramIndex++) { 
				    
					CertificateParams caParams = (CertificateParams) certificateParamsList.get(paramIndex);
					  for (int chainIndex = 1; chainIndex < chainArray.length; chainIndex++) { 
							
						  // Matched by public key; if several entries share a key, the last one in
						  // the list wins.
						  if (caParams.getPublickey().equals(chainArray[chainIndex].getPublicKey())) {

								x509CRL_CA[chainIndex - 1] = caParams.getX509crl();
						
						  }
					  }
				}

		
			boolean isRevoked = false;
			switch (revocationCheckLevel) {
				
				
				// Level 2 checks only the issuing CA's CRL against the signer. Levels other than 2
				// and 3 skip CRL checks, so isRevoked stays false.
				case 2 : if (x509CRL_CA[0] == null) {
					          return JErrorConstants.ERR_GETTING_CRL_CONTEXT;
			             }
			             // A CRL without a nextUpdate makes getNextUpdate return null; the
			             // exception is caught below as a verification exception.
			             if (x509CRL_CA[0].getNextUpdate().before(new Date())) { 
						      return JErrorConstants.ERR_CRL_ALREADY_EXPIRED;
						    }
						    if (x509CRL_CA[0].getThisUpdate().after(new Date())){
						    	return JErrorConstants.ERR_CRL_NOT_YET_VALID;
						    }
						    else 
						    {
						       isRevoked = x509CRL_CA[0].isRevoked(x509_signerCertificate);
						    }	
					break;
					
				// Level 3 checks each certificate below the root against its issuer's CRL and
				// stops at the first one that is revoked.
				case 3 :for (int certIndex = 0;  certIndex < x509CRL_CA.length; certIndex++) {
							 if (x509CRL_CA[certIndex] == null) {
								    return JErrorConstants.ERR_GETTING_CRL_CONTEXT;
							 }
						 if (x509CRL_CA[certIndex].getNextUpdate().before(new Date())) {	
							    return JErrorConstants.ERR_CRL_ALREADY_EXPIRED;
							    }
							 if (x509CRL_CA[certIndex].getThisUpdate().after(new Date())) {
								    return JErrorConstants.ERR_CRL_NOT_YET_VALID;
								 }
							 else {
							        isRevoked = x509CRL_CA[certIndex].isRevoked(chainArray[certIndex]);
							   }			
			                    if (isRevoked) {
				                     break;
				                }
			            }
					    break;
		
			}

			if ( isRevoked == true)
				return JErrorConstants.ERR_CERT_IN_CHAIN_REVOKED;
			else {
				certValidationResults.setRevCheckValidityStatus(0);
			}

			try {
					// Checks validity at the current time, before the signing-time check.
					x509_signerCertificate.checkValidity();
					certValidationResults.setTimeValidityStatus(0);
				} catch (java.security.cert.CertificateNotYetValidException cnyve) {
					  return JErrorConstants.ERR_CERT_NOT_YET_VALID;
				} catch (java.security.cert.CertificateExpiredException cee) {
					  return JErrorConstants.ERR_CERT_EXPIRED;

			   }
			   try {
					if (signTime != null) {
						 // The text is parsed with the Date(String) constructor; an unparseable
						 // value throws IllegalArgumentException, which the outer catch turns into
						 // ERR_CERTIFICATE_VERIFICATION_EXCEPTION.
						 x509_signerCertificate.checkValidity(new Date(signTime));
					    certValidationResults.setValidAtSigningTime(0);
						 return 0L;
					}
					else {
						certValidationResults.setValidAtSigningTime(JErrorConstants.ERR_SIGNING_TIME_NOT_FOUND_IN_SIGNED_DATA);
						return 0L;
					}
				} catch (java.security.cert.CertificateNotYetValidException cnyv) {
					   // Stores code 1509 as the signing-time status here and code 1421 below; the
					   // method still returns 0, because only verifySignerCert type 4 reads this
					   // status.
					   certValidationResults.setValidAtSigningTime(1509);
					   return 0L;

				} catch (java.security.cert.CertificateExpiredException cee) {
					   certValidationResults.setValidAtSigningTime(1421);
					   return 0L;
				}
				
		} catch (java.security.cert.CertificateException ce) {
			// Every checked failure is logged by its message and mapped to the same result code.
			logMessage(folderPath,ce.getMessage());
			return JErrorConstants.ERR_CERTIFICATE_VERIFICATION_EXCEPTION;

		}catch (java.security.InvalidKeyException ike) {
			logMessage(folderPath,ike.getMessage());
			return JErrorConstants.ERR_CERTIFICATE_VERIFICATION_EXCEPTION;

		}catch (java.security.NoSuchProviderException nspe) {
			logMessage(folderPath,nspe.getMessage());
			return JErrorConstants.ERR_CERTIFICATE_VERIFICATION_EXCEPTION;

		}catch (java.security.NoSuchAlgorithmException nsae) {
			logMessage(folderPath,nsae.getMessage());
			return JErrorConstants.ERR_CERTIFICATE_VERIFICATION_EXCEPTION;
		}catch (Exception e) {
            logMessage(folderPath,e.getMessage());
			return JErrorConstants.ERR_CERTIFICATE_VERIFICATION_EXCEPTION;
		}

	}

	      /**
	       * All native entry points are static synchronized, so calls from every instance are
	       * serialized on the class lock, which initializeLocked and logMessage also take.
	       */
	      private static synchronized native long IEVerifySignature(VerificationParams verificationParams, int signerIndex);
		  private static synchronized native long IEVerifySignerCertificate(VerificationParams verificationParams, int signerIndex,SignerCertValidationResults validationResults);
		  private static synchronized native long IEVerifyRawSignature(RawVerificationParams rawVerificationParams);
		  private static synchronized native long IEVerifyCounterSignature(CounterVerificationParams counterVerificationParams);
		  private static synchronized native long IEParseSignedData(DataItem dataItem, SignatureDetails sigDetails);
		  private static synchronized native long IEBase64toDER(DataItem dataItem, String outFilePath);
		  private static synchronized native String IEDERtoBase64(DataItem dataItem);
		  private static synchronized native long IEViewCertificate(String issuerDN, String serialNo, String certFilePath, String certFilePwd, String certificateString);       			  
		  private static synchronized native long IEGetSignedContent(DataItem dataItem, String outputFilePath, long outputMode, DataItem outputData);		  
}
