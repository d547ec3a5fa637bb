/*
 * Takes no inputs and fetches the credit card types from the checkout data manager, which returns
 * them through the callback as a List of CreditCard.
 */
package com.obrenor.mobile.android.library.checkout.dataservices.action;

import com.obrenor.app.DataOperationException;
import com.obrenor.app.checkout.CheckoutDataManager;
import com.obrenor.app.model.CreditCard;
import com.obrenor.app.model.PendingResult;

import java.util.List;

public class TmCreditCardTypesAction extends TmDataAction<List<CreditCard>> {
	
	public TmCreditCardTypesAction() {
		// no-op
	}

	@Override
	protected PendingResult<List<CreditCard>> doRequest(CheckoutDataManager dataManager) throws DataOperationException {
		return dataManager.getCreditCardTypes(callback);
	}
}
