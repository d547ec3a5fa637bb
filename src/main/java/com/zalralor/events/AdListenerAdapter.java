/*
 * Implements every AdMob AdListener callback as a no-op, so subclasses override only the events
 * they care about.
 */
package com.zalralor.events;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;

/** An empty AdMob AdListener. */
public class AdListenerAdapter implements AdListener {

	public void onReceiveAd(Ad ad) {
	}

	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
	}

	public void onPresentScreen(Ad ad) {
	}

	public void onDismissScreen(Ad ad) {
	}

	public void onLeaveApplication(Ad ad) {
	}
}
