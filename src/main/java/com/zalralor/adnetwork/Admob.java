/*
 * Wraps an AdMob banner. The constructor builds a banner AdView from the configured publisher id
 * and adds it to the container, and requestAd loads a fresh AdRequest into it. The inner listener
 * forwards receive and failure callbacks to the base class's show and retry logic. destroy swaps
 * in a listener with no overrides before dropping the view.
 */
package com.zalralor.adnetwork;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.zalralor.app_1588.R;
import com.zalralor.events.AdListenerAdapter;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

class Admob extends AdNetworkAbstract {
	static final String TAG = Admob.class.getName();
	
	private MoroAdListener listener = new MoroAdListener();
	private DummyAdListener dummyListener = new DummyAdListener();
	private AdView adView;
	
	Admob(Activity activity, DataRow adData) {
		super(activity);
		String publisherId = adData.getValue(R.string.K_PROVIDER_SIDE_IDENTIFIER);
		// With an empty id no AdView exists, so requestAd only logs and counts an attempt, and no
		// callback ever arrives.
		if (!Utils.isEmpty(publisherId)) { //validate Admob publisherID
			adView = new AdView(activity, AdSize.BANNER, publisherId);
			adView.setAdListener(listener);
	        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        adContainer.addView(adView, lp);
		}
	}

	@Override
	public void destroy() {
		if (adView != null) {
			// The dummy listener keeps late SDK callbacks from reaching adReceived or adFailed on
			// this destroyed instance.
			adView.setAdListener(dummyListener);
			adView = null;
		}
		super.destroy();
	}

	@Override
	public void requestAd() {
		super.requestAd();
		if (adView != null) { //no view without a publisher id
			adView.loadAd(new AdRequest());
		}
	}

	//Admob listeners
	private class MoroAdListener extends AdListenerAdapter {
		@Override
		public void onReceiveAd(Ad ad) {
			adReceived();
		}

		@Override
		public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
			adFailed();
		}
	}
	private class DummyAdListener extends AdListenerAdapter {}
}
