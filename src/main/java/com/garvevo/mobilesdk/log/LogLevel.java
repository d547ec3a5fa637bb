package com.garvevo.mobilesdk.log;

/**
 * Log levels defined in the SDK.
 */
public enum LogLevel {
	/**
	 * Log level for verbose - development debugging messages.
	 */
	V(0),
	/**
	 * Log level for debug - release debugigng.
	 */
	D(1),

	/**
	 * Log level for Info - informative messages.
	 */
	I(2),

	/**
	 * Log level for warning.
	 */
	W(3),

	/**
	 * Log level for error.
	 */
	E(4),

	/**
	 * Don't print anything above this line.
	 */
	OFF(5);

	/**
	 * Ordering value. A message prints when the current level's number is at most the message's
	 * number, so OFF (5) silences everything.
	 */
	private int level;

	/**
	 * Return the log level.
	 * 
	 * @return Integer representing the level.
	 */
	public int getLevel() {
		return level;
	}

	LogLevel(int level) {
		this.level = level;
	}
}
