package com.tcs.jie.jsign;

import com.tcs.jie.common.AttrParams;
import com.tcs.jie.common.CertParams;
import com.tcs.jie.common.DataItem;
import com.tcs.jie.common.ErrorMessages;
import com.tcs.jie.common.JErrorConstants;
import com.tcs.jie.common.JSignConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * Signs, cosigns and countersigns data through the native signing modules.
 * @see CertDetails
 * @see CertParams
 * @see DataItem
 * @see SigParams
 */
public class JSign
{
    static boolean jniLoaded = false;

	private SigParams sigParams = new SigParams();
	private CertParams certParams = new CertParams();

	private DataItem signatureInputData = new DataItem();
	private DataItem signatureOutput = new DataItem();
	//describes the output signature for cosign method
	private DataItem signatureOutputCosign = new DataItem();
	private DataItem dataItemData = new DataItem();
	private CertDetails certDetails;
	private RawSigParams rawSigParams = new RawSigParams();
	private CounterSigParams counterSigParams = new CounterSigParams();
	
	private int errorCode = -1;
	private long certCount = 0;
	private ArrayList attributeArray = new ArrayList(10);
	private CertDetails[] certDetailsArray;
	private JFrame owner = null;

    //Signing param variables
    private long hashAlgId;
    private long sigAlgId;
    private long sigMode;
    private long sigFormat;
    private boolean validateCertBeforeSigning; //true/false
    private boolean isPinAlways;

    private long sigDest;
    private String outputFilePathSigParams; //output path
    private long revCheckMode;
    private long revCheckLevel;

    // Certificate variables
    private String issuerDN;
    private String serialNo;
    private String certFilePath;
    private String certFilePwd;
    private int certDestination;

    // Data item to sign
    private byte[] binData;
    private long dataLen;
    private int typeOfData;
    private String filePath;

    // Signature input for Cosigning/Counter Sign
    private byte[] binDataSig;
    private long dataLenSig;
    private int typeOfDataSig;
    private String filePathSig;

    // Signer certificates listed from the store
    Vector certsListVector = new Vector();

	/**
	 * Copies the two Windows libraries from the classpath to a fresh temp directory and loads them
	 * from there, because System.load needs a real file path. Any failure is printed and
	 * thrown on as an UnsatisfiedLinkError, as on other platforms, and jniLoaded stays false.
	 */
	private static void loadDLL(JSign jie) {		
		try {			
			// Loading TCSSigner_InterfaceV2.dll dynamically
			InputStream istr=jie.getClass().getClassLoader().getResourceAsStream("TCSSigner_InterfaceV2.dll");
	        ByteArrayOutputStream baostr = new ByteArrayOutputStream();	
	        // Starts at 1 so the loop body runs at least once. The loop reads 1000-byte chunks and
	        // stops once read returns -1 (end of stream) or 0.
	        int bytesRead=1;
	        do {	
	        	byte[] buffer = new byte[1000];
	    		bytesRead=istr.read(buffer);
	    		if(bytesRead!=-1) {
	    			baostr.write(buffer,0,bytesRead);	
	    		}	
	    	}while(bytesRead>0);
	        istr.close();
	    	byte[] signerdll=baostr.toByteArray();
	    	baostr.close();
	    	// Both files go into the same new directory, so they sit side by side.
	    	File libDir = Files.createTempDirectory("jsign").toFile();
	    	// The interface library is loaded before JSignJNI.dll. It is therefore already in the
	    	// process when the JNI library loads.
	    	try {
	        	String tempFile = new File(libDir, "TCSSigner_InterfaceV2.dll").getAbsolutePath();
	        	FileOutputStream fostr = new FileOutputStream(tempFile);
	        	fostr.write(signerdll);
	        	fostr.close();
	    		System.load(tempFile);
			} catch (Throwable e) {
				e.printStackTrace();
				throw e;
			}

	    	// loading JSignJNI.dll dynamically
	    	InputStream is=jie.getClass().getClassLoader().getResourceAsStream("JSignJNI.dll");
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();	
	        int jniBytesRead=1;
	        do {	
	        	byte[] buffer = new byte[1000];
	        	jniBytesRead=is.read(buffer);
	    		if(jniBytesRead!=-1) {
	    			baos.write(buffer,0,jniBytesRead);	
	    		}	
	    	}while(jniBytesRead>0);
	    	is.close();
	    	byte[] dll=baos.toByteArray();
	        baos.close();
	        try {
	            // The JNI library is written under a generated temp name with a ".txt" suffix.
	            // System.load takes the full path, so the name does not matter to it.
	            File file = File.createTempFile("temp",".txt", libDir);
	        	String fileName = file.toString();
	        	FileOutputStream fos = new FileOutputStream(fileName);
	        	fos.write(dll);
	        	fos.close();
	    		System.load(fileName);
	    		// Set only after both loads have succeeded. A later constructor call in the same
	    		// JVM then skips the whole check and load.
	    		jniLoaded = true;
	    	} catch (Throwable e) {
	    		e.printStackTrace();
	    		throw e;
	    	}
    	} catch (Throwable e) {
    		e.printStackTrace();
    		throw new UnsatisfiedLinkError(e.toString());
    	}
	}
	
	/**
	 * Public contructor of JSign class.
	 */
	public JSign()
	{
	    // Initialize the signing parameters
        certDetails = new CertDetails();
        // Defaults: sigMode 1 is attached (see setDetached), sigFormat 1, sigAlgId 1 (the only
        // value setSignatureAlgID accepts), and revCheckMode 2, which is offline (see
        // setRevocationCheckOnline).
        hashAlgId = JSignConstants.DIGEST_SHA1;
        sigAlgId = JSignConstants.SIGNATURE_ALG_RSA;
        sigMode = JSignConstants.SIGNATURE_MODE_ATTACHED;
        sigFormat = 1;
        validateCertBeforeSigning = false;
        isPinAlways = false;
        sigDest = JSignConstants.DESTINATION_BUFFER;
        outputFilePathSigParams = null;
        revCheckLevel = 1;
        revCheckMode = JSignConstants.REVOCATION_CHECK_OFFLINE;

        // Initialize certificate
        issuerDN = null;
        serialNo = null;
        certFilePath = null;
        certFilePwd = null;
        // -1 means no signing certificate is chosen yet. 1 is a pfx/p12 file and 2 is the
        // certificate store; each signing method rejects -1 with code 140.
        certDestination = -1;

        // Initialize data item
        binData = null;
        dataLen = 0;
        // -1 means no data is given yet. 2 is an in-memory byte buffer (updateData) and 1 is a
        // file path (updateDataFile).
        typeOfData = -1;
        filePath = null;

        // Initialize signature input for cosignatures and countersign
        binDataSig = null;
        dataLenSig = 0;
        typeOfDataSig= -1;
        filePathSig = null;

        // Licence check: the native modules are loaded only if one of the
        // local interfaces carries a listed address
    	boolean isValidIP = false;
    	// jniLoaded is static, so the address check and library load happen once per JVM, not once
    	// per instance.
    	if(!jniLoaded) {
        	String IP[] = {"127.0.0.1"};
            ArrayList IPList = new ArrayList();
            try
            {
                // Collects the textual form of every address on every interface. If enumeration
                // fails, the message is printed and the list stays partial or empty, which leaves
                // isValidIP false.
                Enumeration e = NetworkInterface.getNetworkInterfaces();
                for(;e.hasMoreElements();) {
                    NetworkInterface nic = (NetworkInterface)e.nextElement();
                    for(Enumeration e1=nic.getInetAddresses();e1.hasMoreElements();) {
                        InetAddress inet = (InetAddress)e1.nextElement();
                        IPList.add(inet.getHostAddress());
                    }
                }
            }
            catch(SocketException se) {
                System.out.println(se.getMessage());
            }
            catch(Exception ex)
            {System.out.println(ex.getMessage());}

            for(int i=0; i<IP.length; i++) {
                if(IPList.contains(IP[i])) {
                    isValidIP = true;
                    break;
                }
            }
    		
            if(isValidIP) {
            	String OS = System.getProperty("os.name").toLowerCase(); 
        		// os.name must start with "windows" (compared in lower case). Any other platform
        		// takes the System.loadLibrary branch.
        		if(OS.indexOf("windows") == 0) 	{
        			loadDLL(this);
        			return;
			    }
        		else {
        			// npsign is loaded before jsignjni, and both are resolved through
        			// java.library.path. An UnsatisfiedLinkError here propagates out of the
        			// constructor.
        			System.loadLibrary("npsign");			//loads native modules for JIE classes on non-Windows systems
        			System.loadLibrary("jsignjni");		//load native module for JSign class on non-Windows systems
    				jniLoaded = true;
        	    }
        	}
            else {
            	System.out.println("\nInvalid License : Please procure a valid license to use this component\n");
            	// The object is still constructed without native code loaded. Native calls on it
            	// will then fail.
            	return;
            }
        }
	}

	/** protected member functions of JSign class */
	protected CertParams getCertParams()
	{
		return certParams;
	}

