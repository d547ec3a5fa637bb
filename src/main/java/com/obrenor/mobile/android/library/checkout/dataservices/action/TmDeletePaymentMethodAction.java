/*
 * Deletes a payment method through the checkout data manager. Unlike the cart payment method
 * delete, it takes no service token, and a Boolean outcome comes back through the callback.
 */
package com.obrenor.mobile.android.library.checkout.dataservices.action;

import com.obrenor.app.DataOperationException;
import com.obrenor.app.checkout.CheckoutDataManager;
import com.obrenor.app.model.PaymentMethod;
import com.obrenor.app.model.PendingResult;

public class TmDeletePaymentMethodAction extends TmDataAction<Boolean> {

	private PaymentMethod method;
	
	public TmDeletePaymentMethodAction(PaymentMethod method) {
		this.method = method;
	}
	
	@Override
	protected PendingResult<Boolean> doRequest(CheckoutDataManager dataManager) throws DataOperationException {
		return dataManager.deletePaymentMethod(method, callback);
	}
	
}
