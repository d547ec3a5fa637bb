/*
 * Fetches full details for a list of events, one after another, by running an S3EventDetailRequest
 * for each event's tap id on this request's HTTP client. It returns only the details that came
 * back non-null.
 */
package com.obrenor.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.model.Event;
import com.obrenor.app.model.S3ConfigParams;
import com.obrenor.app.ws.ParameterKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class S3AllEventsDetailsRequest extends HttpRequest<List<Event>> {

	/**
	 * Events whose details will be fetched, taken from the EVENTS parameter.
	 */
	private List<Event> events;
	private Map<ParameterKey, Object> params;
	private DataCallback<List<Event>> cb;

	private S3ConfigParams s3ConfigParams; 

	public S3AllEventsDetailsRequest(Map<ParameterKey, Object> params, DataCallback<List<Event>> cb,
			S3ConfigParams configParams) {
		this.cb = cb;
		this.params = params;
		this.s3ConfigParams = configParams;

		// This is an unchecked cast, so a non-list value in EVENTS fails here, but a list holding
		// other element types fails only later, during iteration.
		this.events = (List<Event>) params.get(ParameterKey.EVENTS);  

		if (events == null){
			new IllegalArgumentException("EVENTS parameter is missing.");
		}
	}

	@Override
	public List<Event> call() throws Exception {
		List<Event> resultList = new ArrayList<>(events.size());
		// get detailed event by eventid
		for (Event event : events) {
			// The same params map is reused and its EVENT_ID is overwritten for each event. After
			// the call, the caller's map holds the last event's id.
			params.put(ParameterKey.EVENT_ID, event.getTapId());
			// The callback is null, so each detail request returns its result without notifying
			// anyone.
			S3EventDetailRequest request = new S3EventDetailRequest(params, null, 
					s3ConfigParams);
			request.setHttpClient(getHttpClient());
			Event result = request.call();
			// Events whose details come back null are dropped, so the result can be shorter than
			// the input list.
			if (result != null) {
				resultList.add(result);
			}
		}
		return resultList;
	}
}
