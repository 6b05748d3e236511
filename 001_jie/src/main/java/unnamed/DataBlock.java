package unnamed;

/**
 * One byte[] value handed between a product and its provider class (data to sign, a signature,
 * a certificate class name). May hold null.
 */
public class DataBlock {

	private byte[] data;

	public DataBlock(byte[] data) {
		this.data = data;
	}

	/**
	 * Returns the held array itself, so changes to it show through.
	 */
	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
