package com.obrenor.tap.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.Utils;
import com.obrenor.app.model.Event;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.parsers.ParseException;
import com.obrenor.services.requests.HttpRequest;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OrderHistoryRequest fetches the list of non archived orders
 * and if ARCHIVED = true also fetches the archived orders and
 * merges them together before returning them.
 */
public class OrderHistoryRequest extends HttpRequest<List<Event>> {

	private static Logger logger = LoggerFactory.getLogger(OrderHistoryRequest.class);
	private DataCallback<List<Event>> cb;
    private Map<ParameterKey, Object> params;

	/**
	 * params is kept by reference. call() writes ARCHIVED into it, so the caller's map is changed.
	 */
	public OrderHistoryRequest(Map<ParameterKey, Object> params, DataCallback<List<Event>> cb) throws DataOperationException{
		this.cb = cb;
		this.params = params;

        if(Utils.isEmpty((String)this.params.get(ParameterKey.USERNAME))){
            new IllegalArgumentException("USERNAME parameter is missing.");
        }

        if(Utils.isEmpty((String) this.params.get(ParameterKey.PASSWORD))){
            new IllegalArgumentException("PASSWORD parameter is missing.");
        }
	}

	@Override
	public List<Event> call() throws DataOperationException, ParseException {
		List<Event> events = null;

		boolean shouldBeArchived = false;
		Object archiveObj = params.get(ParameterKey.ARCHIVED);
		// Only a Boolean true enables the archive fetch, and a missing key means false. A value
		// that is not a Boolean throws ClassCastException.
		if(archiveObj!=null && ((Boolean)archiveObj)==true){
			shouldBeArchived = true;
		}


		// by default the calls for order history only get NON archive orders
		// keep this default by setting ARCHIVED to false in params
		params.put(ParameterKey.ARCHIVED, false);
		// Sub-requests get a null callback, and their results are returned through call().
		OrderHistoryTAPRequest orderHistoryRequest = new OrderHistoryTAPRequest(params, null);
		// Both sub-requests use this request's HTTP client.
		orderHistoryRequest.setHttpClient(this.getHttpClient());
		events = orderHistoryRequest.call();
		logger.debug("OrderHistoryRequest.call() non archived event count="+events.size());

		// if we need archive orders then make the request and aggregate to the normal orders
		if(shouldBeArchived){
			// The same map is reused with ARCHIVED flipped. After call() the caller's map holds
			// true.
			params.put(ParameterKey.ARCHIVED, true);
			orderHistoryRequest = new OrderHistoryTAPRequest(params, null);
			orderHistoryRequest.setHttpClient(this.getHttpClient());
			List<Event> archiveEvents = orderHistoryRequest.call();
			logger.debug("OrderHistoryRequest.call() archived event count="+archiveEvents.size());

			// A null or empty first list is replaced by the archive list. Otherwise archived
			// entries are appended to the first sub-request's list, so 3 plus 2 gives 5, with the
			// archived 2 last.
			if(Utils.isEmpty(events)){
				events = archiveEvents;
			}
			else if(!Utils.isEmpty(archiveEvents)){
				events.addAll(archiveEvents);
			}
		}

		return events;
	}
}
