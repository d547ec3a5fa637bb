package com.obrenor.tap.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.model.Event;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.tap.services.parsers.OrderHistoryParser;

import java.util.List;
import java.util.Map;

/**
 * OrderHistoryTAPRequest makes the actual call to TAP to retrieve
 * either archived or non archived orders.
 */
public class OrderHistoryTAPRequest extends AbstractTAPRequest<List<Event>> {
	
	/**
	 * OrderHistoryTAPRequest constructor
	 * 
	 * @param params parameters to be passed into the service call
	 * @param cb an optional callback for the service call; can be null
	 */
	public OrderHistoryTAPRequest(Map<ParameterKey, Object> params, DataCallback<List<Event>> cb) throws DataOperationException{
		super(params, cb);
	}
	
	@Override
	protected RequestMethod getMethod() {
		return RequestMethod.GET;
	}

	@Override
	protected String getQueryString(Map params) {
		// ARCHIVED is required by validation, so the query is always "archived=true" or
		// "archived=false". A missing value would fail on unboxing.
		String qStr = "archived="+Boolean.toString((Boolean)params.get(ParameterKey.ARCHIVED));
		
		return qStr;
	}
	
	@Override
	protected void validateParameters(Map params)
			throws DataOperationException {
		// ARCHIVED must be set explicitly by callers, and OrderHistoryRequest sets it before each
		// of its calls.
		ParameterKey keysToValidate[] = {ParameterKey.USERNAME, ParameterKey.PASSWORD, ParameterKey.ARCHIVED};
		validateParameters(params, keysToValidate);
	}
	@Override
	protected String getURIPathExtensions(Map params) {
		return "member/orders";
	}
	
	@Override
	protected Class getParserClass() {
		 return OrderHistoryParser.class;
	}

}
