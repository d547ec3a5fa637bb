/*
 * Takes no inputs and asks the checkout data manager to cancel the cart; a Boolean outcome arrives
 * through the callback.
 */
package com.obrenor.mobile.android.library.checkout.dataservices.action;

import com.obrenor.app.DataOperationException;
import com.obrenor.app.checkout.CheckoutDataManager;
import com.obrenor.app.model.PendingResult;

public class TmCancelCartAction extends TmDataAction {

	public TmCancelCartAction() {
		// no-op
	}

	@Override
	protected PendingResult<Boolean> doRequest(CheckoutDataManager dataManager) throws DataOperationException {
		return dataManager.cancelCart(callback);
	}
}
