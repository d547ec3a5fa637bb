/*
 * Wraps one cart upsell update as a data action. The constructor keeps the upsells to drop, the
 * upsells to add and the service token. doRequest passes them, with the inherited callback, to the
 * checkout data manager and returns its pending Cart result.
 */
package com.obrenor.mobile.android.library.checkout.dataservices.action;

import com.obrenor.app.DataOperationException;
import com.obrenor.app.checkout.CheckoutDataManager;
import com.obrenor.app.model.Cart;
import com.obrenor.app.model.PendingResult;
import com.obrenor.app.model.Upsell;

import java.util.List;

public class TmUpdateUpsellsAction extends TmDataAction<Cart> {

	private List<Upsell> upsellsToRemove;
	private List<Upsell> upsellsToAdd;
	private String serviceToken;

	public TmUpdateUpsellsAction(List<Upsell> upsellsToRemove,
			List<Upsell> upsellsToAdd, String serviceToken) {
		this.upsellsToRemove = upsellsToRemove;
		this.upsellsToAdd = upsellsToAdd;
		this.serviceToken = serviceToken;
	}

	@Override
	protected PendingResult<Cart> doRequest(CheckoutDataManager ds)
			throws DataOperationException {
		return ds.updateUpsells(upsellsToRemove, upsellsToAdd,serviceToken, callback);
	}

}
