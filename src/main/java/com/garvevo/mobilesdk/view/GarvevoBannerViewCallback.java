package com.garvevo.mobilesdk.view;

import android.view.ViewGroup;

/**
 * Tells the application what happens to the ads of a {@link GarvevoBannerView}. Called on the main thread.
 */
public interface GarvevoBannerViewCallback {

	/** An ad has been loaded and is shown. */
	void onAdSuccess();

	/** A default ad (the server had no ad for the placement) has been loaded and is shown. */
	void onAdDefault();

	/** The ad asks for another size. */
	void onAdResize(ViewGroup.LayoutParams resizeParams);

	/** The user left the application through the ad. */
	void onAdLeave();

	/** The ad has given the screen back (closed its expanded view or video). */
	void onAdResume();

	/** The ad has taken over the screen (expanded, or plays a video). */
	void onAdSuspend();

	/** No ad could be loaded. */
	void onAdFailure();
}
