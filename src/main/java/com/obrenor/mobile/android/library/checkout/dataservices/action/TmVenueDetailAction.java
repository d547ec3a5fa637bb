/*
 * Fetches the details of one venue. doRequest passes the venue id and market id kept by the
 * constructor, with the inherited callback, to the data manager and returns its pending Venue
 * result unchanged.
 */
package com.obrenor.mobile.android.library.checkout.dataservices.action;

import com.obrenor.app.DataOperationException;
import com.obrenor.app.checkout.CheckoutDataManager;
import com.obrenor.app.model.PendingResult;
import com.obrenor.app.model.Venue;

public class TmVenueDetailAction extends TmDataAction<Venue> {

    private String id;
    private String marketid;

    public TmVenueDetailAction(String id, String marketid) {
        this.id = id;
        this.marketid = marketid;
    }

    @Override
    protected PendingResult<Venue> doRequest(CheckoutDataManager dataManager) throws DataOperationException {
        return dataManager.getVenueDetails(id, marketid, callback);
    }
}
