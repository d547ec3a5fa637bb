/*
 * A GET to the TAP market path whose query carries the required latitude and longitude, with the
 * reply read by MarketIdParser.
 */
package com.obrenor.tap.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.model.MarketId;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.tap.services.parsers.MarketIdParser;

import java.util.Map;

/**
 * Retrieves the market that a location lies in.
 */
public class MarketIdRequest extends AbstractTAPRequest<MarketId> {

	public MarketIdRequest(Map parameters, DataCallback<MarketId> cb) throws DataOperationException {
		super(parameters, cb);
	}

	@Override
	protected void validateParameters(Map parameters) throws DataOperationException {
		// Lists the keys the base class's validator requires.
		ParameterKey[] keysToValidate = { ParameterKey.LAT, ParameterKey.LONG };
		validateParameters(parameters, keysToValidate);
	}

	@Override
	protected String getURIPathExtensions(Map parameters) {
		return "market";
	}

	@Override
	protected String getQueryString(Map parameters) {
		// Each value is appended as its string form, so lat 51.5 and long -0.12 give
		// lat=51.5&long=-0.12.
		return "lat=" + parameters.get(ParameterKey.LAT) + "&long=" + parameters.get(ParameterKey.LONG);
	}

	@Override
	protected RequestMethod getMethod() {
		return RequestMethod.GET;
	}

	@Override
	protected Class getParserClass() {
		return MarketIdParser.class;
	}
}
