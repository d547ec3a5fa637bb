/*
 * Stand-in for Google Play in-app billing v2 (the "Dungeons" sample's com.zalralor.billing), a billing
 * service that can't be had here (the v2 service is gone from devices). Billing is there and nothing is ever
 * paid: a purchase request is answered RESULT_USER_CANCELED (no payment), and restoring finds nothing.
 * Only a test's own call to setTestAnswers makes it answer otherwise.
 */
package com.zalralor.billing;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class BillingService extends Service {

    private static boolean billingSupported = true;
    private static Consts.ResponseCode purchaseAnswer = Consts.ResponseCode.RESULT_USER_CANCELED;

    /**
     * For tests only: whether billing is supported, and the answer a purchase request then gets.
     */
    public static void setTestAnswers(boolean supported, Consts.ResponseCode purchaseResponse) {
        billingSupported = supported;
        purchaseAnswer = purchaseResponse;
    }

    public class RequestPurchase {
        public final String mProductId;

        RequestPurchase(String productId) {
            mProductId = productId;
        }
    }

    public class RestoreTransactions {
    }

    public BillingService() {
    }

    public void setContext(Context context) {
        attachBaseContext(context);
    }

    public boolean checkBillingSupported(String itemType) {
        return billingSupported;
    }

    public boolean requestPurchase(String productId, String itemType, String developerPayload) {
        if (!billingSupported) {
            return false;
        }
        ResponseHandler.responseCodeReceived(new RequestPurchase(productId), purchaseAnswer);
        return true;
    }

    public boolean restoreTransactions() {
        if (!billingSupported) {
            return false;
        }
        ResponseHandler.responseCodeReceived(new RestoreTransactions(), Consts.ResponseCode.RESULT_OK);
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
