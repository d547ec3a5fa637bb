/*
 * Builds the shared ad-view factory and mediation plugin repository, then turns a delivered ad
 * into exactly one outcome for the caller. getNextAd creates both helpers on its first call, so it
 * must run before processAd. processAd picks a path by ad type: a direct Garvevo view, or a
 * mediation plugin with a Garvevo view as fallback. Every outcome goes through a proxy callback
 * that records the last ad, or clears it on error, before forwarding. That last ad and the
 * previous display status decide whether a mediation ad is simply kept in place.
 */
package com.garvevo.mobilesdk.adprovider;

import android.content.Context;

import com.garvevo.mobilesdk.configuration.AdConfiguration;
import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.mediation.MediationPlugin;
import com.garvevo.mobilesdk.mediation.MediationPluginRepository;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.PreviousAdDisplayStatus;
import com.garvevo.mobilesdk.monitor.Monitors;
import com.garvevo.mobilesdk.mraid.MRAIDController;
import com.garvevo.mobilesdk.view.internal.AdView;

public abstract class BaseAdProvider implements AdProvider {
    private static final LogUtil LOGGER = LogUtil.getInstance(BaseAdProvider.class);
    private MediationPluginRepository mediationPluginClient;
    private AdViewFactory factory;
    protected volatile MRAIDController.Dimensions adDimensions;
    /**
     * Set by the proxy callback on onAd and onKeep, and set to null on onError; onMediationAd uses
     * it for the keep check.
     */
    private Ad lastAd;
    /**
     * Replaced on every getNextAd call; only onMediationAd reads it.
     */
    private PreviousAdDisplayStatus previousAdDisplayStatus;
    protected Monitors monitors;

    public BaseAdProvider(Monitors monitors) {
        this.monitors = monitors;
    }

    @Override
    public void getNextAd(AdConfiguration adConfiguration, Context context, OnAdCallback callback, PreviousAdDisplayStatus previousAdDisplayStatus) {
        // Stored before the try, so the keep check sees the latest status even when setup below
        // throws.
        this.previousAdDisplayStatus = previousAdDisplayStatus;
        try {
            // The factory is built once, from the context of the first call; contexts passed later
            // are not used for it.
            if (factory == null) {
                factory = new AdViewFactory(context);
            }

            // The first call builds the repository; later calls only refresh its plugins from the
            // new configuration.
            if (mediationPluginClient == null) {
                mediationPluginClient = new MediationPluginRepository(factory, monitors.getNetworkMonitor(), adConfiguration, context);
            } else {
                mediationPluginClient.updatePlugins(adConfiguration);
            }
        } catch (Exception ex) {
            // Setup errors go to the caller's callback directly, not through the proxy, so lastAd
            // stays unchanged.
            callback.onError(new AdProviderException(ex));
        }
    }

    @Override
    public void setAdSize(MRAIDController.Dimensions adSize) {
        adDimensions = adSize;
    }

    /**
     * A null ad produces a "There are no ads." error, and any exception thrown while dispatching
     * produces a "Failed to provide ad." error; both go through the proxy and clear lastAd.
     */
    protected void processAd(Ad result, AdConfiguration adConfiguration, AdProvider.OnAdCallback onAdCallback) {
        try {
            if (result != null) {
                LOGGER.d("Sending ad callback.");

                // An ad type not covered by these cases matches no branch, and no callback fires.
                switch (result.getAdType()) {
                    case GARVEVO_RICH:
                        onGarvevoAd(result, adConfiguration, onAdCallback);
                        break;
                    case GARVEVO_SIMPLE:
                        onGarvevoAd(result, adConfiguration, onAdCallback);
                        break;
                    case MEDIATION:
                        // Any mediation failure, including a missing plugin, falls back to
                        // rendering the same ad as a Garvevo view.
                        try {
                            onMediationAd(result, adConfiguration, onAdCallback);
                        } catch (Exception e) {
                            onGarvevoAd(result, adConfiguration, onAdCallback);
                        }
                        break;
                }

            } else {
                LOGGER.d("Sending error callback.");
                getProxyCallback(onAdCallback).onError(new AdProviderException("There are no ads."));
            }
        } catch (Exception e) {
            LOGGER.d("Sending error callback");
            getProxyCallback(onAdCallback).onError(new AdProviderException("Failed to provide ad.", e));
        }
    }

    protected void onGarvevoAd(Ad result, AdConfiguration adConfiguration, OnAdCallback onAdCallback) {
        LOGGER.d("Garvevo ad, setting mediation state to no mediation partner.");
        // The proxy's onAd sets lastAd to the view's mediation config.
        getProxyCallback(onAdCallback).onAd(factory.createGarvevoAdView(result, adDimensions, adConfiguration, monitors));
    }

    protected void onMediationAd(Ad result, AdConfiguration adConfiguration, OnAdCallback onAdCallback) throws Exception {
        try {
            //keep mediation ad inview
            if (lastAd != null && result.getMediationPartnerId().equals(lastAd.getMediationPartnerId()) && result.getMediationPartnerId().isKeepEnabled() && PreviousAdDisplayStatus.DISPLAY_SUCCESS.equals(previousAdDisplayStatus)) {
                getProxyCallback(onAdCallback).onKeep(result);
            } else {
                LOGGER.d("Mediation ad, setting mediation state to " + result.getMediationPartnerId() + ".");
                MediationPlugin plugin = mediationPluginClient.getPlugin(result.getMediationPartnerId());
                if (plugin != null) {
                    // The plugin gets the proxy, so whatever it reports also updates lastAd.
                    plugin.handleMediation(getProxyCallback(onAdCallback), adConfiguration, result);
                } else {
                    LOGGER.w("There is no mediation plugin registered for the following partner: " + result.getMediationPartnerId());
                    throw new Exception("There is no mediation plugin registered for the following partner: " + result.getMediationPartnerId());
                }
            }
        } catch (Exception e) {
            // Every failure is rethrown as "Mediation failed", which makes processAd fall back to
            // a Garvevo view.
            throw new Exception("Mediation failed", e);
        }
    }

    /**
     * Each proxy method updates lastAd before it forwards, so the caller already sees the new
     * state when it is notified.
     */
    private OnAdCallback getProxyCallback(final OnAdCallback onAdCallback) {
        return new OnAdCallback() {
            @Override
            public void onKeep(Ad mediationConfig) {
                lastAd = mediationConfig;
                onAdCallback.onKeep(mediationConfig);
            }

            @Override
            public void onError(AdProviderException cause) {
                LOGGER.d("Error, setting mediation state to no mediation partner.");
                lastAd = null;
                onAdCallback.onError(cause);
            }

            @Override
            public void onAd(AdView adView) {
                lastAd = adView.getMediationConfig();
                onAdCallback.onAd(adView);
            }
        };
    }

    public Ad getLastAd() {
        return lastAd;
    }

    public void setLastAd(Ad lastAd) {
        this.lastAd = lastAd;
    }
}
