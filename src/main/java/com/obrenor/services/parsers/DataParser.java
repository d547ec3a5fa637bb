package com.obrenor.services.parsers;

import java.io.InputStream;

/**
 * Turns a web service reply into an object.
 *
 * @param <I> the input the parser reads
 * @param <O> the object it makes
 */
public interface DataParser<I, O> {

	O parse(I input) throws ParseException;

	/**
	 * Parses a reply read from a stream.
	 *
	 * @param in the reply's body
	 * @param contentLength its length, or -1 if unknown
	 * @param url the address the reply came from (for the log)
	 * @param responseCode the HTTP status code
	 * @param message the HTTP status message or headers (for the log)
	 */
	O parse(InputStream in, int contentLength, String url, int responseCode, String message) throws ParseException;
}
