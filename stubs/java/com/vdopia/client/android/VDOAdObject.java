// Stand-in for the Vdopia Android SDK, which no registry serves: no ad is ever delivered.
package com.vdopia.client.android;

/**
 * Stand-in: an in-app (interstitial) ad. Loading it always ends in "no in-app ad".
 */
public class VDOAdObject {

	VDOAdObject() {
	}

	public void loadAndDisplayAd(Object parameters, double timeoutSeconds) {
		VDO.AdEventListener listener = VDO.getListener();
		if (listener != null) {
			listener.noInApp(this);
		}
	}

	public void closeCurrentAd() {
	}
}
