/*
 * A single-connection manager whose only change is to build a TAPClientConnectionOperator when its
 * connection operator is created.
 */
package com.obrenor.tap.services.auth;

import org.apache.http.conn.ClientConnectionOperator;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpParams;

public class TAPClientConnectionManager extends SingleClientConnManager {
	public TAPClientConnectionManager(HttpParams params, SchemeRegistry schreg) {
		super(params, schreg);
	}

	@Override
	protected ClientConnectionOperator createConnectionOperator(SchemeRegistry schreg) {
		return new TAPClientConnectionOperator(schreg);
	}
}