	/**
	 * Returns the number of certificates in case listing or passing all certs.
	 * @return long
	 */
	public long getCertCount()
	{
		return certCount;
	}

	/**
	 * Sets the value for certificate count
	 * @param certCount long
	 */
	protected void setCertCount(long certCount)
	{
		this.certCount = certCount;
	}

	/**
	 * Sets the value for certificate object
	 * @param certParamsObj CertParams
	 */
	protected void setCertParams(CertParams certParamsObj)
	{
        // The fields are copied before certParams is replaced. The signing methods rebuild
        // certParams from these fields, so the fields are what actually takes effect.
        issuerDN = certParamsObj.getIssuerDN();
        serialNo = certParamsObj.getSerialNo();
        certFilePath = certParamsObj.getCertFilePath();
        certFilePwd = certParamsObj.getCertFilePwd();
        certDestination = certParamsObj.getCertDestination();

		certParams = certParamsObj;
	}

	/**
	 * Sets the certificate object
	 * @param certDetailsObj CertDetails
	 */
	protected void setCertDetails(CertDetails certDetailsObj)
	{
		this.certDetails = certDetailsObj;
	}

	/** Public methods of JSign class */

	//Converts a Base64 encoded string to a DER file
	public boolean Base64ToDER(String base64Str, String outFilePath)
	{
		//input check
		if(base64Str==null || base64Str.length()<=0){
			// errorCode follows one convention throughout: 0 after success, a code otherwise. Each
			// public call overwrites it, so read it right after the call.
			errorCode = JErrorConstants.ERR_INVALID_BASE64_STRING;
			return false;
		}
		if(outFilePath==null || outFilePath.length()<=0){
			errorCode = JErrorConstants.ERR_INVALID_OUTPUT_FILE;
			return false;
		}

		//proceed if valid values are entered
		DataItem dataItem=new DataItem();
		try{
			dataItem.setBinData(base64Str.getBytes());
			// Uses the character count rather than the byte count. The two match only when the
			// platform default charset encodes each character as one byte.
			dataItem.setDataLen(base64Str.length());
			// 2 marks the item as an in-memory buffer. The native side reads binData rather than
			// filePath.
			dataItem.setTypeOfData(JSignConstants.INPUT_TYPE_BUFFER);
			dataItem.setFilePath(null);
		}catch(Exception exception){
			errorCode = JErrorConstants.ERR_INVALID_BASE64_STRING;
			return false;
		}
		long ret=IEBase64toDER(dataItem, outFilePath);
		if(ret!=0){
			errorCode = (int)ret;
			return false;
		}else{
			errorCode = 0;
			return true;
		}
	}


	/**
	 * Cosigns the signature given by updateSignature or updateSignatureFile. The native module
	 * gets the data from updateData or updateDataFile and the chosen certificate, and the
	 * signature is returned as a String. Unlike sign, no attributes are passed.
	 */
	public String coSign() {
		 //setting signature input data in signature input parameters
        try
        {
            dataItemData.setBinData(binData);
            dataItemData.setDataLen(dataLen);
            dataItemData.setTypeOfData(typeOfData);
            dataItemData.setFilePath(filePath);

            sigParams.setDataItemData(dataItemData);
        }
        catch(Exception e)
        {
            errorCode = JErrorConstants.ERR_SIGNING_DATA_NOT_SET;
            return null;
        }

        //input validation
        if(certDestination == -1)//cert source not specified
        {
            errorCode = JErrorConstants.ERR_SIGNER_CERTIFICATE_NOT_SET;
            return null;
        }

        if(certDestination == 1)
        {
            if(certFilePath == null || certFilePath.length() == 0)
            {
                errorCode = JErrorConstants.ERR_INVALID_CERT_FILE;
                return null;
            }
        }
        else
        {
            // For the store source (any value other than 1 and -1), issuer DN and serial number
            // are both required. Here only null is rejected, not empty strings.
            if(issuerDN == null || serialNo == null)
            {
                errorCode = JErrorConstants.ERR_INVALID_CERT_SR_NO_OR_ISSUERDN;
                return null;
            }
        }

        //setting certificate parameters
        try
        {
            certParams.setIssuerDN(issuerDN);
            certParams.setSerialNo(serialNo);
            certParams.setCertFilePath(certFilePath);
            certParams.setCertFilePwd(certFilePwd);
            certParams.setCertDestination(certDestination);

            sigParams.setCert(certParams);
        }
        catch(Exception e)
        {
            errorCode = JErrorConstants.ERR_SIGNER_CERTIFICATE_NOT_SET;
            return null;
        }

        //signature input parameters
        if(typeOfDataSig == -1)//check for signature type not specified
        {
            errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
            return null;
        }

        // Only 2 takes the byte buffer. Any other type, including 1, requires filePathSig.
        if(typeOfDataSig == JSignConstants.INPUT_TYPE_BUFFER)
        {
            if(binDataSig == null)
            {
                errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
                return null;
            }
        }
        else
        {
            if(filePathSig == null)
            {
                errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
                return null;
            }
        }

        try
        {
            signatureInputData.setBinData(binDataSig);
            signatureInputData.setDataLen(dataLenSig);
            signatureInputData.setTypeOfData(typeOfDataSig);
            signatureInputData.setFilePath(filePathSig);
        }
        catch(Exception e)
        {
            errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
            return null;
        }

        // initializing the signing paramaters
        sigParams.setAskPinAlways(isPinAlways);
        sigParams.setHashAlgId(hashAlgId);
        sigParams.setRevCheckLevel(revCheckLevel);
        sigParams.setRevCheckMode(revCheckMode);
        sigParams.setValidateCertBeforeSigning(validateCertBeforeSigning);
        sigParams.setSigAlgId(sigAlgId);
        sigParams.setSigFormat(sigFormat);
        sigParams.setSigMode(sigMode);
        // 2 sends the signature to the output buffer instead of a file.
        sigParams.setSigDest(JSignConstants.DESTINATION_BUFFER);
		String signature=null;
		long retval=0;
		//call the native function
		retval=IECoSign(sigParams, signatureInputData, signatureOutputCosign);
		if(retval!=0)
        {
			errorCode = (int)retval;
    	    return null;
        }
		// Decodes the returned bytes with the platform default charset.
		signature=new String(signatureOutputCosign.getBinData());
				if(signature==null)
        {
					errorCode = JErrorConstants.ERR_SIGNING_MESSAGE;
   	        return null;
        }
				errorCode = 0;
			  	    
        return signature;
	}

    /**
     * Same as coSign, except the native module writes the signature to outFile (sigDest 1). The
     * return value only reports whether the native call returned 0.
     */
    public boolean coSignToFile(String outFile) {
    	//validating file name
        if(outFile == null || outFile.length() == 0)
        {
            errorCode = JErrorConstants.ERR_INVALID_OUTPUT_FILE;
            return false;
        }

        // setting signature input data in signature input parameters
        try
        {
            dataItemData.setBinData(binData);
            dataItemData.setDataLen(dataLen);
            dataItemData.setTypeOfData(typeOfData);
            dataItemData.setFilePath(filePath);

            sigParams.setDataItemData(dataItemData);
        }
        catch(Exception e)
        {        	
            errorCode = JErrorConstants.ERR_UNABLE_TO_SET_SIGNING_DATA;
            return false;
        }

        //input validation
        if(certDestination == -1)//cert source not specified
        {
            errorCode = JErrorConstants.ERR_SIGNER_CERTIFICATE_NOT_SET;
            return false;
        }
        else if(certDestination == 1)
        {
            if(certFilePath == null || certFilePath.length() == 0)
            {
                errorCode = JErrorConstants.ERR_INVALID_CERT_FILE;
                return false;
            }
        }
        else
        {
            // This variant also rejects empty issuer DN and serial number strings, not only null.
            if(issuerDN == null || issuerDN.length() == 0 || serialNo == null || serialNo.length() == 0)
            {
                errorCode = JErrorConstants.ERR_INVALID_CERT_SR_NO_OR_ISSUERDN;
                return false;
            }
        }

        //setting certificate parameters
        try
        {
            certParams.setIssuerDN(issuerDN);
            certParams.setSerialNo(serialNo);
            certParams.setCertFilePath(certFilePath);
            certParams.setCertFilePwd(certFilePwd);
            certParams.setCertDestination(certDestination);

            sigParams.setCert(certParams);
        }
        catch(Exception e)
        {
            errorCode = JErrorConstants.ERR_SIGNER_CERTIFICATE_NOT_SET;
            return false;
        }

        //signature input parameters
        if(typeOfDataSig == -1)//check for signature type not specified
        {
            errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
            return false;
        }

        if(typeOfDataSig == JSignConstants.INPUT_TYPE_BUFFER)
        {
            if(binDataSig == null)
            {
                errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
                return false;
            }
        }
        else
        {
            if(filePathSig == null)
            {
                errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
                return false;
            }
        }

        try
        {
            signatureInputData.setBinData(binDataSig);
            signatureInputData.setDataLen(dataLenSig);
            signatureInputData.setTypeOfData(typeOfDataSig);
            signatureInputData.setFilePath(filePathSig);
        }
        catch(Exception e)
        {
            errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
            return false;
        }

        // initializing the signing paramaters
        sigParams.setAskPinAlways(isPinAlways);
        sigParams.setHashAlgId(hashAlgId);
        sigParams.setRevCheckLevel(revCheckLevel);
        sigParams.setRevCheckMode(revCheckMode);
        sigParams.setValidateCertBeforeSigning(validateCertBeforeSigning);
        sigParams.setSigAlgId(sigAlgId);
        sigParams.setSigFormat(sigFormat);
        sigParams.setSigMode(sigMode);
        sigParams.setSigDest(JSignConstants.DESTINATION_FILE);
        sigParams.setOutputFilePath(outFile);
		
		long retval=0;
		//call the native function
		retval=IECoSign(sigParams, signatureInputData, signatureOutputCosign);	      
		if(retval!=0)
        {
			errorCode = (int)retval;
			
        }
		else
        errorCode = 0;		
		
		
	    return retval == 0;
    }

