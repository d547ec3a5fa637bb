package com.obrenor.mobile.android.library.checkout.dataservices.action;

import com.obrenor.app.DataOperationException;
import com.obrenor.app.checkout.CheckoutDataManager;
import com.obrenor.app.model.Cart;
import com.obrenor.app.model.PendingResult;

/**
 * Action to retrieve a cart.
 */
public class TmCartDetailAction extends TmDataAction<Cart> {

	private String serviceToken;

	/**
	 * Constructor for the action object.
	 *
	 * @param serviceToken The service token
	 */
	public TmCartDetailAction(String serviceToken) {
		this.serviceToken = serviceToken;
	}

	/**
	 * Forwards the constructor token with the inherited callback. Results arrive through that
	 * callback, not the return value.
	 */
	@Override
	protected PendingResult<Cart> doRequest(CheckoutDataManager dataManager) throws DataOperationException {
		return dataManager.getCartDetails(serviceToken, callback);
	}
}
