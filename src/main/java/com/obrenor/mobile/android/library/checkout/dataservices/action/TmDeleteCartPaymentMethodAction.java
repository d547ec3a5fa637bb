package com.obrenor.mobile.android.library.checkout.dataservices.action;

import com.obrenor.app.DataOperationException;
import com.obrenor.app.checkout.CheckoutDataManager;
import com.obrenor.app.model.PaymentMethod;
import com.obrenor.app.model.PendingResult;

/**
 * Action to delete a cart payment method.
 */
public class TmDeleteCartPaymentMethodAction extends TmDataAction<Boolean> {

	private PaymentMethod method;

	private String serviceToken;

	/**
	 * Constructor of the action object.
	 *
	 * @param method The PaymentMethod.
	 * @param serviceToken The service token
	 */
	public TmDeleteCartPaymentMethodAction(PaymentMethod method, String serviceToken) {
		this.method = method;
		this.serviceToken = serviceToken;
	}

	/**
	 * Unlike TmDeletePaymentMethodAction, this call takes a service token and uses
	 * deleteCartPaymentMethod.
	 */
	@Override
	protected PendingResult<Boolean> doRequest(CheckoutDataManager dataManager) throws DataOperationException {
		return dataManager.deleteCartPaymentMethod(method, serviceToken, callback);
	}
}
