package com.garvevo.mobilesdk.vast.request;

/**
 * This exception class is thrown when building the URL for the VAST ad.
 * 
 */
public class InvalidVastURLException extends Exception {
	/**
	 * VastURLBuilder.build throws this when the ad spot type, app name, alias or device id is
	 * null.
	 */
	private static final long serialVersionUID = 5261656192623640742L;

	/** @see Exception */
	public InvalidVastURLException() {
		super();
	}

	/** @see Exception */
	public InvalidVastURLException(String detailMessage) {
		super(detailMessage);
	}

	/** @see Exception */
	public InvalidVastURLException(Throwable throwable) {
		super(throwable);
	}

	/** @see Exception */
	public InvalidVastURLException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
