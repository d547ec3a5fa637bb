/*
 * Fetches one venue by id with a GET to venue/{id}, using a VenueDetailParser that is given the
 * request's market id before each parse so the venue carries it.
 */
package com.obrenor.tap.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.model.Venue;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.services.parsers.ParseException;
import com.obrenor.services.parsers.Parsers;
import com.obrenor.tap.services.parsers.VenueDetailParser;

import java.util.Map;

/**
 * Retrieves the details of a TAP venue; the venue is given the market id of the request.
 */
public class VenueDetailRequest extends AbstractTAPRequest<Venue> {

	private String marketId;

	public VenueDetailRequest(Map parameters, DataCallback<Venue> cb) throws DataOperationException {
		super(parameters, cb);
		// The market id is optional and not validated; without it the parser gets null.
		Object market = parameters.get(ParameterKey.MARKET_ID);
		marketId = market != null ? market.toString() : null;
	}

	@Override
	protected void validateParameters(Map parameters) throws DataOperationException {
		ParameterKey[] keysToValidate = { ParameterKey.VENUE_ID };
		validateParameters(parameters, keysToValidate);
	}

	@Override
	protected String getURIPathExtensions(Map parameters) {
		return "venue/" + parameters.get(ParameterKey.VENUE_ID);
	}

	@Override
	protected RequestMethod getMethod() {
		return RequestMethod.GET;
	}

	@Override
	protected VenueDetailParser getParser() throws ParseException {
		VenueDetailParser parser = (VenueDetailParser) Parsers.getDataParser(VenueDetailParser.class);
		// A null from the lookup means no parser is registered for the class, reported as a
		// ParseException.
		if (parser == null) {
			throw new ParseException("No parser found for " + getClass().getSimpleName());
		}
		// Set on each call so the parsed venue gets this request's market id.
		parser.setMarketId(marketId);
		return parser;
	}
}
