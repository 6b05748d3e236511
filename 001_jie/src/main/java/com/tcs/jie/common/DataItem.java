package com.tcs.jie.common;

/**
 * Holds the data handed to and from the native layer: a buffer (binData, dataLen) or a file
 * (filePath), told apart by typeOfData (1 = file, 2 = buffer, -1 = not set).
 */
public class DataItem {
	private byte[] binData = null;
	/**
	 * Kept apart from binData: setBinData does not change it, so set both.
	 */
	private long dataLen = 0;
	/**
	 * Starts at 0, which is none of 1, 2 or -1.
	 */
	private int typeOfData = 0;
	private String filePath = null;

	public byte[] getBinData() {
		return binData;
	}
	public void setBinData(byte[] binData) {
		this.binData = binData;
	}
	public long getDataLen() {
		return dataLen;
	}
	public void setDataLen(long dataLen) {
		this.dataLen = dataLen;
	}
	public int getTypeOfData() {
		return typeOfData;
	}
	public void setTypeOfData(int typeOfData) {
		this.typeOfData = typeOfData;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
