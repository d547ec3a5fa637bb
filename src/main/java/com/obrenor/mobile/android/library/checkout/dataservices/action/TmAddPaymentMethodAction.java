package com.obrenor.mobile.android.library.checkout.dataservices.action;

import com.obrenor.app.DataOperationException;
import com.obrenor.app.checkout.CheckoutDataManager;
import com.obrenor.app.model.PaymentMethod;
import com.obrenor.app.model.PendingResult;
import com.obrenor.app.model.TAPCertificate;

/**
 * Action to add a Payment methods.  When successful the PaymentMethod is returned.
 */
public class TmAddPaymentMethodAction extends TmDataAction<PaymentMethod> {

	private PaymentMethod method;

	private TAPCertificate certificate;

	private String serviceToken;

	/**
	 * Constructor of the action object.
	 *
	 * @param method The payment method to add
	 * @param certificate The certifiate to use on this call
	 * @param serviceToken The service token
	 */
	public TmAddPaymentMethodAction(PaymentMethod method, TAPCertificate certificate, String serviceToken) {

		this.method = method;
		this.certificate = certificate;
		this.serviceToken = serviceToken;
	}

	/**
	 * Certificate and token are forwarded unchanged. The inherited callback must be set before
	 * run(), or the data manager receives null.
	 */
	@Override
	protected PendingResult<PaymentMethod> doRequest(CheckoutDataManager dataManager) throws DataOperationException {
		return dataManager.addPaymentMethod(method, certificate, serviceToken, callback);
	}
}
