package com.obrenor.tap.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.model.Event;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.tap.services.parsers.TapFeatureEventParser;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches popular events for one market with a GET. TapFeatureEventParser reads the response into
 * a List<Event>.
 */
public class TapFeatureEventsRequest extends AbstractTAPRequest<List<Event>>{
	
	private static Logger logger = LoggerFactory.getLogger(TapFeatureEventsRequest.class);
	
	/**
	 * Constructor
	 * @param parameter map with necessary parameters.
	 * @throws DataOperationException - if there is an error while setting up the request (parameters missing, etc)
	 */
	public TapFeatureEventsRequest(Map<ParameterKey, Object> parameters,
			DataCallback<List<Event>> cb) throws DataOperationException {
		super(parameters, cb);
	}
	
	/**
	 * Uses a GET request.
	 */
	@Override
	protected RequestMethod getMethod() {
		return RequestMethod.GET;
	}
	
	/**
	 * Verifies parameters for TAP Feature Events support
	 */
	@Override
	protected void validateParameters(Map parameters)
			throws DataOperationException {
		// MARKET_ID is the only required key; it is read with toString, so any type is accepted.
		ParameterKey[] keysToValidate = { ParameterKey.MARKET_ID };
		validateParameters(parameters, keysToValidate);
	}
	
	/**
	 * Builds the relevant URI for a tap feature events request
	 */
	@Override
	protected String getURIPathExtensions(Map parameters) {
		String marketId = parameters.get(ParameterKey.MARKET_ID).toString();
		// The query travels inside the path extension rather than through getQueryString. It is
		// not URL-encoded, e.g. 5 gives events/popular?market_id=5.
		return "events/popular?market_id=" + marketId;
	}

	/**
	 * Returns the appropriate parser to process the request
	 */
	@Override
	protected Class getParserClass() {
		return TapFeatureEventParser.class;
	}
}
