package com.garvevo.mobilesdk.adprovider;

import com.garvevo.mobilesdk.BaseException;

/**
 * Thrown when an {@link AdProvider} cannot provide the next ad.
 */
public class AdProviderException extends BaseException {

	private static final long serialVersionUID = 2218466370127712543L;

	public AdProviderException(Throwable cause) {
		super(cause);
	}

	public AdProviderException(String message) {
		super(message);
	}

	public AdProviderException(String message, Exception cause) {
		super(message, cause);
	}
}