    //Converts DER File to Base64 string
	public String DERToBase64(String DERInputFile)
	{
		if(DERInputFile==null || DERInputFile.length()<=0){
			errorCode = JErrorConstants.ERR_INVALID_FILE_PATH;
			return null;
		}
		DataItem dataItem=new DataItem();
		try{
			dataItem.setBinData(null);
			dataItem.setDataLen(0);
			// 1 marks the item as a file. The native module reads the path, not binData.
			dataItem.setTypeOfData(JSignConstants.INPUT_TYPE_FILE);
			dataItem.setFilePath(DERInputFile);
		}catch(Exception exception){
			errorCode = JErrorConstants.ERR_INVALID_FILE_PATH;
			return null;
		}
		String ret=IEDERtoBase64(dataItem);
		// A null or empty result from the native call is reported as 1101. The native module's own
		// code is not available here.
		if(ret==null || ret.length()<=0){
			errorCode = JErrorConstants.ERR_DER_TO_BASE64_CONVERSION_FAILED;
			return null;
		}else{
			errorCode = 0;
			return ret;
		}
	}

/**------------------------------------------------------------------------------
     * Public function 		: getSignerCertDetailsFromFile
     * Description          : Retrieves the signer certificate details from the pfx or p12 file
     * @param string 		: cert_file	- path of the pfx or p12 file
     * @param string 		: cert_pwd	- password associated with the file
     * @param int    		: detail	- details of the signer certificate
     *                                    1 - SubjectDN
     *                                    2 - IssuerDN
     *                                    3 - Serial No
     *                                    4 - Expiry date
     * Returns              :
     * @return string		: value of the parameter specified in detail
    --------------------------------------------------------------------------------	*/
    /** functional methods of JSign class */
    public String getSignerCertDetailsFromFile(String cert_file, String cert_pwd, int detail)
    {
        if(cert_file == null || cert_file.length() == 0)
        {
            errorCode = JErrorConstants.ERR_INVALID_CERT_FILE;
            return null;
    	}

		long ret_val = 0;
		if(detail < 0 && detail > 4)
		{
			errorCode = JErrorConstants.ERR_INVALID_INPUT_CERT_PARAM;
			return null;
		}

		// Detail level 1 is always requested. The selected field is picked afterwards from the
		// filled-in certDetails.
		ret_val = IEGetCertificateDetailsFromFile(cert_file, cert_pwd,
                                                  1,
                                                  certDetails);
		if(ret_val != 0)
		{
			errorCode = (int)ret_val;
			return null;
		}
		// Detail codes: 1 subject DN, 2 issuer DN, 3 serial number, 4 expiry date. Any other value
		// gives code 145.
		switch(detail)
		{
			case JSignConstants.SUBJECT_DN:
				errorCode = 0;
				return certDetails.getSubjectDN();

			case JSignConstants.ISSUER_DN:
				errorCode = 0;
				return certDetails.getIssuerDN();

			case JSignConstants.EXPIRY_DATE:
				errorCode = 0;
				return certDetails.getExpiryDate();

			case JSignConstants.SERIAL_NUMBER:
				errorCode = 0;
				return certDetails.getSerialNo();

			default:
				errorCode = JErrorConstants.ERR_INVALID_INPUT_CERT_PARAM;
				return null;
		}
    }

    /**------------------------------------------------------------------------------
     * Public function 		: getSignerCertDetailsFromStore
     * Description          : Retrieves the signer certificate details from the certificate store on the system
     * @param index 		: index of the certificate selected
     * @param detail 		: details of the signer certificate to be retrieved
     * @return String 		: value of the parameter specified in detail
	---------------------------------------------------------------------------------	*/
    public String getSignerCertDetailsFromStore(int index, int detail)
    {
		// The bound comes from getSignerCertCountFromStore, which lists the store once. The store
		// is then listed again below, before the index is used on certsListVector.
		if((index >= 0) && (index < getSignerCertCountFromStore()))
		{
				int ret = listAllSignerCerts(this);
				if(ret !=0)
				{
					errorCode = ret;
					return null;
				}
                //added to enable work via any of the methods
                certsListVector.clear();
                for (int i=0; i<certCount; i++)
                {
                    certsListVector.add(certDetailsArray[i]);
                }
				if(certsListVector.size() == 0)
				{
					errorCode = JErrorConstants.ERR_NO_CERTIFICATES_IN_THE_STORE;
					return null;
				}
				CertDetails certDetailsStore = (CertDetails)certsListVector.get(index);
				switch(detail)
				{
					case JSignConstants.SUBJECT_DN:
							errorCode = 0;
							return certDetailsStore.getSubjectDN();
						case JSignConstants.ISSUER_DN:
							errorCode = 0;
							return certDetailsStore.getIssuerDN();
						case JSignConstants.SERIAL_NUMBER:
							errorCode = 0;
							return certDetailsStore.getSerialNo();
						case JSignConstants.EXPIRY_DATE:
							errorCode = 0;
							return certDetailsStore.getExpiryDate();
						default:
							errorCode = JErrorConstants.ERR_INVALID_INPUT_CERT_PARAM;
							return null;
					}
		}
		else
		{
			errorCode = JErrorConstants.ERR_INVALID_SIGNER_CERT_INDEX;
			return null;
		}
    }

    /**
     * Public function     : setSigningCertFromFile
     * This function is used to set signing certificate from pfx file
     * @param cert_file 	: path of the certificate file
     * @param cert_pwd 		: password associated with the certificate file
     * @return boolean 		: true if succcess else false
	*/
    public boolean setSigningCertFromFile(String cert_file, String cert_pwd)
    {
        long ret_val = 0;
        if(cert_file == null || cert_file.length() == 0)
        {
            errorCode = JErrorConstants.ERR_INVALID_CERT_FILE;
            return false;
        }
        // Checks that the file opens with the password before storing it. Nothing is stored if the
        // native call fails.
        ret_val = IEGetCertificateDetailsFromFile(cert_file, cert_pwd,
                                                  1,
                                                  certDetails);
        if(ret_val == 0)
        {
          issuerDN = null;
          serialNo = null;
          // Switching to a file source clears the store identifiers, so a stale issuer DN and
          // serial number cannot go along with the file.
          certFilePath = cert_file;
          certFilePwd = cert_pwd;
          certDestination = 1;

          errorCode = 0;
          return true;
        }
        else
        {
            errorCode = (int)ret_val;
            return false;
        }
    }

