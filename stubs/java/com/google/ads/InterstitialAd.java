// Stand-in for the legacy AdMob SDK (com.google.ads, 6.x), which no registry serves: no ad is ever delivered.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in: an AdMob interstitial. Every request ends in {@link AdRequest.ErrorCode#NO_FILL}, told on the main
 * thread, so there is never anything to show.
 */
public class InterstitialAd implements Ad {

	private AdListener listener;

	public InterstitialAd(Activity activity, String adUnitId) {
	}

	@Override
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onFailedToReceiveAd(InterstitialAd.this, AdRequest.ErrorCode.NO_FILL);
				}
			}
		});
	}

	@Override
	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	@Override
	public void stopLoading() {
	}

	public void show() {
	}
}
