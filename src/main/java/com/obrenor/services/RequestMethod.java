package com.obrenor.services;

/** The HTTP methods that the web service requests use. */
public enum RequestMethod {
	/**
	 * AbstractHttpRequest sends any method other than POST, PUT or DELETE as GET.
	 */
	GET, POST, PUT, DELETE
}
