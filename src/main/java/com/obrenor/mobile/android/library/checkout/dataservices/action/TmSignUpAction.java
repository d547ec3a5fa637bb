/*
 * Registers a new member from a name, email, password, numeric country id and post code. The
 * checkout data manager returns the created Member through the callback.
 */
package com.obrenor.mobile.android.library.checkout.dataservices.action;

import com.obrenor.app.DataOperationException;
import com.obrenor.app.checkout.CheckoutDataManager;
import com.obrenor.app.model.Member;
import com.obrenor.app.model.PendingResult;

public class TmSignUpAction extends TmDataAction<Member> {

    private String name;

    private String email;

    private String password;

    private int countryId;

    private String postCode;

    public TmSignUpAction(String name, String email, String password, int countryId, String postCode) {
        this.name = name;
        this.email = email;
        this.password = password;
        this.countryId = countryId;
        this.postCode = postCode;
    }

    @Override
    protected PendingResult<Member> doRequest(CheckoutDataManager dataManager) throws DataOperationException {
        // Arguments go to the data manager in the same order the constructor takes them.
        return dataManager.signUp(name, email, password, countryId, postCode, callback);
    }

}
