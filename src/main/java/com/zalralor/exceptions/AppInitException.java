package com.zalralor.exceptions;

/** The app's configuration could not be loaded. */
public class AppInitException extends Exception {

	private static final long serialVersionUID = 1L;

	public AppInitException(String message) {
		super(message);
	}
}
