/*
 * Reserves tickets described by a ReserveTicketsParams object under a service token. The checkout
 * data manager reports a Cart through the callback passed into the call.
 */
package com.obrenor.mobile.android.library.checkout.dataservices.action;

import com.obrenor.app.DataOperationException;
import com.obrenor.app.checkout.CheckoutDataManager;
import com.obrenor.app.model.Cart;
import com.obrenor.app.model.PendingResult;
import com.obrenor.app.model.ReserveTicketsParams;

public class TmReserveTicketsAction extends TmDataAction<Cart> {

	private ReserveTicketsParams params;
	private String serviceToken;

	/**
	 * Constructor of the action object.
	 *
	 * @param params The ReserveTicketParams
	 * @param serviceToken The service token
	 */
	public TmReserveTicketsAction(ReserveTicketsParams params, String serviceToken) {
		this.params = params;
		this.serviceToken = serviceToken;
	}

	@Override
	protected PendingResult<Cart> doRequest(CheckoutDataManager dataManager) throws DataOperationException {
		// Both inputs are passed as stored, with no checks, so null params or a null token reach
		// the data manager unchanged.
		return dataManager.reserveTickets(params, serviceToken, callback);
	}
}