	/**
     * Public function 		: sign
     * This function is used to sign with the specified sign parameters and information for signing certificate
     * @return String 		: signature if success else null
	*/
	public String sign()
	{
//		input validation

		//type of data to sign
		if(typeOfData == -1)
		{
			errorCode = JErrorConstants.ERR_SIGNING_DATA_NOT_SET;
			return null;
		}

		// Data type 2 needs non-empty bytes. Any other set type needs a non-empty file path.
		if(typeOfData == JSignConstants.INPUT_TYPE_BUFFER)	{
			if(binData == null || dataLen == 0)	{
				errorCode = JErrorConstants.ERR_SIGNING_DATA_NOT_SET;
				return null;
			}
		}
		else {
			if(filePath == null || filePath.length() == 0)	{
				errorCode = JErrorConstants.ERR_SIGNING_DATA_NOT_SET;
				return null;
			}
		}

		//setting input data item in signature input parameters
		try {
			dataItemData.setBinData(binData);
			dataItemData.setDataLen(dataLen);
			dataItemData.setTypeOfData(typeOfData);
			dataItemData.setFilePath(filePath);

			sigParams.setDataItemData(dataItemData);
		}
		catch(Exception e) {
			errorCode = JErrorConstants.ERR_UNABLE_TO_SET_SIGNING_DATA;
			return null;
		}

		//cert source selection
		if(certDestination == -1) {
		    errorCode = JErrorConstants.ERR_SIGNER_CERTIFICATE_NOT_SET;
		    return null;
		}

		if(certDestination == 1) {
		    if(certFilePath == null || certFilePath.length() == 0) {
		        errorCode = JErrorConstants.ERR_INVALID_CERT_FILE;
		        return null;
		    }
		}
		else {
		    if(issuerDN == null || serialNo == null) {
		        errorCode = JErrorConstants.ERR_INVALID_CERT_SR_NO_OR_ISSUERDN;
		        return null;
		    }
		}

		//setting certificate parameters in signature input parameters
		try {
	        certParams.setIssuerDN(issuerDN);
	        certParams.setSerialNo(serialNo);
	        certParams.setCertFilePath(certFilePath);
	        certParams.setCertFilePwd(certFilePwd);
	        certParams.setCertDestination(certDestination);

	        sigParams.setCert(certParams);
		}
		catch(Exception e) {
			errorCode = JErrorConstants.ERR_UNABLE_TO_SET_SIGNING_CERTIFICATE;
			return null;
		}

		// initializing the signing paramaters
		sigParams.setAskPinAlways(isPinAlways);
		sigParams.setHashAlgId(hashAlgId);
		sigParams.setRevCheckLevel(revCheckLevel);
		sigParams.setRevCheckMode(revCheckMode);
		sigParams.setValidateCertBeforeSigning(validateCertBeforeSigning);
		sigParams.setSigAlgId(sigAlgId);
		sigParams.setSigFormat(sigFormat);
		sigParams.setSigMode(sigMode);
		// Every attribute added so far goes with the signature. The list is never cleared here, so
		// attributes pile up across sign calls on the same instance.
		sigParams.setAttribute(attributeArray);
		sigParams.setAttrCount(attributeArray.size());
		// 2 sends the signature to the output buffer. The file path is cleared so an earlier
		// signToFile target is not reused.
		sigParams.setSigDest(JSignConstants.DESTINATION_BUFFER); //output
		sigParams.setOutputFilePath(null);
		String signature=null;
		long retval=0;
		//call the native function
		retval=IESign(sigParams, signatureOutput);
		if(retval!=0) {
			errorCode = (int)retval;
		    return null;
		}
		if(signatureOutput!=null) {
			// Decodes the returned bytes with the platform default charset. An empty result is
			// treated as a failure (1808).
			signature=new String(signatureOutput.getBinData());
			if(signature == null || signature.length() == 0) {
				errorCode = JErrorConstants.ERR_SIGNING_MESSAGE;
		        return null;
		    }
		}
		else {
			errorCode = JErrorConstants.ERR_SIGNING_MESSAGE;
		    return null;
		}
		errorCode = 0;
		return signature;
	}

	/**
     * Public function 		: signToFile
     * This function is used to sign with the specified sign parameters and information for signing certificate
     * @param strOutFile 	: output file to which signature is dumped
     * @return boolean 		: true if succcess else false
	*/
	public boolean signToFile(String strOutFile)
	{
        //output file name
        if(strOutFile == null || strOutFile.length() == 0)
        {
            errorCode = JErrorConstants.ERR_INVALID_OUTPUT_FILE;
            return false;
        }

		//type of data to sign
		if(typeOfData == -1)
		{
			errorCode = JErrorConstants.ERR_SIGNING_DATA_NOT_SET;
			return false;
		}
		if(typeOfData == JSignConstants.INPUT_TYPE_BUFFER)
		{
			if(binData == null || dataLen == 0)
			{
				errorCode = JErrorConstants.ERR_SIGNING_DATA_NOT_SET;
				return false;
			}
		}
		else
		{
			if(filePath == null || filePath.length() == 0)
			{
				errorCode = JErrorConstants.ERR_SIGNING_DATA_NOT_SET;
				return false;
			}
		}

		//setting input data item in signature input parameters
 		try
 		{
 		    dataItemData.setBinData(binData);
 		    dataItemData.setDataLen(dataLen);
 		    dataItemData.setTypeOfData(typeOfData);
 		    dataItemData.setFilePath(filePath);

 		    sigParams.setDataItemData(dataItemData);
 		}
 		catch(Exception e)
 		{
 			errorCode = JErrorConstants.ERR_UNABLE_TO_SET_SIGNING_DATA;
 		    return false;
 		}

 		//cert source selection
 		if(certDestination == -1)
 		{
 		    errorCode = JErrorConstants.ERR_SIGNER_CERTIFICATE_NOT_SET;
 		    return false;
 		}
 		if(certDestination == 1)
 		{
 		    if(certFilePath == null || certFilePath.length() == 0)
 		    {
 		        errorCode = JErrorConstants.ERR_INVALID_CERT_FILE;
 		        return false;
 		    }
 		}
 		else
 		{
 		    if(issuerDN == null || serialNo == null)
 		    {
 		        errorCode = JErrorConstants.ERR_INVALID_CERT_SR_NO_OR_ISSUERDN;
 		        return false;
 		    }
 		}

 		//setting certificate parameters in signature input parameters
 		try
 		{
 		    certParams.setIssuerDN(issuerDN);
 		    certParams.setSerialNo(serialNo);
 		    certParams.setCertFilePath(certFilePath);
 		    certParams.setCertFilePwd(certFilePwd);
 		    certParams.setCertDestination(certDestination);

 		    sigParams.setCert(certParams);
 		}
 		catch(Exception e)
 		{
 			errorCode = JErrorConstants.ERR_UNABLE_TO_SET_SIGNING_CERTIFICATE;
 		    return false;
 		}

 		// initializing the signing paramaters
 		sigParams.setAskPinAlways(isPinAlways);
 		sigParams.setHashAlgId(hashAlgId);
 		sigParams.setRevCheckLevel(revCheckLevel);
 		sigParams.setRevCheckMode(revCheckMode);
 		sigParams.setValidateCertBeforeSigning(validateCertBeforeSigning);
 		sigParams.setSigAlgId(sigAlgId);
 		sigParams.setSigFormat(sigFormat);
 		sigParams.setSigMode(sigMode);
 		sigParams.setAttribute(attributeArray);
 		sigParams.setAttrCount(attributeArray.size());
 		// 1 tells the native module to write the signature to strOutFile instead of returning it.
 		sigParams.setSigDest(JSignConstants.DESTINATION_FILE); //output
 		sigParams.setOutputFilePath(strOutFile);
		long retval=0;
		//call the native function
			retval=IESign(sigParams,signatureOutput);
    	if(retval!=0)
        {
			errorCode = (int)retval;
        }
		else
	    	errorCode = 0;
 		return (retval==0);
	}

    /**
     * Public function 	: updateData
     * This function is used to input byte[] (non-File) data to sign
     * @param data 		: to set the signature input data
     * @return boolean 	: true if succcess else false
	*/
	public boolean updateData(byte[] data)
	{
		if(data == null || data.length==0)
		{
			errorCode = JErrorConstants.ERR_NULL_INPUT_PARAMS;
			return false;
		}
		// Replaces any file input chosen earlier. Only the last of updateData and updateDataFile
		// counts.
		binData = data;
		dataLen = data.length;
		// 2 marks the input as an in-memory buffer.
		typeOfData = JSignConstants.INPUT_TYPE_BUFFER;
		filePath = null;
		errorCode = 0;
		return true;
	}

    /**
     * This function is used to input file to sign
     * @param inFile path/name of the input file
     * @return boolean 	: true if succcess else false
	*/
	public boolean updateDataFile(String inFile)
	{
		if(inFile == null || inFile.length() == 0)
		{
			errorCode = JErrorConstants.ERR_INVALID_FILE_PATH;
			return false;
		}
		// Clears the buffer so that only the file path describes the input (type 1).
		binData = null;
		dataLen = 0;
		typeOfData = JSignConstants.INPUT_TYPE_FILE;
		filePath = inFile;
		errorCode = 0;
		return true;
	}

    /**
     * This function is to set signature mode to either detach or attach
     * @param isDetached 	: detached mode
     * @return boolean 		: true if succcess else false
	*/
	public boolean setDetached(boolean isDetached)
	{
		if(isDetached)
		{
			// 2 is detached and 1 is attached. The value is passed as-is in sigParams on the next
			// sign or cosign call.
			sigMode = JSignConstants.SIGNATURE_MODE_DETACHED;
			errorCode = 0;
			return true;
		}
		else
		{
			sigMode = JSignConstants.SIGNATURE_MODE_ATTACHED;
			errorCode = 0;
			return true;
		}
	}

    /**
     * This function is to set the signature to sign when cosigning operation is performed.
     * The signature should be in byte[] format.
     * @param data[] the signature to cosign
     * @return boolean 		: true if succcess else false
	*/
	public boolean updateSignature(byte[] data){
		if(data == null || data.length==0)	{
			errorCode = JErrorConstants.ERR_INVALID_INPUT_SIGNATURE;
			return false;
		}
		binDataSig = data;
		dataLenSig = data.length;
		// 2 marks the signature input as a buffer. This replaces any file given through
		// updateSignatureFile.
		typeOfDataSig = JSignConstants.INPUT_TYPE_BUFFER;
		filePathSig = null;
		errorCode = 0;
		return true;
	}

