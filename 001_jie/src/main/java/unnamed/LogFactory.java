package unnamed;

import java.util.logging.Logger;

/**
 * Gives each class its logger, to be passed back to Log.log.
 */
public class LogFactory {

	public static Object getLogger(Class owner) {
		// Returned as Object for Log.log; the same class name gives the same Logger.
		return Logger.getLogger(owner.getName());
	}
}
