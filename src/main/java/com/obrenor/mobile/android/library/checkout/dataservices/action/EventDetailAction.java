/*
 * Asks the checkout data manager for one event's details by id; the data manager reports the Event
 * through the callback passed in.
 */
package com.obrenor.mobile.android.library.checkout.dataservices.action;

import com.obrenor.app.DataOperationException;
import com.obrenor.app.checkout.CheckoutDataManager;
import com.obrenor.app.model.Event;
import com.obrenor.app.model.PendingResult;

public class EventDetailAction extends TmDataAction<Event> {

	private String eventId;

	public EventDetailAction(final String eventId) {
		this.eventId = eventId;
	}

	@Override
	protected PendingResult<Event> doRequest(CheckoutDataManager dataManager)
			throws DataOperationException {
		return dataManager.getTAPEventDetails(eventId, callback);
	}

}
