// Stand-in for the legacy AdMob SDK (com.google.ads, 6.x), which no registry serves: no ad is ever delivered.
package com.google.ads;

/**
 * Stand-in: told how an ad request went.
 */
public interface AdListener {
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);

	void onLeaveApplication(Ad ad);
}
