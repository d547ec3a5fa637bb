/*
 * Plugs Millennial into mediation. It keeps the network monitor given at construction and, when
 * asked for a mediated ad, has the base class's factory build the Millennial view from the ad
 * configuration, the mediation config and that monitor.
 */
package com.garvevo.mobilesdk.mediation.millennial.internal;

import com.garvevo.mobilesdk.BaseException;
import com.garvevo.mobilesdk.adprovider.AdViewFactory;
import com.garvevo.mobilesdk.configuration.AdConfiguration;
import com.garvevo.mobilesdk.mediation.MediationPlugin;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.monitor.NetworkMonitor;
import com.garvevo.mobilesdk.view.internal.AdView;

public class MillennialPlugin extends MediationPlugin {

    private NetworkMonitor networkMonitor;

    public MillennialPlugin(AdViewFactory factory, NetworkMonitor networkMonitor) {
        super(factory);
        this.networkMonitor = networkMonitor;
    }

    /**
     * Any BaseException thrown by the factory passes straight to the caller.
     */
    @Override
    protected AdView getMediatedAd(AdConfiguration adConfiguration, Ad mediationConfig) throws BaseException {
        return getFactory().createMillenialAdView(adConfiguration, mediationConfig, networkMonitor);
    }
}
