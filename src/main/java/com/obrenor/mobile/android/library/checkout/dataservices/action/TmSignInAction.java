/*
 * Signs a member in with email and password through the checkout data manager; the resulting
 * Member comes back through the callback.
 */
package com.obrenor.mobile.android.library.checkout.dataservices.action;

import com.obrenor.app.DataOperationException;
import com.obrenor.app.checkout.CheckoutDataManager;
import com.obrenor.app.model.Member;
import com.obrenor.app.model.PendingResult;

public class TmSignInAction extends TmDataAction<Member> {

	private String email;

	private String password;

	public TmSignInAction(String email, String password) {
		this.email = email;
		this.password = password;
	}

	@Override
	protected PendingResult<Member> doRequest(CheckoutDataManager dataManager) throws DataOperationException {
		return dataManager.signIn(email, password, callback);
	}

}
