package com.obrenor.tap.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.model.Cart;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.tap.services.parsers.CartParser;

import java.util.Map;

/**
 * Picks a delivery option with a POST to cart/delivery/<DELIVERY_ID>. No body is built here, and
 * CartParser reads the resulting Cart.
 */
public class SetDeliveryRequest extends AbstractTAPRequest<Cart>{
	
	/**
	 * Constructor
	 * @param parameters - map containing necessary parameters
	 * @param cb - callback to receive the response
	 * @throws DataOperationException - if there is an error while setting up the request.
	 */
	public SetDeliveryRequest(Map parameters, DataCallback<Cart> cb) throws DataOperationException {
		super(parameters, cb);
	}

	/**
	 * Validate parameters
	 * @param parameters
	 * @throws DataOperationException
	 */
	@Override
	protected void validateParameters(Map parameters) throws DataOperationException {
		// LANGUAGE is required even though it does not appear in the path.
		ParameterKey[] keysToValidate = { 	
										  ParameterKey.DELIVERY_ID,
										  ParameterKey.LANGUAGE,
		};
		
		validateParameters(parameters, keysToValidate);
	}

	/**
	 * There is no GET or query string for this request.
	 */
	@Override
	protected String getURIPathExtensions(Map parameters) {
		// DELIVERY_ID must be a String or the cast throws ClassCastException. It is inserted
		// without URL encoding.
		return "cart/delivery/" + (String)parameters.get(ParameterKey.DELIVERY_ID);
	}

	/**
	 * Use a POST request.
	 */
	@Override
	protected RequestMethod getMethod() {
		return RequestMethod.POST;
	}

	@Override
	protected Class getParserClass() {
		return CartParser.class;
	}

}
