// Stand-in for the legacy AdMob SDK (com.google.ads, 6.x), which no registry serves: no ad is ever delivered.
package com.google.ads;

/**
 * Stand-in: an AdMob ad unit (banner or interstitial).
 */
public interface Ad {
	void loadAd(AdRequest request);

	void setAdListener(AdListener listener);

	void stopLoading();
}