    /**
     * This function is to provide signature from a file to sign when cosigning operation is performed
     * @param sigFile path/name of the signature file to be cosigned.
     * @return boolean 		: true if succcess else false
	*/
	public boolean updateSignatureFile(String sigFile)
	{
		if(sigFile == null || sigFile.length() == 0)
		{
			errorCode = JErrorConstants.ERR_INVALID_FILE_PATH;
			return false;
		}
		binDataSig = null;
		dataLenSig = 0;
		// Clears the buffer so that only filePathSig describes the signature input.
		typeOfDataSig = JSignConstants.INPUT_TYPE_FILE;// file type of data
		filePathSig = sigFile;
		errorCode = 0;
		return true;
	}

    /**
     * This function is used to set the ask pin always option for signing certificate
     * @param pin 		: ask pin always option
     * @return boolean 	: true if succcess else false
	*/
	public boolean askPINAlways(int pin)
	{
		// Only 0 and 1 are accepted.
		if(pin < 0 || pin > 1)
		{
			errorCode = JErrorConstants.ERR_INVALID_ASK_PIN_ALWAYS_FLAG;
			return false;
		}
		if(pin == 1)
		{
			isPinAlways = true;
			// Success leaves 6001 (or 6002 below) in errorCode rather than 0. Callers must check
			// the boolean, not errorCode == 0.
			errorCode = JErrorConstants.SUCCESS_ASK_PIN_ALWAYS_TRUE;
			return true;
		}
		else
		{
			isPinAlways = false;
			errorCode = JErrorConstants.SUCCESS_ASK_PIN_ALWAYS_FALSE;
			return true;
		}
	}

    /**
     * This function is used to get the error message for the corresponding error code
     * @param none
     * @return String  the error message corresponding to the current error code
     * @see ErrorMessages
	*/
	public String getErrorMessage()
	{
		return ErrorMessages.getErrorMessage(errorCode);
	}

    /**
     * This function is used to get the error code
     * @param none
     * @return int  error code corresponding to an error
     * @see ErrorMessages
	*/
	public int getErrorCode()
	{
		return errorCode;
	}


    /**
     * This function is used to set the hash algorithm to be used
     * @param hashAlgId 	: hash algorithm id
     * @return boolean 		: true if success else false
     * @see ErrorMessages
     */
	public boolean setHashAlgorithm(int hashAlgId)
	{
		// Only ids 0 and 1 are accepted. The constructor default is 0.
		switch(hashAlgId)
		{
			case JSignConstants.DIGEST_SHA1:
				this.hashAlgId = JSignConstants.DIGEST_SHA1;
				errorCode = 0;
				return true;
			case JSignConstants.DIGEST_MD5:
				this.hashAlgId = JSignConstants.DIGEST_MD5;
				errorCode = 0;
				return true;
			default:
			    errorCode = JErrorConstants.ERR_INVALID_HASH_ALGOID;
				return false;
		}
	}

    /**
     * This function is used to set the signature format
     * @param signFormat 	: signature id
     * @return boolean 		: true if success else false
     * @see ErrorMessages
     */
	public boolean setSignatureFormat(int signFormat)
	{
		// Only formats 1 and 2 are accepted. The constructor default is 1.
		switch(signFormat)
		{
			case 1:
				this.sigFormat = 1;
				errorCode = 0;
				return true;
			case 2:
				this.sigFormat = 2;
				errorCode = 0;
				return true;

			default:
			    errorCode = JErrorConstants.ERR_INVALID_SIGN_FORMAT;
  		    	return false;
		}
	}

    /**
     * This function is used to set the signing certificate selected from the store
     * @param issuer_DN 	: IssuerDN of the certificate
     * @param serial_No 	: Serial No of the certificate
     * @return boolean 		: true if success else false
     * @see ErrorMessages
     */
	public boolean setSigningCertFromStore(String issuer_DN, String serial_No)
	{
        long ret_val = 0;

		if(issuer_DN == null || issuer_DN.length() == 0 || serial_No == null || serial_No.length() == 0)
		{
			errorCode = JErrorConstants.ERR_INVALID_CERT_SR_NO_OR_ISSUERDN;
			return false;
		}
        // Checks that the certificate can be found in the store before recording it. The stored
        // fields are left unchanged on failure.
        ret_val = IEGetCertificateDetailsFromStore(issuer_DN, serial_No,
                                                  1,
                                                  certDetails);
        if(ret_val != 0)
        {
            errorCode = (int)ret_val;
            return false;
        }
        else
        {
            issuerDN = issuer_DN;
            serialNo = serial_No;
            // Clears the file fields so that the store source (2) is the only one in effect.
            certFilePath = null;
            certFilePwd = null;
            certDestination = JSignConstants.CERTIFICATE_FROM_STORE;

	         errorCode = 0;
             return true;
        }
	}

    /**
     * This function is used to set the signature algorithm to be used
     * @param sigAlgID 		: signature algorithm Id
     * @return boolean 		: true if success else false
     * @see ErrorMessages
     */
	public boolean setSignatureAlgID(int sigAlgID)
	{
		// 1 is the only accepted signature algorithm id.
		switch(sigAlgID)
		{
			case JSignConstants.SIGNATURE_ALG_RSA:
				this.sigAlgId = JSignConstants.SIGNATURE_ALG_RSA;
				errorCode = 0;
				return true;
			default:
			    errorCode = JErrorConstants.ERR_INVALID_SIGN_ALGOID;
  		    	return false;
		}
	}

    /**
     * This function is used to display the certificate store signer list through the UI
     * to let the user select signing certificate
     *
     * @return boolean 		: true if success else false
     * @see SignerCertificateTable
     * @see ErrorMessages
     */
    public boolean selectSigningCertFromUI()
    {
        // Lists the store first. certsListVector is filled afresh from this listing, so entries
        // from an earlier listing are not reused.
        int ret_val = listAllSignerCerts(this);
        if(ret_val != 0)
        {
            errorCode = ret_val;
            return false;
        }
        certsListVector.clear();
        if(certsListVector.size() == 0)
        {
            for (int i=0; i<certCount; i++)
            {
                certsListVector.add(certDetailsArray[i]);
            }
        }
        // The table receives this instance. certParams is read again after the table is built, so
        // a certificate chosen through it is picked up here.
        certParams = new CertParams();
        SignerCertificateTable certificateTable = new SignerCertificateTable(owner, certsListVector, this);
        certParams = getCertParams();
        // Success needs both issuer DN and serial number. Otherwise code 140 is set and no
        // certificate is applied to sigParams.
        if(certParams.getIssuerDN() != null && certParams.getSerialNo().length() != 0)
        {
            if(certParams.getSerialNo() != null && certParams.getSerialNo().length() != 0)
            {
                sigParams.setCert(certParams);
                certificateTable.dispose();
                errorCode = 0;
                return true;
             }
        }
        errorCode = JErrorConstants.ERR_SIGNER_CERTIFICATE_NOT_SET;
        return false;
    }

    /**
     * Creates the array that receives the details of the listed certificates
     * @param count int
     * @see CertDetails
     * @return CertDetails[]
     */
    private CertDetails[] setCertDetailsArray(int count)
    {
        // Allocates one empty CertDetails per certificate. certCount is set to the same count, so
        // the listing loops over certDetailsArray stay in range.
        certDetailsArray = new CertDetails[count];
        for(int i=0; i<count; i++)
            certDetailsArray[i] = new CertDetails();
        setSignerCountFromStore(count);
        return certDetailsArray;
    }

    /**
     * Sets the number of certificates found in the store
     * @param count int
     */
    private void setSignerCountFromStore(int count)
    {
        certCount = count;
    }

    /**
     * This function is used to view the signer certificate  detailed info selecting
     * the file specified
     * @param cert_file :
     * @param cert_pwd :
     * @return boolean
     */
	 public boolean viewSignerCertFromFile(String cert_file, String cert_pwd)
	 {
	 	 if(cert_file == null || cert_file.length() <= 0)
	 	 {
	 	 	 errorCode = JErrorConstants.ERR_INVALID_CERT_FILE;
	 	 	 return false;
	 	 }
	 	 // The file path and password identify the certificate. The store identifiers are passed
	 	 // as null.
	 	 long ret = IEViewSignerCert(null, null, cert_file, cert_pwd, null);
	 	 if(ret != 0)
	 	 {
	 	 	 errorCode = (int)ret;
	 	 	 return false;
	 	 }
	 	 else
	 	 {
	 	 	 errorCode = 0;
	 	 	 return true;
	 	 }
	 }

