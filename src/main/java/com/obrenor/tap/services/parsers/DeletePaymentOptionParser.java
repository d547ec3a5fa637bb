/*
 * Treats any delete-payment-option response as success: parse returns true without reading the
 * stream, so the response body never changes the result.
 */
package com.obrenor.tap.services.parsers;

import com.obrenor.services.parsers.JacksonByteParser;
import com.obrenor.services.parsers.ParseException;

import org.codehaus.jackson.JsonParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeletePaymentOptionParser extends JacksonByteParser<Boolean> {

	private static Logger logger = LoggerFactory.getLogger(DeletePaymentOptionParser.class);

	@Override
	public Boolean parse(JsonParser json) throws ParseException {

		// ignore the contents of the delete response, just return true
		return true;
	}

}
