package com.obrenor.mobile.android.library.checkout.dataservices.action;

import com.obrenor.app.DataOperationException;
import com.obrenor.app.checkout.CheckoutDataManager;
import com.obrenor.app.model.PendingResult;
import com.obrenor.app.model.TAPCertificate;

/**
 * Action to load the certifiacte.  When successful the TAPCertificate object is returned.
 */
public class TmCertificateAction extends TmDataAction<TAPCertificate> {

	/**
	 * Constructor for action. No paramters.
	 */
	public TmCertificateAction() {
		// no-op
	}

	/**
	 * Takes no input. The returned PendingResult is what TmDataAction.cancel() stops if cancelled
	 * mid-request.
	 */
	@Override
	protected PendingResult<TAPCertificate> doRequest(CheckoutDataManager dataManager) throws DataOperationException {
		return dataManager.getCertificate(callback);
	}
}