     /**
      * This function is used to view the signer certificate detailed info selecting
      * the IssuerDN, Serial No specified
	  * @param issuer_DN :
	  * @param serial_No :
      * @return boolean
      */
	 public boolean viewSignerCertFromStore(String issuer_DN, String serial_No)
	 {
		 if(issuer_DN == null || issuer_DN.length() <= 0 || serial_No == null || serial_No.length() <= 0)
		 {
			 errorCode = JErrorConstants.ERR_INVALID_CERT_SR_NO_OR_ISSUERDN;
			 return false;
		 }
	     // The store identifiers are used and the file arguments are null.
	     long ret = IEViewSignerCert(issuer_DN, serial_No, null, null, null);
	     if(ret != 0)
	     {
	  	     errorCode = (int)ret;
	  	 	 return false;
	     }
	     else
	     {
	 		 errorCode = 0;
	  	 	 return true;
	     }
	 }

    /**------------------------------------------------------------------------------
     * Public function 		: getSignerCertCountFromStore
     * Description          : Retrieves the signer certificate count from the certificate store on the system
     * @param none
     * @return int 		: Count of the signer certificate
     * When getSignerCountFromStore is called it stores the count in certCount.
	---------------------------------------------------------------------------------	*/
	synchronized public int getSignerCertCountFromStore()
	{
		// Every count request lists the whole store again. certCount is then read from whatever
		// the listing filled in.
		int ret = listAllSignerCerts(this);
		if(ret != 0)
		{
			errorCode = ret;
			return -1;
		}
		int cert_count = (int)getCertCount();
		// An empty store is reported as code 148 with -1 as the result, the same value used for a
		// listing failure.
		if(cert_count == 0)
		{
			errorCode = JErrorConstants.ERR_NO_CERTIFICATES_IN_THE_STORE;
			return -1;
		}
	 	else
		{
			errorCode = 0;
			return cert_count;
	    }
    }

    /**
      * Invokes the native method that lists all signer certificates of the store
      * @param jsign
      * @see getSignerCertCountFromStore
      * @return int
     */
	synchronized private static int listAllSignerCerts(JSign jsign)
	{
		// Static synchronized, so listings from all instances run one at a time under the class
		// lock. IEListAllSignerCertsFromStore itself is not synchronized.
		return jsign.IEListAllSignerCertsFromStore();
	}

    /**------------------------------------------------------------------------------
     * Public function 		: getSelectedSignerCertDetails
     * Description          : Retrieves the signer certificate details selected from the U I
     * @param detail : details of the signer certificate to be retrieved
     * @return String 		: value of the parameter specified in detail
     * function will only work after selectSigningCertFromUI has been called
	---------------------------------------------------------------------------------	*/
    public String getSelectedSignerCertDetails(int detail)
    {
        String certParamValue = null;
        // 5 passes this range check but reaches the default case, which gives code 145.
        if(detail < 1 || detail > 5)
        {
            errorCode = JErrorConstants.ERR_INVALID_INPUT_CERT_PARAM;
            return null;
        }
        // All four fields must be filled in. A CertDetails that no lookup has filled in gives code
        // 140.
        if(certDetails.getIssuerDN() == null || certDetails.getSerialNo() == null
           || certDetails.getSubjectDN() == null || certDetails.getExpiryDate() == null)
        {
            errorCode = JErrorConstants.ERR_SIGNER_CERTIFICATE_NOT_SET;
            return null;
        }

        switch(detail)
        {
        case JSignConstants.SUBJECT_DN:
                certParamValue = certDetails.getSubjectDN();
                errorCode = 0;
                break;
        case JSignConstants.ISSUER_DN:
                certParamValue = certDetails.getIssuerDN();
                errorCode = 0;
                break;
        case JSignConstants.SERIAL_NUMBER:
                certParamValue = certDetails.getSerialNo();
                errorCode = 0;
                break;
        case JSignConstants.EXPIRY_DATE:
                certParamValue = certDetails.getExpiryDate();
                errorCode = 0;
                break;
        default:
                errorCode = JErrorConstants.ERR_INVALID_INPUT_CERT_PARAM;
                certParamValue = null;
                break;
		}
        return certParamValue;
	}

    /**
     * This function is used to set the comments attribute
     * @param comments 	: the comments string
     * @return 		: true if success else false
     * @see ErrorMessages
     */
    public boolean setComments(String comments)
    {
    	if(comments == null || comments.length() == 0)
    	{
    		errorCode = JErrorConstants.ERR_NULL_INPUT_PARAMS;
    		return false;
    	}
		AttrParams attr = new AttrParams();
		attr.setStrData(comments);
		attr.setAttributeID(JSignConstants.OID_SIGNER_COMMENTS);
		attr.setAuthenticated(true);
		attr.setDataType(JSignConstants.DATATYPE_STRING);
		// The length is in characters, not encoded bytes.
		attr.setDataLen(comments.length());
		//adding the attribute in ArrayList
		attributeArray.add(attr);

		errorCode = 0;
		return true;
    }

    /**
     * This function is used to set the document name attribute
     * @param documentName 	: the document name string
     * @return boolean 		: true if success else false
     * @see ErrorMessages
     */
    public boolean setDocumentName(String documentName)
    {
    	if(documentName == null || documentName.length() == 0)
    	{
    		errorCode = JErrorConstants.ERR_NULL_INPUT_PARAMS;
    		return false;
    	}
		AttrParams attr = new AttrParams();
		attr.setStrData(documentName);
		attr.setAttributeID(JSignConstants.OID_DOCUMENT_NAME);
		attr.setAuthenticated(true);
		attr.setDataType(JSignConstants.DATATYPE_STRING);
		attr.setDataLen(documentName.length());
		//adding the attribute in ArrayList
		attributeArray.add(attr);
		errorCode = 0;
		return true;
	}

    /**
     * This function is used to set the signing time attribute
     * @param signTime Date : the time of the signature
     * @return boolean 		: true if success else false
     * @see ErrorMessages
     */
    public boolean setSigningTime(Date signTime)
    {
    	//checking nullity
    	if(signTime == null)
    	{
    		errorCode = JErrorConstants.ERR_INVALID_INPUT_SIGNING_TIME;
    		return false;
    	}

    	// Milliseconds are truncated to whole seconds since the epoch. For example, 1700000000123
    	// ms becomes "1700000000".
    	String time = String.valueOf(signTime.getTime()/1000);
		AttrParams attr = new AttrParams();
		attr.setStrData(time);
		attr.setAttributeID(JSignConstants.OID_SIGNING_TIME);
		attr.setAuthenticated(true);
		// Data type 3, like setTimeStamp, as opposed to 1 for the plain text attributes.
		attr.setDataType(JSignConstants.DATATYPE_DATE);
		attr.setDataLen(time.length());

		//adding the attribute in AttrParamArray
		attributeArray.add(attr);
		errorCode = 0;
		return true;
    }

    /**
     * This function is used to set the time stamp attribute
     * @param strTSResponse 	: the Time stamp response string
     * @return boolean 		: true if success else false
     * @see ErrorMessages
     */
    public boolean setTimeStamp(String strTSResponse)
    {
    	//checking nullity
		if(strTSResponse == null || strTSResponse.length() == 0)
    	{
    		errorCode = JErrorConstants.ERR_NULL_INPUT_PARAMS;
    		return false;
    	}

    	//setting
		AttrParams attr = new AttrParams();
		attr.setStrData(strTSResponse);
		attr.setAttributeID(JSignConstants.OID_TIMESTAMP_RESPONSE);
		// The only attribute here that is marked unauthenticated.
		attr.setAuthenticated(false);
		attr.setDataType(JSignConstants.DATATYPE_DATE);
		attr.setDataLen(strTSResponse.length());

		//adding it to AttrParamArray
		attributeArray.add(attr);
		errorCode = 0;
		return true;
    }

    /**
     * This function is used to validate cert before signing
     * 
     * @param validate boolean
     */
    public void validateCertBeforeSigning(boolean validate)
    {    	
    	if(validate)
    	{
    		this.validateCertBeforeSigning = true;
    		errorCode = 0;
    	}
    	else
    	{
    		this.validateCertBeforeSigning = false;
    		errorCode = 0;
    	}
    }

    /**
     * This function is used to specify the level of the certificate while validating the certificate
     * @param checkLevel 	: revocation check level (0 to 3)
     * @return boolean 		: true if success else false
     * @see ErrorMessages
     */
    public boolean setRevocationCheck(long checkLevel)
    {
    	// Only levels 0 to 3 are accepted. The constructor default is 1.
    	if(checkLevel < 0 || checkLevel > 3)
    	{
    		errorCode = JErrorConstants.ERR_INVALID_REVOCATION_LEVEL;
    		return false;
    	}

    	//setting option
    	revCheckLevel = checkLevel;
    	errorCode = 0;
    	return true;
    }

    /**
     * This function is used to set the option for checking validity of the certificate
     * @param isOnline 	: Online mode if true else Offline mode
     * @return boolean 		: true if success else false
     * @see ErrorMessages
     */
    public boolean setRevocationCheckOnline(boolean isOnline)
    {
    	if(isOnline) //online
    	{
    		// 1 is online and 2 is offline, which is the constructor default.
    		revCheckMode = JSignConstants.REVOCATION_CHECK_ONLINE;
    	}
    	else //offline
    	{
			revCheckMode = JSignConstants.REVOCATION_CHECK_OFFLINE;
		}
    	errorCode = 0;
    	return true;
    }

