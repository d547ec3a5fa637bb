/*
 * Plugs VDOPIA into mediation: MediationPlugin calls getMediatedAd, which delegates to the
 * factory's createVdopiaAdView. It passes along the NetworkMonitor given at construction, which
 * the ad views use for their MediationReporter.
 */
package com.garvevo.mobilesdk.mediation.vdopia.internal;

import com.garvevo.mobilesdk.BaseException;
import com.garvevo.mobilesdk.adprovider.AdViewFactory;
import com.garvevo.mobilesdk.configuration.AdConfiguration;
import com.garvevo.mobilesdk.mediation.MediationPlugin;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.monitor.NetworkMonitor;
import com.garvevo.mobilesdk.view.internal.AdView;

/**
 *  A {@link MediationPlugin} implementation for the VDOPIA ad network.
 *
 */
public class VdopiaPlugin extends MediationPlugin {

    private NetworkMonitor networkMonitor;

    public VdopiaPlugin(AdViewFactory factory, NetworkMonitor networkMonitor) {
        super(factory);
        this.networkMonitor = networkMonitor;
    }

    @Override
    protected AdView getMediatedAd(AdConfiguration adConfiguration, Ad mediationConfig) throws BaseException {
        // The factory decides which VDOPIA ad view to build for this configuration.
        return getFactory().createVdopiaAdView(adConfiguration, mediationConfig, networkMonitor);
    }

}
