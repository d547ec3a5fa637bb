package com.obrenor.tap.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.model.Event;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.tap.services.parsers.EventListParser;

import java.util.List;
import java.util.Map;

/**
 * EventSearchRequest
 */
public class EventSearchRequest extends AbstractTAPRequest<List<Event>> {

	/**
	 * EventSearchRequest constructor
	 * 
	 * @param params parameters to be passed into the service call
	 * @param cb an optional callback for the service call; can be null
	 */
	public EventSearchRequest(Map params, DataCallback<List<Event>> cb) throws DataOperationException{
		super(params, cb);
	}

	@Override
	protected String getQueryString(Map params) {
		// SEARCH_FILTER is sent unchanged as q, so "rock" gives "q=rock". The path stays "events",
		// and the search terms travel only in the query.
		return "q="+(String) params.get(ParameterKey.SEARCH_FILTER);
	}
	
	@Override
	protected String getURIPathExtensions(Map params) {
		return "events";
	}
	
	@Override
	public RequestMethod getMethod() {
		return RequestMethod.GET;
	}

	@Override
	protected Class getParserClass() {
		 return EventListParser.class;
	}

	@Override
	protected void validateParameters(Map params)
			throws DataOperationException {
		ParameterKey keysToValidate[] = {ParameterKey.SEARCH_FILTER};
		// Only SEARCH_FILTER is required, with no credentials.
		validateParameters(params, keysToValidate);
	}
}
