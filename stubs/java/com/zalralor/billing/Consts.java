/*
 * Stand-in for Google Play in-app billing v2 (the "Dungeons" sample's com.zalralor.billing), a billing
 * service that can't be had here: the states and answers billing reports.
 */
package com.zalralor.billing;

public final class Consts {

    private Consts() {
    }

    public enum PurchaseState {
        PURCHASED
    }

    public enum ResponseCode {
        RESULT_OK, RESULT_USER_CANCELED
    }
}
