package com.obrenor.mobile.android.library.checkout;

import android.content.Context;

import com.obrenor.mobile.android.library.tmcheckout.system.ConnectivityReceiver;

/**
 * One-time set-up of what the checkout library needs from the host application's context, done before the
 * toolkit starts: the preferences store and the connectivity watch.
 */
public class TmCheckoutInit {

	private static Context appContext;

	/** Sets up once per application context; later calls with the same application do nothing. */
	public static synchronized void setup(Context context) {
		Context app = context.getApplicationContext();
		if (app != appContext) {
			appContext = app;
			TmCheckoutPreferences.init(app);
			ConnectivityReceiver.register(app);
		}
	}
}
