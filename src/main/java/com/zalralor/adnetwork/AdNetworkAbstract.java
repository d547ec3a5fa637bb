/*
 * Base behaviour shared by the ad providers. The constructor finds the layout's ad container and
 * gives it a semi-transparent background. Subclasses add their banner view to it and call
 * requestAd, and their SDK callbacks report back through adReceived and adFailed. A failure
 * re-requests the ad until the attempt counter passes MAX_ATTEMPTS, then hides the container; a
 * success shows it. View changes are posted to a Handler bound to the thread that built the
 * object, and destroy clears the container one second later.
 */
package com.zalralor.adnetwork;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.Strings;

abstract class AdNetworkAbstract implements IAdNetwork {
	
	static final String TAG_ABS_AD = AdNetworkAbstract.class.getName();
    
	protected RelativeLayout adContainer;
	protected Handler handler = new Handler();
	private static final int MAX_ATTEMPTS = 3; 
	/**
	 * Starts at 1 and is incremented by every requestAd. The first request makes it 2, the next
	 * two failures retry (at 2 and 3), and the third failure (at 4) hides the container instead.
	 */
	private int attempts = 1; 
	
	AdNetworkAbstract(Activity activity) {
		// AdNetworkHelper only builds a network when this view exists, so along that path the cast
		// receives a non-null container.
		adContainer = (RelativeLayout) activity.findViewById(R.id.ad_container);
		adContainer.setBackgroundDrawable(ThemeManager.FACTORY.newSemiTransparentDrawable());
	}

	@Override
	public void requestAd() {
		Log.i(TAG_ABS_AD, Strings.build("requestAd() being executed for class", "->", getConcreteClass()));
		attempts++;
	}

	@Override
	public void pause() {
		//default Ad logic for when the activity is paused
	}
	
	@Override
	public void resume() {
		//default Ad logic for when the activity is resumed
	}
	
	@Override
	public void adReceived() {
		handler.post(new Runnable() {
			public void run() {
				Log.i(TAG_ABS_AD, Strings.build("Ad Received for class ", getConcreteClass()));
				if (adContainer != null) {
					adContainer.setVisibility(View.VISIBLE);
				}

			}
		});
	}

	@Override
	public void adFailed() {
		Log.e(TAG_ABS_AD, Strings.build("Ad Failed for class ", getConcreteClass()));
		if (attempts <= MAX_ATTEMPTS) {
			// Dispatches to the subclass override, so the provider loads again; this call runs
			// directly on the callback's thread rather than being posted.
			requestAd();
		} else {
			handler.post(new Runnable() {
				public void run() {
					Log.i(TAG_ABS_AD, Strings.build("Ad Failed for class ", getConcreteClass()));
					if (adContainer != null) {
						adContainer.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	@Override
	public void destroy() {
		//default Ad logic for when the activity is destroyed
		//clear the container view after a short delay
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (adContainer != null) {
					adContainer.removeAllViews();
					// Once this is null, the null checks in the posted runnables skip any
					// callbacks that arrive after destroy.
					adContainer = null;
				}
			}
		}, 1000);
	}
	
	String getConcreteClass() {
		return getClass().getSimpleName();
	}
	

}
