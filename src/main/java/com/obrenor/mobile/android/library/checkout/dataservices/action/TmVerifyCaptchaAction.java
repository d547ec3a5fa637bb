/*
 * Submits a captcha for verification. doRequest passes the Captcha kept by the constructor, with
 * the inherited callback, to the data manager and returns its pending String result as is.
 */
package com.obrenor.mobile.android.library.checkout.dataservices.action;

import com.obrenor.app.DataOperationException;
import com.obrenor.app.checkout.CheckoutDataManager;
import com.obrenor.app.model.Captcha;
import com.obrenor.app.model.PendingResult;

public class TmVerifyCaptchaAction extends TmDataAction<String> {

	private Captcha captcha;

	public TmVerifyCaptchaAction(Captcha captcha) {
		this.captcha = captcha;
	}

	@Override
	protected PendingResult<String> doRequest(CheckoutDataManager ds)
			throws DataOperationException {
		return ds.verifyCaptcha(captcha, callback);
	}

}
