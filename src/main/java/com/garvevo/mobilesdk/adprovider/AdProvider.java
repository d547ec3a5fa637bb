package com.garvevo.mobilesdk.adprovider;

import android.content.Context;

import com.garvevo.mobilesdk.configuration.AdConfiguration;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.PreviousAdDisplayStatus;
import com.garvevo.mobilesdk.mraid.MRAIDController;
import com.garvevo.mobilesdk.view.internal.AdView;

/**
 * Provides the banner container with the views of the ads to display, one at a time.
 */
public interface AdProvider {

	/**
	 * Asks for the next ad; the answer comes through the callback.
	 *
	 * @param previousAdDisplayStatus how the display of the previous ad went
	 */
	void getNextAd(AdConfiguration adConfiguration, Context context, OnAdCallback callback,
			PreviousAdDisplayStatus previousAdDisplayStatus);

	/** Sets the size of the container the ads are shown in. */
	void setAdSize(MRAIDController.Dimensions adSize);

	void destroy();

	void pause();

	void resume();

	/**
	 * The answers of {@link AdProvider#getNextAd}.
	 */
	interface OnAdCallback {

		/** The ad currently displayed (a mediation ad) stays, refreshed with the given configuration. */
		void onKeep(Ad mediationConfig);

		void onError(AdProviderException cause);

		/** A new view, to be loaded and displayed. */
		void onAd(AdView adView);
	}
}
