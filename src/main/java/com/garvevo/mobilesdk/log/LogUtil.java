package com.garvevo.mobilesdk.log;

import android.util.Log;

import com.garvevo.mobilesdk.utils.VersionProvider;

/**
 * This class used by SDK to print log messages.
 */
public class LogUtil {

	/**
	 * Static, so one level applies to every LogUtil instance. The default V prints all messages.
	 */
	private static LogLevel logLevel = LogLevel.V;
	private String className;
	private String prefix = null;

	private LogUtil(Class<?> clazz) {
		className = clazz.getSimpleName();
		// Every message carries the SDK version in brackets ahead of its text.
		prefix = "[" + VersionProvider.getSDKVersion() + "] ";
	}

	/**
	 * Use this method to set the logging level of the SDK.
	 * 
	 * @param logLevel
	 *            Log level from log levels defined in this package.
	 */
	public static void setLogLevel(LogLevel logLevel) {
		// A null level is ignored and the current level stays.
		if (logLevel != null) {
			LogUtil.logLevel = logLevel;
		}
	}

	/**
	 * Current loglevel.
	 * 
	 * @return LogLevel
	 */
	public static LogLevel getLogLevel() {
		return logLevel;
	}

	/**
	 * Print a debug message.
	 * 
	 * @param message
	 *            Message to be printed.
	 */
	public void d(String message) {
		// Prints when the configured level is V or D. For example, level I (2) suppresses d (1)
		// while w (3) still prints.
		if (logLevel.getLevel() <= LogLevel.D.getLevel()) {
			Log.d(className, prefix + message);
		}
	}

	/**
	 * Print a verbose message.
	 * 
	 * @param message
	 *            Message to be printed.
	 */
	public void v(String message) {
		if (logLevel.getLevel() <= LogLevel.V.getLevel()) {
			Log.v(className, prefix + message);
		}
	}

	/**
	 * Print an information message.
	 * 
	 * @param message
	 *            Message to be printed.
	 */
	public void i(String message) {
		if (logLevel.getLevel() <= LogLevel.I.getLevel()) {
			Log.i(className, prefix + message);
		}
	}

	/**
	 * Print a warning message.
	 * 
	 * @param message
	 *            Message to be printed.
	 */
	public void w(String message) {
		if (logLevel.getLevel() <= LogLevel.W.getLevel()) {
			Log.w(className, prefix + message);
		}
	}

	/**
	 * Print an error message.
	 * 
	 * @param message
	 *            Message to be printed.
	 */
	public void e(String message) {
		if (logLevel.getLevel() <= LogLevel.E.getLevel()) {
			Log.e(className, prefix + message);
		}
	}

	/**
	 * Print a debug message enriched with exception thrown.
	 * 
	 * @param message
	 *            Debug message.
	 * @param throwable
	 *            Exception.
	 */
	public void d(String message, Throwable throwable) {
		if (logLevel.getLevel() <= LogLevel.D.getLevel()) {
			Log.d(className, prefix + message, throwable);
		}
	}

	/**
	 * Print an error message enriched with exception thrown.
	 * 
	 * @param message
	 *            Error message.
	 * @param throwable
	 *            Exception.
	 */
	public void e(String message, Throwable throwable) {
		if (logLevel.getLevel() <= LogLevel.E.getLevel()) {
			Log.e(className, prefix + message, throwable);
		}
	}

	/**
	 * Print a warning message enriched with exception thrown.
	 * 
	 * @param message
	 *            Warning message.
	 * @param throwable
	 *            Exception.
	 */
	public void w(String message, Throwable throwable) {
		if (logLevel.getLevel() <= LogLevel.W.getLevel()) {
			Log.w(className, prefix + message, throwable);
		}
	}

	/**
	 * Retuen a log instance for the class.
	 * 
	 * @param clazz
	 *            Class calling the logger.
	 * @return LogUtil
	 */
	public static LogUtil getInstance(Class<?> clazz) {
		// Creates a new instance on every call, so callers should keep it in a field rather than
		// call this per message.
		return new LogUtil(clazz);
	}
}
