package com.garvevo.mobilesdk.mediation;

import com.garvevo.mobilesdk.BaseException;
import com.garvevo.mobilesdk.adprovider.AdProvider;
import com.garvevo.mobilesdk.adprovider.AdProviderException;
import com.garvevo.mobilesdk.adprovider.AdViewFactory;
import com.garvevo.mobilesdk.configuration.AdConfiguration;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.view.internal.AdView;

/**
 * Base class that mediation plugins extend. 
 * 
 * It implements functionality that is common for all mediations, e.g. catching exceptions and providing collaboration with {@link AdViewFactory}.
 */
public abstract class MediationPlugin {
	
	private AdViewFactory factory;

	/**
	 * Construct new MediationPlugin.
	 * 
	 * @param factory A view factory that is used to get internal instances of views.
	 */
	public MediationPlugin(AdViewFactory factory) {
		this.factory = factory;
	}
	
	protected AdViewFactory getFactory() {
		return factory;
	}

	/**
	 * Starts a mediation ad process.
	 * 
	 * @param callback
	 *            Callback to be called when the view has been fetched from the
	 *            remote location.
	 * @param adConfiguration
	 *            Ad configuration for the unit from the repository.
	 * @param mediationConfig
	 *            Response ad used to exchange information about the unit
	 *            request and the host.
	 */
	public void handleMediation(AdProvider.OnAdCallback callback, AdConfiguration adConfiguration, Ad mediationConfig) {
		// Any exception, including one thrown by callback.onAd itself, is wrapped in
		// AdProviderException and passed to onError instead of propagating.
		try {
			callback.onAd(getMediatedAd(adConfiguration, mediationConfig));
		} catch (Exception e) {
			callback.onError(new AdProviderException(e));
		}
	}

	/** Builds the ad view of the mediation partner. */
	protected abstract AdView getMediatedAd(AdConfiguration adConfiguration, Ad mediationConfig) throws BaseException;
}
