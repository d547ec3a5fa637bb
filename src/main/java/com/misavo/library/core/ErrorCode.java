package com.misavo.library.core;

public enum ErrorCode {
	/** The ad server had no ad that can be played here, or could not be reached. */
	NoAd,
	/** The ad's video could not be played. */
	LinearFileError,
	/** The ad's video stream did not start in time. */
	LinearFileTimeout
}
