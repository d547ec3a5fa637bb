/*
 * Fetches the delivery options offered for the cart with a GET to cart/offer/deliveries.
 * DeliveryOptionParser turns the reply into a list of DeliveryOption. The language parameter must
 * be present, although this class does not place it in the path.
 */
package com.obrenor.tap.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.model.DeliveryOption;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.tap.services.parsers.DeliveryOptionParser;

import java.util.List;
import java.util.Map;

/**
 * DeliveryOptionsRequest
 */
public class DeliveryOptionsRequest extends AbstractTAPRequest <List<DeliveryOption>> {
	
	public DeliveryOptionsRequest(Map params, DataCallback<List<DeliveryOption>> callback)
	throws DataOperationException{
		super(params, callback);
	}

	@Override
	protected void validateParameters(Map params)
	throws DataOperationException {
		// Language is the only required key. No cart identifier is passed, so the path is
		// identical for every call.
		ParameterKey keysToValidate[] = {ParameterKey.LANGUAGE};
		validateParameters(params, keysToValidate);
	}

	@Override
	protected String getURIPathExtensions(Map params) {
		return "cart/offer/deliveries";
	}
	
	@Override
	protected RequestMethod getMethod() {
		return RequestMethod.GET;
	}
	
	@Override
	protected Class getParserClass() {
		 return DeliveryOptionParser.class;
	}
}
