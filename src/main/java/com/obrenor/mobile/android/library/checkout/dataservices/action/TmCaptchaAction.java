/*
 * Requests a Captcha for the given member from the checkout data manager. The member is stored at
 * construction and passed to the call when the action runs.
 */
package com.obrenor.mobile.android.library.checkout.dataservices.action;

import com.obrenor.app.DataOperationException;
import com.obrenor.app.checkout.CheckoutDataManager;
import com.obrenor.app.model.Captcha;
import com.obrenor.app.model.Member;
import com.obrenor.app.model.PendingResult;

public class TmCaptchaAction extends TmDataAction<Captcha> {

    private Member member;

    public TmCaptchaAction(Member member) {
        this.member = member;
    }

    @Override
    protected PendingResult<Captcha> doRequest(CheckoutDataManager dataManager) throws DataOperationException {
        return dataManager.getCaptcha(member, callback);
    }
}
