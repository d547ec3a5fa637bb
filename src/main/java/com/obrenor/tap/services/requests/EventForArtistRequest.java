/*
 * Looks up events for one artist with a GET to events, carrying the artist id and a row limit in
 * the path. EventListParser parses the reply. The artist id must be present and non-empty.
 */
package com.obrenor.tap.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.model.Event;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.tap.services.parsers.EventListParser;

import java.util.List;
import java.util.Map;

public class EventForArtistRequest extends AbstractTAPRequest<List<Event>> {
	/**
	 * EventForArtistRequest() constructor
	 *
	 * @param params parameters to be passed into the service call
	 * @param callback an optional callback for the service call; can be null
	 */
	public EventForArtistRequest(Map params, DataCallback<List<Event>> callback) throws DataOperationException{
		super(params, callback);
	}

	@Override
	protected String getURIPathExtensions(Map params) {
		// The row limit is fixed, so artist id 7 always gives events?artist_id=7&rows=100.
		return "events?artist_id=" + ( (String) params.get(ParameterKey.ARTIST_ID) ) + "&rows=100";
	}

	@Override
	protected RequestMethod getMethod() {
		return RequestMethod.GET;
	}

	@Override
	protected Class getParserClass() {
		 return EventListParser.class;
	}

	@Override
	protected void validateParameters(Map params)
	throws DataOperationException {
		ParameterKey keysToValidate[] = {ParameterKey.ARTIST_ID};
		validateParameters(params, keysToValidate);
		// In addition to the key check above, an empty artist id is rejected here with an
		// unchecked IllegalArgumentException.
		String id = (String) params.get(ParameterKey.ARTIST_ID);
		if(id.length() == 0){
			throw new IllegalArgumentException(this.getClass().getSimpleName()
						+" .validateParameters(): no event id exists in the parameter map.");
		}
	}
}
