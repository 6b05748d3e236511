package unnamed;

import java.io.File;

/**
 * Default folders of trusted certificates (*.cer) and CRLs (*.crl): "certs" and "crls" in the
 * user's home folder. The products' setCertsFolderPath / setCRLFolderPath change them.
 */
public class Paths {

	/**
	 * Computed once when the class loads; later changes to user.home do not move these folders.
	 */
	public static final String certsFolder = System.getProperty("user.home") + File.separator + "certs";

	public static final String crlFolder = System.getProperty("user.home") + File.separator + "crls";
}
