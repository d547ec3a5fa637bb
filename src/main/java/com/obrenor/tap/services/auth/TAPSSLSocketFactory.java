package com.obrenor.tap.services.auth;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * TLS to the TAP auth-token service, trusting the certificates of the app's TAP keystore.
 */
public class TAPSSLSocketFactory extends SSLSocketFactory {

	public TAPSSLSocketFactory(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		super(truststore);
	}
}
