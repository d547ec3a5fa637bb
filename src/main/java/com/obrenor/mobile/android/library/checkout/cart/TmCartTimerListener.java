/*
 * Callback pair for a timer: onTick receives the time as a String and onExpired carries no data.
 */
package com.obrenor.mobile.android.library.checkout.cart;

public interface TmCartTimerListener {

    public void onTick(String time);
    public void onExpired();
}
