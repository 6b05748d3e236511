/*
 * Holds one attribute as a plain data holder: an identifier, string data, a numeric data type and
 * length, and an authenticated flag.
 */
package com.tcs.jie.common;

public class AttrParams {
	
	/**
	 * The fields are public, so code may bypass the accessors; both routes use the same storage.
	 */
	public long dataLen;
	public String attributeID;
	public boolean authenticated;
	public long dataType;
	public String strData;
	public long getDataLen() {
		return dataLen;
	}
	public void setDataLen(long dataLen) {
		this.dataLen = dataLen;
	}
	public String getAttributeID() {
		return attributeID;
	}
	public void setAttributeID(String attributeID) {
		this.attributeID = attributeID;
	}
	public boolean isAuthenticated() {
		return authenticated;
	}
	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}
	public long getDataType() {
		return dataType;
	}
	public void setDataType(long dataType) {
		this.dataType = dataType;
	}
	public String getStrData() {
		return strData;
	}
	public void setStrData(String strData) {
		this.strData = strData;
	}
	
	
}
