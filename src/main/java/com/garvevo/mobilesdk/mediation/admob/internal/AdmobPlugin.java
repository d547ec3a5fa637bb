package com.garvevo.mobilesdk.mediation.admob.internal;

import com.garvevo.mobilesdk.adprovider.AdViewFactory;
import com.garvevo.mobilesdk.adprovider.AdViewFactoryException;
import com.garvevo.mobilesdk.configuration.AdConfiguration;
import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.mediation.MediationPlugin;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.monitor.NetworkMonitor;
import com.garvevo.mobilesdk.view.internal.AdView;

/**
 * Creates an AdView object, which supports mediation with AdMob.
 *
 */
public class AdmobPlugin extends MediationPlugin {

	private static final LogUtil LOGGER = LogUtil.getInstance(AdmobPlugin.class);

	private NetworkMonitor networkMonitor;

	/**
	 * Constructs an AdmobPlugin object.
	 * @param factory the object which will create the requested AdView
	 * @param networkMonitor reporting will be reported to this object
	 */
	public AdmobPlugin(final AdViewFactory factory, final NetworkMonitor networkMonitor) {
		super(factory);
		this.networkMonitor = networkMonitor;
	}

	/**
	 * Every view created here reports to the monitor given at construction; factory exceptions
	 * reach the caller unchanged.
	 */
	@Override
	protected AdView getMediatedAd(final AdConfiguration adConfiguration,
			final Ad mediationConfig)
			throws AdViewFactoryException {
		AdView adview = getFactory().createAdmobAdView(adConfiguration, mediationConfig, networkMonitor);
		return adview;
	}

}
