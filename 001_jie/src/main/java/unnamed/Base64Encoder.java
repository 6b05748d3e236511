package unnamed;

import java.util.Base64;

/**
 * Base64 of the signer and verifier. encode gives one line without breaks; decode ignores line
 * breaks and other white space and answers null for text that is not Base64, so callers also use
 * it to tell Base64 text from DER or PEM.
 */
public class Base64Encoder {

	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String text) {
		if (text == null) {
			return null;
		}
		try {
			// White space is removed first because the basic decoder rejects it: "QUJD\nRA=="
			// decodes like "QUJDRA==".
			return Base64.getDecoder().decode(text.replaceAll("\\s", ""));
		} catch (IllegalArgumentException e) {
			// Answers null instead of throwing.
			return null;
		}
	}
}
