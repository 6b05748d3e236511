/*
 * Carries a signature item, a data item and two int revocation settings in private fields with
 * plain getters and setters; unset ints read as 0, the items as null, and no value is validated.
 */
package com.tcs.jie.jverify;

import com.tcs.jie.common.DataItem;

public class VerificationParams {
	private DataItem dataItemSig;
	private DataItem dataItemData;
	private int revCheckMode;
	private int revCheckLevel;

	public DataItem getDataItemData() {
		return dataItemData;
	}
	public void setDataItemData(DataItem dataItemData) {
		this.dataItemData = dataItemData;
	}
	public DataItem getDataItemSig() {
		return dataItemSig;
	}
	public void setDataItemSig(DataItem dataItemSig) {
		this.dataItemSig = dataItemSig;
	}
	public int getRevCheckLevel() {
		return revCheckLevel;
	}
	public void setRevCheckLevel(int revCheckLevel) {
		this.revCheckLevel = revCheckLevel;
	}
	public int getRevCheckMode() {
		return revCheckMode;
	}
	public void setRevCheckMode(int revCheckMode) {
		this.revCheckMode = revCheckMode;
	}
}