    /**
     * This function creates a raw signature of the data
     * @param none
     * @return String 		: signature of the data
     * @see ErrorMessages
     * @see RawSigParams
     */
    public String rawSign()
	{
//		input validation

		//type of data to sign
		if(typeOfData == -1)
		{
			errorCode = JErrorConstants.ERR_SIGNING_DATA_NOT_SET;
			return null;
		}

		if(typeOfData == JSignConstants.INPUT_TYPE_BUFFER)
		{
			if(binData == null || dataLen == 0)
			{
				errorCode = JErrorConstants.ERR_SIGNING_DATA_NOT_SET;
				return null;
			}
		}
		else
		{
			if(filePath == null || filePath.length() == 0)
			{
				errorCode = JErrorConstants.ERR_SIGNING_DATA_NOT_SET;
				return null;
			}
		}

		//setting input data item in signature input parameters
		try
		{
		    dataItemData.setBinData(binData);
		    dataItemData.setDataLen(dataLen);
		    dataItemData.setTypeOfData(typeOfData);
		    dataItemData.setFilePath(filePath);
		    // Raw signing uses rawSigParams. No signature algorithm, mode or attributes are
		    // passed; only the hash, revocation and format settings are.
		    rawSigParams.setDataItem(dataItemData);
		}
		catch(Exception e)
		{
			errorCode = JErrorConstants.ERR_UNABLE_TO_SET_SIGNING_DATA;
		    return null;
		}

		//cert source selection
		if(certDestination == -1)
		{
		    errorCode = JErrorConstants.ERR_SIGNER_CERTIFICATE_NOT_SET;
		    return null;
		}
		if(certDestination == 1)
		{
		    if(certFilePath == null || certFilePath.length() == 0)
		    {
		        errorCode = JErrorConstants.ERR_INVALID_CERT_FILE;
		        return null;
		    }
		}
		else
		{
		    if(issuerDN == null || serialNo == null)
		    {
		        errorCode = JErrorConstants.ERR_INVALID_CERT_SR_NO_OR_ISSUERDN;
		        return null;
		    }
		}

		//setting certificate parameters in signature input parameters
		try
		{
		    certParams.setIssuerDN(issuerDN);
		    certParams.setSerialNo(serialNo);
		    certParams.setCertFilePath(certFilePath);
		    certParams.setCertFilePwd(certFilePwd);
		    certParams.setCertDestination(certDestination);

		    rawSigParams.setCert(certParams);
		}
		catch(Exception e)
		{
			errorCode = JErrorConstants.ERR_UNABLE_TO_SET_SIGNING_CERTIFICATE;
		    return null;
		}

		// initializing the signing paramaters
		rawSigParams.setAskPinAlways(isPinAlways);
		rawSigParams.setHashAlgId(hashAlgId);
		rawSigParams.setRevCheckLevel(revCheckLevel);
		rawSigParams.setRevCheckMode(revCheckMode);
		rawSigParams.setValidateCertBeforeSigning(validateCertBeforeSigning);
		rawSigParams.setSigFormat(sigFormat);
		// 2 sends the signature to the output buffer.
		rawSigParams.setSigDest(JSignConstants.DESTINATION_BUFFER); //output
		rawSigParams.setOutputFilePath(null);

		String signature=null;
		long retval=0;
		//call the native function
		retval=IERawSign(rawSigParams, signatureOutput);
		if(retval!=0)
        {
			errorCode = (int)retval;
    	    return null;
        }
		if(signatureOutput!=null)
        {
			signature=new String(signatureOutput.getBinData());
			if(signature == null || signature.length() == 0)
            {
				errorCode = JErrorConstants.ERR_SIGNING_MESSAGE;
   	            return null;
            }
		}
		else
        {
			errorCode = JErrorConstants.ERR_SIGNING_MESSAGE;
		    return null;
        }
		errorCode = 0;
		return signature;
	}

    /**
     * This function creates a raw signature of the data and writes it to a file
     * @param strOutFile 	: output file to which signature is dumped
     * @return boolean 		: true if success else false
     * @see ErrorMessages
     * @see RawSigParams
     */
    public boolean rawSignToFile(String strOutFile)
	{
	    //output file name
	    if(strOutFile == null || strOutFile.length() == 0)
	    {
	        errorCode = JErrorConstants.ERR_INVALID_OUTPUT_FILE;
	        return false;
	    }

//	  		input validation

		//type of data to sign
		if(typeOfData == -1)
		{
			errorCode = JErrorConstants.ERR_SIGNING_DATA_NOT_SET;
			return false;
		}
		if(typeOfData == JSignConstants.INPUT_TYPE_BUFFER)
		{
			if(binData == null || dataLen == 0)
			{
				errorCode = JErrorConstants.ERR_SIGNING_DATA_NOT_SET;
				return false;
			}
		}
		else
		{
			if(filePath == null || filePath.length() == 0)
			{
				errorCode = JErrorConstants.ERR_SIGNING_DATA_NOT_SET;
				return false;
			}
		}

		//setting input data item in signature input parameters
 		try
 		{
 		    dataItemData.setBinData(binData);
 		    dataItemData.setDataLen(dataLen);
 		    dataItemData.setTypeOfData(typeOfData);
 		    dataItemData.setFilePath(filePath);
 		    rawSigParams.setDataItem(dataItemData);
 		}
 		catch(Exception e)
 		{
 			errorCode = JErrorConstants.ERR_UNABLE_TO_SET_SIGNING_DATA;
 		    return false;
 		}

 		//cert source selection
 		if(certDestination == -1)
 		{
 		    errorCode = JErrorConstants.ERR_SIGNER_CERTIFICATE_NOT_SET;
 		    return false;
 		}
 		if(certDestination == 1)
 		{
 		    if(certFilePath == null || certFilePath.length() == 0)
 		    {
 		        errorCode = JErrorConstants.ERR_INVALID_CERT_FILE;
 		        return false;
 		    }
 		}
 		else
 		{
 		    if(issuerDN == null || serialNo == null)
 		    {
 		        errorCode = JErrorConstants.ERR_INVALID_CERT_SR_NO_OR_ISSUERDN;
 		        return false;
 		    }
 		}

 		//setting certificate parameters in signature input parameters
 		try
 		{
 		    certParams.setIssuerDN(issuerDN);
 		    certParams.setSerialNo(serialNo);
 		    certParams.setCertFilePath(certFilePath);
 		    certParams.setCertFilePwd(certFilePwd);
 		    certParams.setCertDestination(certDestination);

 		    rawSigParams.setCert(certParams);
 		}
 		catch(Exception e)
 		{
 			errorCode = JErrorConstants.ERR_UNABLE_TO_SET_SIGNING_CERTIFICATE;
 		    return false;
 		}

 		// initializing the signing paramaters
 		rawSigParams.setAskPinAlways(isPinAlways);
 		rawSigParams.setHashAlgId(hashAlgId);
 		rawSigParams.setRevCheckLevel(revCheckLevel);
 		rawSigParams.setRevCheckMode(revCheckMode);
 		rawSigParams.setValidateCertBeforeSigning(validateCertBeforeSigning);
 		rawSigParams.setSigFormat(sigFormat);
 		// 1 writes the signature to strOutFile.
 		rawSigParams.setSigDest(JSignConstants.DESTINATION_FILE); //output
 		rawSigParams.setOutputFilePath(strOutFile);
		long retval=0;
		//call the native function
		retval=IERawSign(rawSigParams,signatureOutput);
    	if(retval!=0)
        {
			errorCode = (int)retval;
        	return false;
        }
	    else
	    errorCode = 0;
 		return (retval==0);
	}

