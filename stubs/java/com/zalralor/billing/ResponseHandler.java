/*
 * Stand-in for Google Play in-app billing v2 (the "Dungeons" sample's com.zalralor.billing), a billing
 * service that can't be had here: passes billing's answers to the registered observer.
 */
package com.zalralor.billing;

public final class ResponseHandler {

    private static PurchaseObserver observer;

    private ResponseHandler() {
    }

    public static synchronized void register(PurchaseObserver purchaseObserver) {
        observer = purchaseObserver;
    }

    public static synchronized void unregister(PurchaseObserver purchaseObserver) {
        if (observer == purchaseObserver) {
            observer = null;
        }
    }

    static synchronized void responseCodeReceived(final BillingService.RequestPurchase request,
            final Consts.ResponseCode responseCode) {
        if (observer != null) {
            final PurchaseObserver target = observer;
            target.post(new Runnable() {
                public void run() {
                    target.onRequestPurchaseResponse(request, responseCode);
                }
            });
        }
    }

    static synchronized void responseCodeReceived(final BillingService.RestoreTransactions request,
            final Consts.ResponseCode responseCode) {
        if (observer != null) {
            final PurchaseObserver target = observer;
            target.post(new Runnable() {
                public void run() {
                    target.onRestoreTransactionsResponse(request, responseCode);
                }
            });
        }
    }
}
