/*
 * Requests the upsell options for one service token. doRequest passes the token kept by the
 * constructor, with the inherited callback, to the data manager and returns its pending list
 * result.
 */
package com.obrenor.mobile.android.library.checkout.dataservices.action;

import com.obrenor.app.DataOperationException;
import com.obrenor.app.checkout.CheckoutDataManager;
import com.obrenor.app.model.PendingResult;
import com.obrenor.app.model.Upsell;

import java.util.List;

public class TmUpsellOptionsAction extends TmDataAction<List<Upsell>> {

    private String serviceToken;

    public TmUpsellOptionsAction(String serviceToken){
        this.serviceToken = serviceToken;
    }

    @Override
    protected PendingResult<List<Upsell>> doRequest(CheckoutDataManager ds) throws DataOperationException {
        return ds.getUpsellOptions(serviceToken, callback);
    }

}
