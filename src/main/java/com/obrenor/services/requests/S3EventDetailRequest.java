/*
 * Fetches one event's details.json from the event bucket with a GET and parses it with
 * S3EventDetailParser into an Event. The object key is derived from the event id.
 */
package com.obrenor.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.model.Event;
import com.obrenor.app.model.S3ConfigParams;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.services.parsers.S3EventDetailParser;

import java.util.Map;

public class S3EventDetailRequest extends AbstractS3Request<Event> {
	
	public S3EventDetailRequest(Map<ParameterKey, Object> params, DataCallback<Event> callback,  
			S3ConfigParams configParams) throws DataOperationException{
		super(params, callback, configParams);
	}

	@Override
	protected RequestMethod getMethod() {
		return RequestMethod.GET;
	}

	@Override
	protected void validateParameters(final Map parameters) throws DataOperationException{
		ParameterKey[] keysToValidate = { ParameterKey.EVENT_ID };
		validateParameters(parameters, keysToValidate);
		
		// EVENT_ID must be a String, or the cast throws ClassCastException. An empty id is
		// rejected with IllegalArgumentException, not DataOperationException.
		String id = (String) parameters.get(ParameterKey.EVENT_ID);
		if (id.length() == 0) {
			throw new IllegalArgumentException(getClass().getSimpleName() + 
					" .validateParameters(): no event id exists in the parameter map.");
		}
	}

	@Override
	protected String getURIPath() {
		return s3ConfigParams.getEventBucket();
	}

	@Override
	protected String getURIPathExtensions(final Map parameters) {
		// The key is sharded by the first two characters of the id. For example, "ab123" gives
		// "ab/ab123/details.json", and an id shorter than two characters makes substring throw.
		String id = parameters.get(ParameterKey.EVENT_ID).toString();
		String prefix = id.substring(0, 2);
		return prefix + "/" + id + "/details.json";
	}
	
	@Override
	protected Class getParserClass() {
		return S3EventDetailParser.class;
	} 
}
