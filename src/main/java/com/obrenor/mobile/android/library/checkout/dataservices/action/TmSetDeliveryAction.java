/*
 * Sets the chosen delivery option, by id, under a service token and gets a Cart back through the
 * callback.
 */
package com.obrenor.mobile.android.library.checkout.dataservices.action;

import com.obrenor.app.DataOperationException;
import com.obrenor.app.checkout.CheckoutDataManager;
import com.obrenor.app.model.Cart;
import com.obrenor.app.model.PendingResult;

public class TmSetDeliveryAction extends TmDataAction<Cart> {

	private String serviceToken;
	private String deliveryId;

	/**
	 * Constructor for the action object.
	 *
	 * @param deliveryId The delivery id
	 * @param serviceToken The service token
	 */
	public TmSetDeliveryAction(String deliveryId, String serviceToken) {
		this.deliveryId = deliveryId;
		this.serviceToken = serviceToken;
	}

	@Override
	protected PendingResult<Cart> doRequest(CheckoutDataManager dataManager) throws DataOperationException {
		// The constructor takes the delivery id before the token, which is the same order the data
		// manager call uses.
		return dataManager.setDeliveryOption(deliveryId, serviceToken, callback);
	}
}
