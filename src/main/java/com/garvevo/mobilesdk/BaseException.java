package com.garvevo.mobilesdk;

/**
 * The root of the checked exceptions thrown inside the SDK.
 */
public class BaseException extends Exception {

	private static final long serialVersionUID = 4316425541366224370L;

	public BaseException() {
		super();
	}

	public BaseException(String message) {
		super(message);
	}

	public BaseException(String message, Throwable cause) {
		super(message, cause);
	}

	public BaseException(Throwable cause) {
		super(cause);
	}
}
