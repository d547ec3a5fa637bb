package com.obrenor.mobile.android.library.checkout.dataservices.action;

import com.obrenor.app.DataOperationException;
import com.obrenor.app.checkout.CheckoutDataManager;
import com.obrenor.app.model.Country;
import com.obrenor.app.model.PendingResult;

import java.util.List;

/**
 * Action to retrieve a country list on a separate thread.  Countries
 * will be reurned on success.
 */
public class TmCountryListAction extends TmDataAction<List<Country>> {

	/**
	 * Constructor for the object.
	 */
	public TmCountryListAction() {
		// no-op
	}

	/**
	 * No parameters. The list comes through the callback, and a thrown exception is reported by
	 * setFailure in run().
	 */
	@Override
	protected PendingResult<List<Country>> doRequest(CheckoutDataManager dataManager) throws DataOperationException {
		return dataManager.getCountries(callback);
	}
}
