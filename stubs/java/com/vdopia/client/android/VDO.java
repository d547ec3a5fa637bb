// Stand-in for the Vdopia Android SDK, which no registry serves: no ad is ever delivered.
package com.vdopia.client.android;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in: the Vdopia SDK. Its one listener is told that no banner and no in-app ad is available.
 */
public class VDO {

	private static AdEventListener listener;

	public static void initialize(String key, Context context) {
	}

	public static void setListener(AdEventListener adEventListener) {
		listener = adEventListener;
	}

	static AdEventListener getListener() {
		return listener;
	}

	public static VDOAdObject requestInApp(Activity activity) {
		return new VDOAdObject();
	}

	/**
	 * Stand-in: told of the ads' events.
	 */
	public interface AdEventListener {
		void bannerTapStarted(VDOBannerView bannerView);

		void bannerTapEnded(VDOBannerView bannerView);

		void displayedBanner(VDOBannerView bannerView);

		void noBanner(VDOBannerView bannerView);

		void interstitialWillShow(VDOAdObject adObject);

		void interstitialDidDismiss(VDOAdObject adObject);

		void noInApp(VDOAdObject adObject);

		void noPreApp(VDOAdObject adObject);

		void playedInApp(VDOAdObject adObject);

		void playedPreApp(VDOAdObject adObject);
	}
}
