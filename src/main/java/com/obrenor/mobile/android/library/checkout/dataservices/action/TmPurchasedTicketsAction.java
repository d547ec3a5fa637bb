package com.obrenor.mobile.android.library.checkout.dataservices.action;

import com.obrenor.app.DataOperationException;
import com.obrenor.app.checkout.CheckoutDataManager;
import com.obrenor.app.model.Event;
import com.obrenor.app.model.PendingResult;
import com.obrenor.app.model.PurchasedTicket;

import java.util.List;

public class TmPurchasedTicketsAction extends TmDataAction<List<PurchasedTicket>> {

	private Event event;
	private String username;

	/**
	 * Constructor of the action object.
	 *
	 * @param event The event 
	 * @param username The username of the user that purchased the tickets
	 */
	public TmPurchasedTicketsAction(Event event, String username) {
		this.event = event;
		this.username = username;
	}

	/**
	 * Event and username are forwarded as given. Neither is checked for null here, so the data
	 * manager gets them unchanged.
	 */
	@Override
	protected PendingResult<List<PurchasedTicket>> doRequest(CheckoutDataManager dataManager) throws DataOperationException {
		return dataManager.getPurchasedTickets(event, username, callback);
	}
}
