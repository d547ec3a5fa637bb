/*
 * Removes the given upsell through the checkout data manager, which reports a Cart through the
 * callback passed into the call.
 */
package com.obrenor.mobile.android.library.checkout.dataservices.action;

import com.obrenor.app.DataOperationException;
import com.obrenor.app.checkout.CheckoutDataManager;
import com.obrenor.app.model.Cart;
import com.obrenor.app.model.PendingResult;
import com.obrenor.app.model.Upsell;

public class TmDeleteUpsellAction extends TmDataAction<Cart> {

	private Upsell upsell;

	public TmDeleteUpsellAction(Upsell upsell) {
		this.upsell = upsell;
	}

	@Override
	protected PendingResult<Cart> doRequest(CheckoutDataManager dataManager) throws DataOperationException {
		return dataManager.deleteUpsell(upsell, callback);
	}
}
