/*
 * Carries the settings for a signature: the data, the signer certificate, a list of attributes
 * with a separate count, numeric codes for hash, algorithm, mode, format, destination and
 * revocation checking, flags, and an output path. The constructor sets the defaults, and the
 * accessors store and return references directly. As a result, a caller holding the attribute list
 * or the certificate shares it with this object.
 */
package com.tcs.jie.jsign;

import com.tcs.jie.common.CertParams;
import com.tcs.jie.common.DataItem;

import java.util.ArrayList;

public class SigParams
{
	private CertParams cert;

	/**
	 * Untyped list, so any object can be added; the capacity of 10 given in the constructor is
	 * only an initial size, not a limit.
	 */
	private ArrayList attribute;

	private DataItem dataItemData;

	/**
	 * attrCount is kept apart from the list: setAttribute and adding to the list leave it
	 * unchanged, so a caller must keep the two in step.
	 */
	private long hashAlgId, sigAlgId, sigMode, sigFormat, sigDest,
			revCheckLevel, revCheckMode, attrCount;

	/**
	 * isPinAlways is read and written through isAskPinAlways and setAskPinAlways, which match the
	 * names used in the other parameter classes.
	 */
	private boolean validateCertBeforeSigning, isPinAlways;

	private String outputFilePath;

	public boolean isAskPinAlways()
	{
		return isPinAlways;
	}

	public void setAskPinAlways(boolean askPin)
	{
		this.isPinAlways = askPin;
	}

	public SigParams()
	{
		this.dataItemData = new DataItem();
		this.cert = new CertParams();
		this.attribute = new ArrayList(10);

		this.hashAlgId = 0;
		// sigAlgId and sigMode have no counterpart in the other parameter classes; both start at
		// 1.
		this.sigAlgId = 1;
		this.sigMode = 1;
		this.sigFormat = 2;
		this.validateCertBeforeSigning = false;
		this.isPinAlways = false;
		this.sigDest = 2;
		this.outputFilePath = null;
		this.revCheckLevel = 1;
		this.revCheckMode = 2;
		this.attrCount = 0;
	}

	public long getHashAlgId()
	{
		return hashAlgId;
	}

	public void setHashAlgId(long hashAlgId)
	{
		this.hashAlgId = hashAlgId;
	}

	public long getSigAlgId()
	{
		return sigAlgId;
	}

	public void setSigAlgId(long sigAlgId)
	{
		this.sigAlgId = sigAlgId;
	}

	public long getSigFormat()
	{
		return sigFormat;
	}

	public void setSigFormat(long sigFormat)
	{
		this.sigFormat = sigFormat;
	}

	public long getSigMode()
	{
		return sigMode;
	}

	public void setSigMode(long sigMode)
	{
		this.sigMode = sigMode;
	}

	public boolean isValidateCertBeforeSigning()
	{
		return validateCertBeforeSigning;
	}

	public void setValidateCertBeforeSigning(boolean validateCertBeforeSigning)
	{
		this.validateCertBeforeSigning = validateCertBeforeSigning;
	}

	public CertParams getCert()
	{
		return cert;
	}

	public void setCert(CertParams cert)
	{
		this.cert = cert;
	}

	public DataItem getDataItemData()
	{
		return dataItemData;
	}

	/**
	 * Always returns 0 after storing the reference, so the return value carries no status.
	 */
	public int setDataItemData(DataItem dataItemData)
	{
		this.dataItemData = dataItemData;

		return 0;
	}

	/**
	 * Returns the stored list itself, so adding to it changes this object's attributes.
	 */
	public ArrayList getAttribute()
	{
		return attribute;
	}

	/**
	 * Replaces the list reference without copying and without updating attrCount.
	 */
	public void setAttribute(ArrayList attribute)
	{
		this.attribute = attribute;
	}

	public long getAttrCount()
	{
		return attrCount;
	}

	public void setAttrCount(long attrCount)
	{
		this.attrCount = attrCount;
	}

	public long getRevCheckLevel()
	{
		return revCheckLevel;
	}

	public void setRevCheckLevel(long revCheckLevel)
	{
		this.revCheckLevel = revCheckLevel;
	}

	public long getRevCheckMode()
	{
		return revCheckMode;
	}

	public void setRevCheckMode(long revCheckMode)
	{
		this.revCheckMode = revCheckMode;
	}

	public String getOutputFilePath()
	{
		return outputFilePath;
	}

	public void setOutputFilePath(String outputFilePath)
	{
		this.outputFilePath = outputFilePath;
	}

	public long getSigDest()
	{
		return sigDest;
	}

	public void setSigDest(long sigDest)
	{
		this.sigDest = sigDest;
	}
}
