package com.obrenor.tap.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.tap.services.parsers.DeletePaymentOptionParser;

import java.util.Map;

/**
 * DeleteCartPaymentMethodRequest
 */
public class DeleteCartPaymentMethodRequest extends AbstractTAPRequest<Boolean> {
	
	/**
	 * DeleteCartPaymentMethodRequest constructor
	 * 
	 * @param params parameters to be passed into the service call
	 * @param cb an optional callback for the service call; can be null
	 */
	public DeleteCartPaymentMethodRequest(Map params, DataCallback<Boolean> cb)
			throws DataOperationException{
		super(params, cb);
	}

	@Override
	protected void validateParameters(Map params)
			throws DataOperationException {
		// PAYMENT_METHOD_ID is required because it forms the last path segment.
		ParameterKey keysToValidate[] = {ParameterKey.PAYMENT_METHOD_ID};
		validateParameters(params, keysToValidate);
	}

	@Override
	protected String getURIPathExtensions(Map params) {
		// The id is appended unchanged, so "42" gives "cart/payment/42". A value that is not a
		// String makes the cast throw.
		return "cart/payment/" + (String) params.get(ParameterKey.PAYMENT_METHOD_ID);
	}
	
	@Override
	protected RequestMethod getMethod() {
		return RequestMethod.DELETE;
	}
	
	@Override
	protected Class getParserClass() {
		return DeletePaymentOptionParser.class;
	}
}
