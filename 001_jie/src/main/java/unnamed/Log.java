package unnamed;

import java.util.logging.Logger;

/**
 * Logging entry point of the signer and verifier. Logging is off until setEnabled(true); then each
 * message goes to the java.util.logging logger that LogFactory gave the caller.
 */
public class Log {

	/**
	 * Static and shared by all classes; off until setEnabled(true).
	 */
	private static boolean enabled = false;

	public static void setEnabled(boolean flag) {
		enabled = flag;
	}

	public static void log(Object logger, String msg, LogLevel level) {
		// The logger must be the one LogFactory gave, or the cast fails.
		if (enabled) {
			((Logger) logger).log(level.getLevel(), msg);
		}
	}
}
