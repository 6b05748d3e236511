/*
 * Carries the settings for a raw signature with the same fields and accessors as CounterSigParams.
 * Its constructor fills in defaults, so a caller only needs to set the values it wants to change.
 * Accessors read and replace the fields directly without validation or copying.
 */
package com.tcs.jie.jsign;

import com.tcs.jie.common.CertParams;
import com.tcs.jie.common.DataItem;

public class RawSigParams 
{		
	/**
	 * Creates fresh DataItem and CertParams objects so the getters return non-null values until a
	 * caller replaces them; the numeric defaults are the same as SigParams uses for its matching
	 * fields.
	 */
	public RawSigParams()
	{
		this.dataItemData			= new DataItem();
		this.cert					= new CertParams();
		
		this.hashAlgId				= 0L;
		this.sigFormat				= 2L;
		this.validateCertBeforeSigning = false;
		this.askPinAlways				= false;
		this.sigDest				= 2L;
		// The int literals 1 and 2 widen to long, so they equal 1L and 2L.
		this.revCheckLevel			= 1;
		this.revCheckMode			= 2;
		this.outputFilePath			= null;
	}
	
	/**
	 * The field declarations have no initializers, so the values set in the constructor above are
	 * the ones a new object holds.
	 */
	private DataItem		dataItemData ;
	
	private CertParams		cert;
	
	private long			hashAlgId,
							sigFormat;
	
	private boolean			validateCertBeforeSigning,
							askPinAlways ;
	
	private long			sigDest,
							revCheckMode,
							revCheckLevel;
	
	private String outputFilePath;
	
	public boolean isAskPinAlways() {
		return askPinAlways;
	}

	public void setAskPinAlways(boolean askPinAlways) {
		this.askPinAlways = askPinAlways;
	}

	public CertParams getCert() {
		return cert;
	}

	/**
	 * Stores the reference as given; passing null makes getCert return null afterwards.
	 */
	public void setCert(CertParams cert) {
		this.cert = cert;
	}

	public DataItem getDataItem() {
		return dataItemData;
	}

	public void setDataItem(DataItem dataItem) {
		this.dataItemData = dataItem;
	}

	public long getHashAlgId() {
		return hashAlgId;
	}

	public void setHashAlgId(long hashAlgId) {
		this.hashAlgId = hashAlgId;
	}

	public String getOutputFilePath() {
		return outputFilePath;
	}

	public void setOutputFilePath(String outputFilePath) {
		this.outputFilePath = outputFilePath;
	}

	public long getRevCheckLevel() {
		return revCheckLevel;
	}

	public void setRevCheckLevel(long revCheckLevel) {
		this.revCheckLevel = revCheckLevel;
	}

	public long getRevCheckMode() {
		return revCheckMode;
	}

	public void setRevCheckMode(long revCheckMode) {
		this.revCheckMode = revCheckMode;
	}

	public long getSigDest() {
		return sigDest;
	}

	public void setSigDest(long sigDest) {
		this.sigDest = sigDest;
	}

	public long getSigFormat() {
		return sigFormat;
	}

	public void setSigFormat(long sigFormat) {
		this.sigFormat = sigFormat;
	}

	public boolean isValidateCertBeforeSigning() {
		return validateCertBeforeSigning;
	}

	public void setValidateCertBeforeSigning(boolean validateCertBeforeSigning) {
		this.validateCertBeforeSigning = validateCertBeforeSigning;
	}

	
}
