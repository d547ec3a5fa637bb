// Stand-in for the Millennial Media Android SDK (MMSDK 4.x), which no registry serves: no ad is ever delivered.
package com.millennialmedia.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.Hashtable;

/**
 * Stand-in: a Millennial ad view. Every call for an ad fails, told to the listener on the main thread.
 */
public class MMAdView extends FrameLayout {

	private MMAdListener listener;

	public MMAdView(Activity activity, String apid, String adType, int refreshInterval,
			Hashtable<String, String> metaValues) {
		super(activity);
	}

	public void setListener(MMAdListener listener) {
		this.listener = listener;
	}

	public void callForAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.MMAdFailed(MMAdView.this);
				}
			}
		});
	}

	/**
	 * Stand-in: told how an ad call went.
	 */
	public interface MMAdListener {
		void MMAdReturned(MMAdView adView);

		void MMAdFailed(MMAdView adView);

		void MMAdClickedToNewBrowser(MMAdView adView);

		void MMAdClickedToOverlay(MMAdView adView);

		void MMAdOverlayLaunched(MMAdView adView);

		void MMAdRequestIsCaching(MMAdView adView);

		void MMAdCachingCompleted(MMAdView adView, boolean success);
	}
}
