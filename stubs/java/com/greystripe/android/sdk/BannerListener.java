// Stand-in for the Greystripe Android SDK, which no registry serves: no ad is ever delivered.
package com.greystripe.android.sdk;

/**
 * Stand-in: told how a banner request went.
 */
public interface BannerListener {
	void onReceivedAd(BannerView bannerView);

	void onFailedToReceiveAd(BannerView bannerView);
}
