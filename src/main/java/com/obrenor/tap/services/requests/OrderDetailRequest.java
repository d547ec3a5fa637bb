package com.obrenor.tap.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.model.PurchasedTicket;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.tap.services.parsers.OrderDetailParser;

import java.util.List;
import java.util.Map;

/**
 * OrderDetailRequest
 */
public class OrderDetailRequest extends AbstractTAPRequest<List<PurchasedTicket>> {

	/**
	 * OrderDetailRequest() constructor
	 *
	 * @param params parameters to be passed into the service call
	 * @param callback an optional callback for the service call; can be null
	 */
	public OrderDetailRequest(Map<ParameterKey, Object> params, DataCallback<List<PurchasedTicket>> callback) throws DataOperationException{
		super(params, callback);
	}

	@Override
	protected RequestMethod getMethod() {
		return RequestMethod.GET;
	}

	@Override
	protected void validateParameters(Map params)
			throws DataOperationException {
		// All three keys are required. PurchasedTicketsRequest sets ORDER_ID in the map before
		// each call.
		ParameterKey keysToValidate[] = {ParameterKey.USERNAME, ParameterKey.PASSWORD, ParameterKey.ORDER_ID};
		validateParameters(params, keysToValidate);
	}

	@Override
	protected String getURIPathExtensions(Map params) {
		// ORDER_ID is concatenated as its string form, so any type works. An id of 1234 gives
		// "member/order/1234".
		return "member/order/"+params.get(ParameterKey.ORDER_ID);
	}
	
	@Override
	protected Class getParserClass() {
		 return OrderDetailParser.class;
	}

}
