package com.obrenor.tap.services.auth;

import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.DefaultClientConnectionOperator;

/**
 * Opens the connections of the auth-token client through its scheme registry (plain HTTP and TAP's TLS).
 */
public class TAPClientConnectionOperator extends DefaultClientConnectionOperator {

	public TAPClientConnectionOperator(SchemeRegistry schemes) {
		super(schemes);
	}
}
