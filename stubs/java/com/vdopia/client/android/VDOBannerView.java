// Stand-in for the Vdopia Android SDK, which no registry serves: no ad is ever delivered.
package com.vdopia.client.android;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in: a Vdopia banner. Once shown in a window it reports that there is no banner.
 */
public class VDOBannerView extends View {

	public VDOBannerView(Activity activity, String size, int refreshInterval) {
		super(activity);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		VDO.AdEventListener listener = VDO.getListener();
		if (listener != null) {
			listener.noBanner(this);
		}
	}
}
