/*
 * Fetches one event's details with a GET to "event/" plus the event id and parses the reply into
 * an Event with TAPEventDetailParser. validateParameters requires the event id key and rejects an
 * empty id.
 */
package com.obrenor.tap.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.model.Event;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.tap.services.parsers.TAPEventDetailParser;

import java.util.Map;

/**
 * Retrieves the details for a TAP event.
 *
 */
public class TAPEventDetailRequest extends AbstractTAPRequest<Event> {

	/**
	 * Constructor
	 * @param parameters: valid event id needed.
	 * @param cb
	 */
	public TAPEventDetailRequest(Map parameters, DataCallback<Event> cb) throws DataOperationException {
		super(parameters, cb);
	}

	@Override
	protected String getURIPathExtensions(Map parameters) {
		return "event/" + parameters.get(ParameterKey.EVENT_ID);
	}

	@Override
	protected RequestMethod getMethod() {
		return RequestMethod.GET;
	}

	@Override
	protected Class getParserClass() {
		return TAPEventDetailParser.class;
	}

	@Override
	protected void validateParameters(Map parameters) throws DataOperationException {
		ParameterKey[] keysToValidate = { ParameterKey.EVENT_ID };
		
		validateParameters(parameters, keysToValidate);
		
		// Casts to String, so the id must be stored as text. An empty id would leave the bare path
		// "event/", so it throws IllegalArgumentException.
		String id = (String) parameters.get(ParameterKey.EVENT_ID);
		
		if (id.length() == 0) {
			throw new IllegalArgumentException(getClass().getSimpleName() + " .validateParameters(): no event id exists in the parameter map.");
		}
	}

}
