package com.obrenor.mobile.android.library.checkout.dataservices.action;

import com.obrenor.app.DataOperationException;
import com.obrenor.app.checkout.CheckoutDataManager;
import com.obrenor.app.model.Cart;
import com.obrenor.app.model.Member;
import com.obrenor.app.model.PaymentMethod;
import com.obrenor.app.model.PendingResult;
import com.obrenor.app.model.TAPCertificate;

public class TmSetPaymentAction extends TmDataAction<Cart> {

	private Member member;
	private PaymentMethod paymentMethod;
	private TAPCertificate certificate;
	private String serviceToken;
	/**
	 * Passed on as a double with no rounding here.
	 */
	private double amount;
	private boolean cinRequired;

	/**
	 * Constructor of the action object.
	 *
	 * @param member The member object
	 * @param paymentMethod The PaymentMethod
	 * @param certificate The certificate to use
	 * @param amount The amount to set
	 * @param cinRequired Whether CIN is required or not
	 * @param serviceToken The service token
	 */
	public TmSetPaymentAction(Member member, PaymentMethod paymentMethod, TAPCertificate certificate, double amount, boolean cinRequired, String serviceToken) {
		this.paymentMethod = paymentMethod;
		this.member = member;
		this.certificate = certificate;
		this.amount = amount;
		this.serviceToken = serviceToken;
		this.cinRequired = cinRequired;
	}

	/**
	 * The constructor takes amount, cinRequired, then token, but the data manager takes amount,
	 * token, then cinRequired. Keep this order when editing either call.
	 */
	@Override
	protected PendingResult<Cart> doRequest(CheckoutDataManager dataManager) throws DataOperationException {
		return dataManager.setPaymentOption(member, paymentMethod, certificate, amount, serviceToken, cinRequired, callback);
	}
}