    /**
     * This function countersigns the signer at the given index of the supplied signature
     * @param signerIndex int
     * @return String 		: the countersigned signature
     *@see ErrorMessages
     */
	public String counterSign(int signerIndex){

//	  		input validation

			//type of data to sign
			if(typeOfData == -1){
				errorCode = JErrorConstants.ERR_SIGNING_DATA_NOT_SET;
				return null;
			}

			if(typeOfData == JSignConstants.INPUT_TYPE_BUFFER){
				if(binData == null || dataLen == 0){
					errorCode = JErrorConstants.ERR_SIGNING_DATA_NOT_SET;
					return null;
				}
			}
			else{
				if(filePath == null || filePath.length() == 0){
					errorCode = JErrorConstants.ERR_SIGNING_DATA_NOT_SET;
					return null;
				}
			}

			//setting input data item in signature input parameters
			try{
			    dataItemData.setBinData(binData);
			    dataItemData.setDataLen(dataLen);
			    dataItemData.setTypeOfData(typeOfData);
			    dataItemData.setFilePath(filePath);
			    // Countersigning uses the data set by updateData or updateDataFile. The signer to
			    // countersign is chosen by signerIndex inside the signature input.
			    counterSigParams.setDataItem(dataItemData);
			}catch(Exception e){
				errorCode = JErrorConstants.ERR_SIGNING_DATA_NOT_SET;
			    return null;
			}

			//cert source selection
			if(certDestination == -1){
			    errorCode = JErrorConstants.ERR_SIGNER_CERTIFICATE_NOT_SET;
			    return null;
			}
			if(certDestination == 1){
			    if(certFilePath == null || certFilePath.length() == 0){
			        errorCode = JErrorConstants.ERR_INVALID_CERT_FILE;
			        return null;
			    }
			}
			else{
			    if(issuerDN == null || serialNo == null){
			        errorCode = JErrorConstants.ERR_INVALID_CERT_SR_NO_OR_ISSUERDN;
			        return null;
			    }
			}

			//setting certificate parameters in signature input parameters
			try{
			    certParams.setIssuerDN(issuerDN);
			    certParams.setSerialNo(serialNo);
			    certParams.setCertFilePath(certFilePath);
			    certParams.setCertFilePwd(certFilePwd);
			    certParams.setCertDestination(certDestination);

			    counterSigParams.setCert(certParams);
			}
			catch(Exception e){
				errorCode = JErrorConstants.ERR_UNABLE_TO_SET_SIGNING_CERTIFICATE;
			    return null;
			}
					
			//signature input parameters
			if(typeOfDataSig == -1)//check for signature type not specified
	        {
	            errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
	            return null;
	        }
	
	        if(typeOfDataSig == JSignConstants.INPUT_TYPE_BUFFER)
	        {
	            if(binDataSig == null)
	            {
	                errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
	                return null;
	            }
	        }
	        else
	        {
	            if(filePathSig == null)
	            {
	                errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
	                return null;
	            }
	        }
	
	        try
	        {
	            signatureInputData.setBinData(binDataSig);
	            signatureInputData.setDataLen(dataLenSig);
	            signatureInputData.setTypeOfData(typeOfDataSig);
	            signatureInputData.setFilePath(filePathSig);
	        }
	        catch(Exception e)
	        {
	            errorCode = JErrorConstants.ERR_UNABLE_TO_SET_SIGNING_DATA;
	            return null;
	        }
			// initializing the signing paramaters
			counterSigParams.setAskPinAlways(isPinAlways);
			counterSigParams.setHashAlgId(hashAlgId);
			counterSigParams.setRevCheckLevel(revCheckLevel);
			counterSigParams.setRevCheckMode(revCheckMode);
			counterSigParams.setValidateCertBeforeSigning(validateCertBeforeSigning);
			counterSigParams.setSigFormat(sigFormat);
			// 2 sends the result to the output buffer. No attributes are passed for
			// countersignatures.
			counterSigParams.setSigDest(JSignConstants.DESTINATION_BUFFER); //output
			counterSigParams.setOutputFilePath(null);
	
			String signature=null;
			long retval=0;
			//call the native function
			retval=IECounterSign(counterSigParams,
					signatureInputData, signerIndex, signatureOutput);
			if(retval!=0){
				errorCode = (int)retval;
	            return null;
			}
			if(signatureOutput!=null){
				signature=new String(signatureOutput.getBinData());
		        if(signature == null){
		            errorCode = JErrorConstants.ERR_SIGNING_MESSAGE;
		            return null;
		        }
			}else{
		        errorCode = JErrorConstants.ERR_SIGNING_MESSAGE;
		        return null;
			}
			errorCode = 0;
			return signature;
		}

	public boolean counterSignToFile(String strOutFile, int signerIndex){

	    //output file name
	    if(strOutFile == null || strOutFile.length() == 0)
	    {
	        errorCode = JErrorConstants.ERR_INVALID_OUTPUT_FILE;
	        return false;
	    }

//	  		input validation

		//type of data to sign
		if(typeOfData == -1)
		{
			errorCode = JErrorConstants.ERR_SIGNING_DATA_NOT_SET;
			return false;
		}
		if(typeOfData == JSignConstants.INPUT_TYPE_BUFFER)
		{
			if(binData == null || dataLen == 0)
			{
				errorCode = JErrorConstants.ERR_SIGNING_DATA_NOT_SET;
				return false;
			}
		}
		else
		{
			if(filePath == null || filePath.length() == 0)
			{
				errorCode = JErrorConstants.ERR_SIGNING_DATA_NOT_SET;
				return false;
			}
		}

		//setting input data item in signature input parameters
 		try
 		{
 		    dataItemData.setBinData(binData);
 		    dataItemData.setDataLen(dataLen);
 		    dataItemData.setTypeOfData(typeOfData);
 		    dataItemData.setFilePath(filePath);
 		    counterSigParams.setDataItem(dataItemData);
 		}
 		catch(Exception e)
 		{
 			errorCode = JErrorConstants.ERR_UNABLE_TO_SET_SIGNING_DATA;
 		    return false;
 		}

 		//cert source selection
 		if(certDestination == -1)
 		{
 		    errorCode = JErrorConstants.ERR_SIGNER_CERTIFICATE_NOT_SET;
 		    return false;
 		}
 		if(certDestination == 1)
 		{
 		    if(certFilePath == null || certFilePath.length() == 0)
 		    {
 		        errorCode = JErrorConstants.ERR_INVALID_CERT_FILE;
 		        return false;
 		    }
 		}
 		else
 		{
 		    if(issuerDN == null || serialNo == null)
 		    {
 		        errorCode = JErrorConstants.ERR_INVALID_CERT_SR_NO_OR_ISSUERDN;
 		        return false;
 		    }
 		}

 		//setting certificate parameters in signature input parameters
 		try
 		{
 		    certParams.setIssuerDN(issuerDN);
 		    certParams.setSerialNo(serialNo);
 		    certParams.setCertFilePath(certFilePath);
 		    certParams.setCertFilePwd(certFilePwd);
 		    certParams.setCertDestination(certDestination);

 		    counterSigParams.setCert(certParams);
 		}
 		catch(Exception e)
 		{
 			errorCode = JErrorConstants.ERR_UNABLE_TO_SET_SIGNING_CERTIFICATE;
 		    return false;
 		}
			
		// There is no separate -1 check here. An unset type falls into the file branch, and since
		// filePathSig is null it gives code 1001.
		if(typeOfDataSig == JSignConstants.INPUT_TYPE_BUFFER)
        {
            if(binDataSig == null)
            {
                errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
                return false;
            }
        }
        else
        {
            if(filePathSig == null)
            {
                errorCode = JErrorConstants.ERR_SIGNED_INPUT_NOT_SUPPLIED;
                return false;
            }
        }

        try
        {
            signatureInputData.setBinData(binDataSig);
            signatureInputData.setDataLen(dataLenSig);
            signatureInputData.setTypeOfData(typeOfDataSig);
            signatureInputData.setFilePath(filePathSig);
        }
        catch(Exception e)
        {
            errorCode = JErrorConstants.ERR_UNABLE_TO_SET_SIGNING_DATA;
            return false;
        }
 		// initializing the signing paramaters
 		counterSigParams.setAskPinAlways(isPinAlways);
 		counterSigParams.setHashAlgId(hashAlgId);
 		counterSigParams.setRevCheckLevel(revCheckLevel);
 		counterSigParams.setRevCheckMode(revCheckMode);
 		counterSigParams.setValidateCertBeforeSigning(validateCertBeforeSigning);
 		counterSigParams.setSigFormat(sigFormat);
 		// 1 writes the countersigned result to strOutFile.
 		counterSigParams.setSigDest(JSignConstants.DESTINATION_FILE); //output
 		counterSigParams.setOutputFilePath(strOutFile);
		long retval=0;
		//call the native function
		retval=IECounterSign(counterSigParams,
				signatureInputData, signerIndex, signatureOutput);
		if(retval!=0){
			errorCode = (int)retval;
			return false;
		}
		errorCode = 0;
		return true;
	}

	/**
	 * Static synchronized natives lock on the class, so signing, lookup and conversion calls from
	 * every instance run one at a time.
	 */
	private static synchronized native long IESign(
			SigParams sigParams, DataItem signatureOutput);
	private static synchronized native long IECoSign(
			SigParams sigParams, DataItem signatureInput, DataItem signatureOutput);
	private native static synchronized long IERawSign(
			RawSigParams rawSigParams, DataItem signatureOutput);
	private static synchronized native long IECounterSign(
			CounterSigParams counterSigParams,
			DataItem signatureInput,int signerIndex,
			DataItem signatureOutput);

	private static synchronized native long IEViewSignerCert(
			String issuerDN, String serialNo,
			String certFile, String passWd, String reserved);
	/**
	 * Instance method, because the native side fills in this object's certificate list and count.
	 */
	private native int IEListAllSignerCertsFromStore();
	private static synchronized native long IEGetCertificateDetailsFromFile(
			String certFile, String certPwd, long detailLevel,
			CertDetails certDetails);
	private static synchronized native long IEGetCertificateDetailsFromStore(
			String issuerDN, String serialNo, long detailLevel,
			CertDetails certDetails);
	private static synchronized native long IEBase64toDER(
			DataItem dataItem, String outFilePath);
	private static synchronized native String IEDERtoBase64(DataItem dataItem);

}
