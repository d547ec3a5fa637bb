/*
 * Provider stub: requestAd, pause and resume are empty, so requestAd neither logs nor counts
 * attempts and no ad loads.
 */
package com.zalralor.adnetwork;

import android.app.Activity;

import com.zalralor.models.DataRow;

class SmartAds extends AdNetworkAbstract {
	static final String TAG = SmartAds.class.getName();
	
	SmartAds(Activity activity, DataRow adData) {
		super(activity);
	}

	@Override
	public void requestAd() {
	}

	@Override
	public void pause() {
	}
	
	@Override
	public void resume() {
	}
}
