/*
 * Decodes a reply's bytes as UTF-8, reads them as one JSON object and hands that to the subclass's
 * parse, turning decoding and JSON errors into ParseExceptions.
 */
package com.obrenor.services.parsers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A parser for replies that are one JSON object, read with org.json.
 */
public abstract class DefaultJSONParser<T> extends AbstractByteParser<T> {

	@Override
	public T parse(byte[] data) throws ParseException {
		try {
			return parse(new JSONObject(new String(data, "UTF-8")));
		} catch (JSONException e) {
			throw new ParseException(getClass().getSimpleName() + " could not read the JSON reply", e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new ParseException(getClass().getSimpleName() + " could not decode the reply", e);
		}
	}

	/**
	 * Subclasses map the already-read object to the result.
	 */
	protected abstract T parse(JSONObject json) throws ParseException;
}
