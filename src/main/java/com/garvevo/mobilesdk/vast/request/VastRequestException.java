package com.garvevo.mobilesdk.vast.request;

/**
 * This exception class is thrown when sending a VAST request to the ad server.
 * 
 */
public class VastRequestException extends Exception {
	/**
	 * VastRequester.getVastResponse wraps every failure in this, including HTTP and parse errors,
	 * an empty ad list and too many Wrappers.
	 */
	private static final long serialVersionUID = 2790995737962456071L;

	/** @see Exception */
	public VastRequestException() {
		super();
	}

	/** @see Exception */
	public VastRequestException(String detailMessage) {
		super(detailMessage);
	}

	/** @see Exception */
	public VastRequestException(Throwable throwable) {
		super(throwable);
	}

	/** @see Exception */
	public VastRequestException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
