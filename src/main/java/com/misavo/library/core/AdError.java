/*
 * An immutable pair of an ErrorCode and a message; toString gives text such as "[AdError NoAd ad
 * request failed: ...]" for logs.
 */
package com.misavo.library.core;

public class AdError {

	private final ErrorCode code;
	private final String message;

	public AdError(ErrorCode code, String message) {
		this.code = code;
		this.message = message;
	}

	public ErrorCode getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "[AdError " + code + " " + message + "]";
	}
}
