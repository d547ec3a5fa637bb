/*
 * Stand-in for Google Play in-app billing v2 (the "Dungeons" sample's com.zalralor.billing), a billing
 * service that can't be had here: receives billing's answers on its handler's thread.
 */
package com.zalralor.billing;

import android.app.Activity;
import android.os.Handler;

public abstract class PurchaseObserver {

    private final Handler handler;

    public PurchaseObserver(Activity activity, Handler handler) {
        this.handler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
            long purchaseTime, String developerPayload);

    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode);

    void post(Runnable answer) {
        handler.post(answer);
    }
}
