/*
 * Fetches delivery options for a service token from the checkout data manager. The data manager
 * returns them as a List of DeliveryOption through the callback.
 */
package com.obrenor.mobile.android.library.checkout.dataservices.action;

import com.obrenor.app.DataOperationException;
import com.obrenor.app.checkout.CheckoutDataManager;
import com.obrenor.app.model.DeliveryOption;
import com.obrenor.app.model.PendingResult;

import java.util.List;

public class TmDeliveryOptionsAction extends TmDataAction<List<DeliveryOption>> {

	private String serviceToken;

	public TmDeliveryOptionsAction(final String serviceToken) {
		this.serviceToken = serviceToken;
	}

	@Override
	protected PendingResult<List<DeliveryOption>> doRequest(CheckoutDataManager dataManager) throws DataOperationException {
		return dataManager.getDeliveryOptions(serviceToken, callback);
	}
}
