// Stand-in for the legacy AdMob SDK (com.google.ads, 6.x), which no registry serves: no ad is ever delivered.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

/**
 * Stand-in: an AdMob banner. Every request ends in {@link AdRequest.ErrorCode#NO_FILL}, told on the main thread.
 */
public class AdView extends RelativeLayout implements Ad {

	private AdListener listener;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	@Override
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NO_FILL);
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
}
