/*
 * Shows a VDO in-app interstitial and maps its listener events onto AdViewCallback; unlike the
 * banner, it is not a View itself. The constructor runs kernel init and listener registration on
 * the UI thread. loadContent, also on the UI thread, either fails at once when failLoad is set or
 * requests the interstitial and loads and displays it. interstitialWillShow counts as the
 * successful load and reports impression and view. noInApp closes the ad, reports an error and
 * fails the load. Dismissal forwards onInterstitialDismiss. Both dismissal and noInApp unregister
 * the listener from VdopiaKernel, so no later events reach this instance.
 */
package com.garvevo.mobilesdk.mediation.vdopia.internal;

import android.app.Activity;
import android.view.ViewGroup;

import com.garvevo.mobilesdk.configuration.AdConfiguration;
import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.mediation.MediationReporter;
import com.garvevo.mobilesdk.model.AdAnimation;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.AdStatus;
import com.garvevo.mobilesdk.model.internal.MediationPartnerId;
import com.garvevo.mobilesdk.monitor.NetworkMonitor;
import com.garvevo.mobilesdk.view.internal.AdView;
import com.garvevo.mobilesdk.view.internal.AdViewCallback;
import com.garvevo.mobilesdk.view.internal.SafeRunnable;
import com.vdopia.client.android.VDO;
import com.vdopia.client.android.VDOAdObject;
import com.vdopia.client.android.VDOBannerView;

/**
 * A mediation-ad-view implementation for the VDOPIA ad network.
 */
public class VdopiaInterstitialAd implements AdView {

    private final static LogUtil LOGGER = LogUtil.getInstance(VdopiaInterstitialAd.class);
    private Activity activity;
    private AdConfiguration adConfiguration;
    private Ad mediationConfig;
    /**
     * Set in loadContent; listener events are matched against it by identity, so events for other
     * ad objects are ignored.
     */
    private VDOAdObject interstitial;
    private AdViewCallback adViewCallback;
    private MediationReporter reporter;
    /**
     * Banner events are left empty; only the interstitial events act.
     */
    private VDO.AdEventListener adEventListener = new VDO.AdEventListener() {

        public void bannerTapStarted(VDOBannerView bannerView) {
        }

        public void bannerTapEnded(VDOBannerView bannerView) {
        }

        public void displayedBanner(VDOBannerView bannerView) {
        }

        public void interstitialWillShow(VDOAdObject adObject) {
            if (adObject == interstitial) {
                LOGGER.d("interstitialWillShow");
                // Impression and view are reported before adViewDidLoad is signalled.
                reporter.reportImpression(activity, adConfiguration, mediationConfig.getDeliveryID());
                reporter.reportView(activity, adConfiguration, mediationConfig.getDeliveryID());
                adViewCallback.adViewDidLoad(VdopiaInterstitialAd.this);
            }
        }

        public void interstitialDidDismiss(VDOAdObject adObject) {
            if (adObject == interstitial) {
                LOGGER.d("interstitialDidDismiss");
                // The guard avoids the IllegalStateException getInstance throws when the kernel is
                // gone.
                if (VdopiaKernel.isInitialized()) {
                    VdopiaKernel.getInstance().removeAdEventListener(adEventListener);
                }
                // Dismissal is passed on with a null argument.
                adViewCallback.onInterstitialDismiss(null);
            }
        }

        public void noBanner(VDOBannerView bannerView) {
        }

        public void noInApp(VDOAdObject adObject) {
            if (adObject == interstitial) {
                LOGGER.d("noInApp");
                // The current ad is closed before the error is reported and the listener is
                // removed.
                interstitial.closeCurrentAd();
                reporter.reportError(activity, adConfiguration, mediationConfig.getDeliveryID());
                if (VdopiaKernel.isInitialized()) {
                    VdopiaKernel.getInstance().removeAdEventListener(adEventListener);
                }
                // The failure is reported without a view.
                adViewCallback.adViewDidFailLoading(null, new Exception());
            }
        }

        public void noPreApp(VDOAdObject adObject) {
        }

        public void playedInApp(VDOAdObject adObject) {
        }

        public void playedPreApp(VDOAdObject adObject) {
        }
    };

    /**
     * Registration runs at once when called on the UI thread and is posted otherwise, as in the
     * banner view.
     */
    public VdopiaInterstitialAd(final Activity activity, final AdConfiguration adConfiguration,
                                Ad mediationConfig, NetworkMonitor networkMonitor) {
        activity.runOnUiThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                VdopiaKernel.init(activity, adConfiguration.getVdopiaConfiguration());
                VdopiaKernel.getInstance().registerAdEventListener(adEventListener);
            }
        });

        reporter = new MediationReporter(networkMonitor, MediationPartnerId.VDOPIA.name());
        this.activity = activity;
        this.adConfiguration = adConfiguration;
        this.mediationConfig = mediationConfig;
    }

    @Override
    public AdAnimation getAdAnimation() {
        return mediationConfig.getAnimation();
    }

    @Override
    public AdStatus getAdStatus() {
        // Reports SUCCESS whatever the load outcome.
        return AdStatus.SUCCESS;
    }

    @Override
    public AdViewCallback getAdViewCallback() {
        return adViewCallback;
    }

    @Override
    public Integer getRefreshInterval() {
        return mediationConfig.getRefreshInterval();
    }

    @Override
    public boolean isViewable() {
        return true;
    }

    @Override
    public void onAddedToParent(ViewGroup parent) {
    }

    /**
     * Nothing is unregistered here; the listener stays until dismissal or noInApp.
     */
    @Override
    public void onRemovedFromAdContainer() {
    }

    @Override
    public void refresh(Ad mediationConfig) {
    }

    @Override
    public void setAdViewCallback(AdViewCallback adViewCallback) {
        this.adViewCallback = adViewCallback;
    }

    @Override
    public void setClickingEnabled(boolean enabled) {
    }

    @Override
    public void setExpandingEnabled(boolean enabled) {
    }

    @Override
    public void setViewable(boolean viewable) {
    }

    /**
     * The ads load is initiated in this method on the UI thread: an in-app
     * interstitial is requested from VDO and loaded and displayed.
     * When the interstitial dismisses a
     * {@link VDO.AdEventListener#interstitialDidDismiss(VDOAdObject)} will be fired.
     *
     * @param containerHashcode The Hashcode of the Ad container
     * @see AdView
     */
    @Override
    public void loadContent(int containerHashcode) {
        activity.runOnUiThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                // Here the failLoad check runs on the UI thread, so the failure callback also
                // arrives there.
                if (adConfiguration.getVdopiaConfiguration().isFailLoad()) {
                    adViewCallback.adViewDidFailLoading(null, new Exception());
                } else {
                    // Each call replaces interstitial, so events for an earlier ad object fail the
                    // identity checks.
                    interstitial = VDO.requestInApp(activity);
                    interstitial.loadAndDisplayAd(null, 3D);
                }
            }
        });
    }

    /**
     * Retrieve the {@link Ad} that was used to initialize this ad view.
     *
     * @return a {@link Ad}
     */
    @Override
    public Ad getMediationConfig() {
        return mediationConfig;
    }

    @Override
    public boolean canStop() {
        return true;
    }

}
