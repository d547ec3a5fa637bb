/*
 * An Error subclass, so callers need not declare it, with a no-argument constructor and a message
 * constructor.
 */
package com.obrenor.tap.services.auth;

public class AuthSSLInitializationError extends Error {

	private static final long serialVersionUID = -5080488351836059472L;

	public AuthSSLInitializationError() {
		super();
	}

	public AuthSSLInitializationError(String message) {
		super(message);
	}
}
