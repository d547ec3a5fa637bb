// Stand-in for the Greystripe Android SDK, which no registry serves: no ad is ever delivered.
package com.greystripe.android.sdk;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in: the Greystripe SDK. No interstitial ever becomes ready.
 */
public class GSSDK {

	private static GSSDK sharedInstance;

	private GSSDK() {
	}

	public static synchronized GSSDK initialize(Context context, String applicationId) {
		if (sharedInstance == null) {
			sharedInstance = new GSSDK();
		}
		return sharedInstance;
	}

	public static synchronized GSSDK getSharedInstance() {
		return sharedInstance;
	}

	public boolean isAdReady() {
		return false;
	}

	public void displayAd(Activity activity) {
		// nothing is ready to display
	}
}
