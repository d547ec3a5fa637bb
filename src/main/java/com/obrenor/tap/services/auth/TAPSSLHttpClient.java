/*
 * An HttpClient whose connection manager registers plain http on port 80 and https on port 443.
 * HTTPS sockets come from a TAPSSLSocketFactory built around a BKS keystore loaded from the
 * classpath. The production flag chooses which keystore resource is loaded, and its password comes
 * from TAPWebService.
 */
package com.obrenor.tap.services.auth;

import com.obrenor.tap.services.TAPWebService;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.Security;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TAPSSLHttpClient extends DefaultHttpClient {
	private static Logger logger = LoggerFactory.getLogger(TAPSSLHttpClient.class);
	@Override
	protected ClientConnectionManager createClientConnectionManager() {
		// Registers the BouncyCastle provider, which supplies the BKS keystore type used below;
		// adding it again when it is already installed leaves the provider list unchanged.
		Security.addProvider(new BouncyCastleProvider());
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", newTAPSSLSocketFactory(), 443));
		return new TAPClientConnectionManager(getParams(), registry);
	}

	private SSLSocketFactory newTAPSSLSocketFactory() {
		try {
			// Any failure while loading the store or building the factory is rethrown as an
			// AssertionError, which callers need not declare.
			KeyStore trusted = KeyStore.getInstance("BKS");
			InputStream in = openTAPCert();
			try {
				trusted.load(in, TAPWebService.getClientCertPassword().toCharArray());
			} finally {
				// The stream is closed even when load throws.
				in.close();
			}
			SSLSocketFactory factory = new TAPSSLSocketFactory(trusted);
			factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			return factory;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static InputStream openTAPCert() {
		// The resource name is the prefix followed by _prod.bks or _qa.bks.
		String filename = TAPWebService.TAP_CERT_PREFIX + (TAPWebService.PRODUCTION ? "_prod.bks" : "_qa.bks");
		logger.debug("opening cert:"+filename);
		ClassLoader cl = TAPSSLHttpClient.class.getClassLoader();
		// The keystore is read from the classpath, so it must be packaged with the application;
		// the caller closes the returned stream.
		InputStream stream = cl.getResourceAsStream(filename);
		BufferedInputStream bis = new BufferedInputStream(stream);
		return bis; 

	}
}
