/*
 * Fetches the current cart with a GET on "cart", parsed into a Cart by CartParser.
 */
package com.obrenor.tap.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.model.Cart;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.tap.services.parsers.CartParser;

import java.util.Map;

public class CartDetailsRequest extends AbstractTAPRequest<Cart> {

	public CartDetailsRequest(Map parameters, DataCallback<Cart> cb) throws DataOperationException {
		super(parameters, cb);
	}

	@Override
	protected void validateParameters(Map parameters) throws DataOperationException {
		// Language is required. The base class sends it as the Accept-Language header.
		ParameterKey[] keysToValidate = { ParameterKey.LANGUAGE };
		validateParameters(parameters, keysToValidate);
	}

	@Override
	protected String getURIPathExtensions(Map parameters) {
		return "cart";
	}
	
	@Override
	protected RequestMethod getMethod() {
		return RequestMethod.GET;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected Class getParserClass() {
		return CartParser.class;
	}
}
