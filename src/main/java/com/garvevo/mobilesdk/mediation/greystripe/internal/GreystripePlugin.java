/*
 * Supplies Greystripe ad views to the mediation layer. On first use, getMediatedAd initializes the
 * Greystripe SDK once per plugin instance, then asks the factory for a Greystripe view.
 * Initialization takes the application id from the configuration given to the constructor, while
 * each view is built with the configuration passed to that call.
 */
package com.garvevo.mobilesdk.mediation.greystripe.internal;

import android.content.Context;

import com.garvevo.mobilesdk.BaseException;
import com.garvevo.mobilesdk.adprovider.AdViewFactory;
import com.garvevo.mobilesdk.configuration.AdConfiguration;
import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.mediation.MediationPlugin;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.monitor.NetworkMonitor;
import com.garvevo.mobilesdk.view.internal.AdView;
import com.greystripe.android.sdk.GSSDK;

public class GreystripePlugin extends MediationPlugin {
	private static final LogUtil LOGGER = LogUtil.getInstance(GreystripePlugin.class);
	private NetworkMonitor networkMonitor;
	private boolean initializedSDK = false;
	private AdConfiguration adConfiguration;
	private Context context;
	public GreystripePlugin(AdViewFactory factory, NetworkMonitor networkMonitor, Context context, AdConfiguration adConfiguration) {
		super(factory);
		this.networkMonitor = networkMonitor;
		this.adConfiguration = adConfiguration;
		this.context = context;
	}

	private void initGreystripeSDK() {
		GSSDK.initialize(context, adConfiguration.getGreystripeConfiguration().getApplicationId());
	}

	@Override
	protected AdView getMediatedAd(AdConfiguration adConfiguration, Ad mediationConfiguration) throws BaseException {
		// The flag is set only after initialize returns, so if initialization throws, the next
		// call tries again.
		if (!initializedSDK) {
			initGreystripeSDK();
			initializedSDK = true;
		}
		AdView adview = getFactory().createGreystripeAdView(adConfiguration, mediationConfiguration, networkMonitor);
		LOGGER.d("Created Greystripe ad: " + adview.hashCode());
		return adview;
	}
}
