/*
 * Fetches the payment methods offered for the cart with a GET to cart/offer/payments.
 * PaymentMethodParser turns the reply into a list of PaymentMethod. The shape matches the
 * delivery-options request, differing only in path and parser.
 */
package com.obrenor.tap.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.model.PaymentMethod;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.tap.services.parsers.PaymentMethodParser;

import java.util.List;
import java.util.Map;

/**
 * PaymentOptionsRequest
 */
public class PaymentOptionsRequest extends AbstractTAPRequest <List<PaymentMethod>> {
	
	public PaymentOptionsRequest(Map params, DataCallback<List<PaymentMethod>> callback)
	throws DataOperationException{
		super(params, callback);
	}

	@Override
	protected void validateParameters(Map params)
	throws DataOperationException {
		// Language is the only required key, and nothing from the map is put into the path.
		ParameterKey keysToValidate[] = {ParameterKey.LANGUAGE};
		validateParameters(params, keysToValidate);
	}

	@Override
	protected String getURIPathExtensions(Map params) {
		return "cart/offer/payments";
	}
	
	@Override
	protected RequestMethod getMethod() {
		return RequestMethod.GET;
	}
	
	@Override
	protected Class getParserClass() {
		 return PaymentMethodParser.class;
	}
}
