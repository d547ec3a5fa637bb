/*
 * Fetches payment options for a service token. It returns the same List of PaymentMethod type as
 * the member billing action but calls getPaymentOptions on the data manager.
 */
package com.obrenor.mobile.android.library.checkout.dataservices.action;

import com.obrenor.app.DataOperationException;
import com.obrenor.app.checkout.CheckoutDataManager;
import com.obrenor.app.model.PaymentMethod;
import com.obrenor.app.model.PendingResult;

import java.util.List;

public class TmPaymentOptionsAction extends TmDataAction<List<PaymentMethod>> {

	private String serviceToken;

	public TmPaymentOptionsAction(final String serviceToken) {
		this.serviceToken = serviceToken;
	}

	@Override
	protected PendingResult<List<PaymentMethod>> doRequest(CheckoutDataManager dataManager) throws DataOperationException {
		return dataManager.getPaymentOptions(serviceToken, callback);
	}

}
