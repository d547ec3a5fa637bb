/*
 * Builds a DataOperationException from a TAP JSON error body, either from a string or by reading,
 * logging and decoding a whole response stream.
 */
package com.obrenor.services.parsers;

import com.obrenor.app.DataOperationException;
import com.obrenor.services.requests.AbstractHttpRequest;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for Error messages form TAP
 *
 */

public class TAPErrorParser implements DataParser<String, DataOperationException> {

    @Override
    public DataOperationException parse(String data) throws ParseException {
        try {
            // Example: {"error":{"message":"Not found","code":404}} gives the message Not found
            // and the error code "404".
            return parseError(new JSONObject(data));
        } catch (JSONException e) {
            throw new ParseException("Parsing error in " + getClass(), e);
        }
    }
    
    protected DataOperationException parseError(JSONObject json) throws ParseException {

    	try {
			// The error object, its message and an integer code are all required; a missing one
			// ends in a ParseException instead of a partly filled exception.
			JSONObject errorJSON = json.getJSONObject("error");
			
			DataOperationException ex = new DataOperationException(errorJSON.getString("message"), false);
			ex.setErrorCode(Integer.toString(errorJSON.getInt("code")));
	    	return ex;
		} catch (JSONException e) {
			throw new ParseException(getClass().getSimpleName()
					+ ".parse(JSONObject) " + e.getMessage());
		}
	}

	@Override
	public DataOperationException parse(InputStream stream, int bufferSize,
			String name, int responseCode, String headers)
			throws ParseException {
		try {
			byte[] data = AbstractHttpRequest.readBytes(stream, bufferSize);
			AbstractHttpRequest.logResponse(data, responseCode, headers,
					name);
			// Decoded with the platform default charset.
			return parse(new String(data));
		} catch (IOException e) {
			throw new ParseException("Unable to convert input stream to byte[] in "
					+ getClass(), e);
		}
	}

}
