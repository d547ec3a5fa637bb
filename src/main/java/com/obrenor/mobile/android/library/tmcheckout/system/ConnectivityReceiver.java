/*
 * Registers itself with the application context for connectivity broadcasts and, on each one,
 * pushes the current connected state to TmToolkitCheckout.
 */
package com.obrenor.mobile.android.library.tmcheckout.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obrenor.mobile.android.library.checkout.TmToolkitCheckout;

/**
 * Tells the checkout toolkit when the network connection comes and goes.
 */
@SuppressWarnings("deprecation")
public class ConnectivityReceiver extends BroadcastReceiver {

	/** Registers a receiver with the application context for connectivity changes. */
	public static void register(Context context) {
		// Each call registers a new receiver, so calling it twice delivers every change twice;
		// TmCheckoutInit.setup calls it once per application context.
		context.getApplicationContext().registerReceiver(new ConnectivityReceiver(),
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The state is read fresh from the ConnectivityManager rather than from the broadcast's
		// extras.
		TmToolkitCheckout.setConnected(isConnected(context));
	}
}
