package com.garvevo.mobilesdk.crypto;

/**
 * Thrown when client has problems with encryption and decryption operations.
 */
public class CryptoException extends Exception {
	/**
	 * Fixed value so serialized instances stay compatible across builds.
	 */
	private static final long serialVersionUID = 8047399467628711094L;

	/**
	 * Create new Crypto exception.
	 * 
	 * @param throwable
	 *            Throwable instance.
	 */
	public CryptoException(Throwable throwable) {
		super(throwable);
	}
}
