/*
 * Keeps one shared cipher setup for the whole process. setKey hashes the key string with SHA-256
 * and keeps the first 16 bytes as an AES key. Until setKey has been called, encrypt and decrypt
 * throw CryptoException. A later setKey replaces the key for all following calls.
 */
package com.garvevo.mobilesdk.crypto;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts the data the SDK keeps on the device (the device id), with AES under a key derived from
 * the string given to {@link #setKey(String)}.
 */
public class CryptoService {

	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static final CryptoService INSTANCE = new CryptoService();

	private CryptoAlgorithm algorithm;

	private CryptoService() {
	}

	public static CryptoService getInstance() {
		return INSTANCE;
	}

	public synchronized void setKey(String key) {
		try {
			// SHA-256 always yields 32 bytes, and copyOf keeps 16 of them, so any key string,
			// short or long, becomes a 128-bit key.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF_8));
			algorithm = new AesAlgorithm(new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"));
		} catch (Exception e) {
			// Failures here are unchecked, unlike those of encrypt and decrypt, which are
			// CryptoException.
			throw new IllegalStateException("AES is not available.", e);
		}
	}

	public byte[] encrypt(String data) throws CryptoException {
		return getAlgorithm().encrypt(data.getBytes(UTF_8));
	}

	public byte[] decrypt(byte[] data) throws CryptoException {
		return getAlgorithm().decrypt(data);
	}

	/**
	 * Synchronized together with setKey, so each call sees the latest key. The algorithm is taken
	 * once per call, so a concurrent setKey does not change an operation already under way.
	 */
	private synchronized CryptoAlgorithm getAlgorithm() throws CryptoException {
		if (algorithm == null) {
			throw new CryptoException(new IllegalStateException("No key has been set."));
		}
		return algorithm;
	}

	private static class AesAlgorithm implements CryptoAlgorithm {
		private final SecretKeySpec key;

		AesAlgorithm(SecretKeySpec key) {
			this.key = key;
		}

		@Override
		public byte[] encrypt(byte[] data) throws CryptoException {
			return run(Cipher.ENCRYPT_MODE, data);
		}

		@Override
		public byte[] decrypt(byte[] data) throws CryptoException {
			return run(Cipher.DECRYPT_MODE, data);
		}

		private byte[] run(int mode, byte[] data) throws CryptoException {
			try {
				// A new Cipher is made for each call, because Cipher instances are not safe to
				// share between threads. Bad padding or a wrong key on decrypt surfaces as
				// CryptoException.
				Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
				cipher.init(mode, key);
				return cipher.doFinal(data);
			} catch (Exception e) {
				throw new CryptoException(e);
			}
		}
	}
}
