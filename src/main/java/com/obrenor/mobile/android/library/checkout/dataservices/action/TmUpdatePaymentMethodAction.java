/*
 * Sends an updated PaymentMethod with a service token to the checkout data manager, which returns
 * a PaymentMethod through the callback.
 */
package com.obrenor.mobile.android.library.checkout.dataservices.action;

import com.obrenor.app.DataOperationException;
import com.obrenor.app.checkout.CheckoutDataManager;
import com.obrenor.app.model.PaymentMethod;
import com.obrenor.app.model.PendingResult;

public class TmUpdatePaymentMethodAction extends TmDataAction<PaymentMethod> {

	private PaymentMethod method;

	private String serviceToken;

	/**
	 * Constructor of the action object.
	 *
	 * @param method The updated payment metho
	 * @param serviceToken The service token
	 */
	public TmUpdatePaymentMethodAction(PaymentMethod method, String serviceToken) {
		this.method = method;
		this.serviceToken = serviceToken;
	}

	@Override
	protected PendingResult<PaymentMethod> doRequest(CheckoutDataManager dataManager) throws DataOperationException {
		// When the action runs through DataActionHandler.execute, the callback here is that
		// handler, which reposts the result to its own thread.
		return dataManager.updatePaymentMethod(method, serviceToken, callback);
	}
}
