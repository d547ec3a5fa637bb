// Stand-in for the Greystripe Android SDK, which no registry serves: no ad is ever delivered.
package com.greystripe.android.sdk;

import android.content.Context;
import android.view.View;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in: a Greystripe banner. A refresh never brings an ad, so no listener is ever told of one; the caller's
 * own time-out reports the failure.
 */
public class BannerView extends View {

	private final Set<BannerListener> listeners = new CopyOnWriteArraySet<BannerListener>();

	public BannerView(Context context) {
		super(context);
	}

	public void addListener(BannerListener listener) {
		listeners.add(listener);
	}

	public void refresh() {
		// no ad to deliver
	}
}
