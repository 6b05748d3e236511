package unnamed;

import java.util.logging.Level;

/**
 * Severity of a log message, mapped to the java.util.logging level it is written at.
 */
public enum LogLevel {
	/**
	 * DEBUG maps to FINE, which the default java.util.logging setup does not print.
	 */
	DEBUG(Level.FINE), INFO(Level.INFO), WARNING(Level.WARNING), ERROR(Level.SEVERE);

	private final Level level;

	LogLevel(Level level) {
		this.level = level;
	}

	Level getLevel() {
		return level;
	}
}
