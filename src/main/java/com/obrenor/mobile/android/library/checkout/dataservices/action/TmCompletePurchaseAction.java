/*
 * Asks the checkout data manager to complete the purchase for an event using a service token. The
 * resulting Order is delivered through the callback passed into the call.
 */
package com.obrenor.mobile.android.library.checkout.dataservices.action;

import com.obrenor.app.DataOperationException;
import com.obrenor.app.checkout.CheckoutDataManager;
import com.obrenor.app.model.Event;
import com.obrenor.app.model.Order;
import com.obrenor.app.model.PendingResult;

public class TmCompletePurchaseAction extends TmDataAction<Order> {

	private String serviceToken;
	private Event event;
	
	public TmCompletePurchaseAction(Event event, String serviceToken) {
		this.event = event;
		this.serviceToken = serviceToken;
	}	
	
	@Override
	protected PendingResult<Order> doRequest(CheckoutDataManager dataManager) throws DataOperationException {
		return dataManager.completePurchase(event, serviceToken, callback);
	}
	
}
