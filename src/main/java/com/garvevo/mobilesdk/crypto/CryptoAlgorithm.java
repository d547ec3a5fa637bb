package com.garvevo.mobilesdk.crypto;

/**
 * Interface providing methods for encryption and decryption.
 */
public interface CryptoAlgorithm {

	/**
	 * Encrypt the data.
	 * 
	 * @param data
	 *            Data to be encrypted.
	 * @return Encrypted data.
	 * @throws CryptoException
	 *             on problems performing the encryption.
	 */
	byte[] encrypt(byte[] data) throws CryptoException;

	/**
	 * Decrypt the data.
	 * 
	 * @param data
	 *            Data to be decrypted.
	 * @return Decrypted data.
	 * @throws CryptoException
	 *             on problems performing the decryption.
	 */
	byte[] decrypt(byte[] data) throws CryptoException;
}
