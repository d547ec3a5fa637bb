// Stand-in for the Greystripe Android SDK, which no registry serves: no ad is ever delivered.
package com.greystripe.android.sdk;

import android.content.Context;
import android.view.View;

/**
 * Stand-in: a Greystripe banner. A refresh never brings an ad, so no listener is ever told of one; the caller's
 * own time-out reports the failure.
 */
public class BannerView extends View {

	public BannerView(Context context) {
		super(context);
	}

	public void addListener(BannerListener listener) {
		// never told: there is no ad
	}

	public void refresh() {
		// no ad to deliver
	}
}
