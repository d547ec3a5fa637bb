/*
 * Shows a Millennial full-screen ad by wrapping an MMAdView created with the full-screen
 * transition type, rather than by extending it. loadContent sets the listener and, on the UI
 * thread, either reports a forced failure or requests an ad. The listener acts only on callbacks
 * from its own MMAdView: it reports impression, load and view on return, an error on failure, and
 * a dismissal once the overlay activity finishes. setAdViewCallback must be called before
 * loadContent. refresh does nothing.
 */
package com.garvevo.mobilesdk.mediation.millennial.internal;

import android.app.Activity;
import android.view.ViewGroup;

import com.garvevo.mobilesdk.configuration.AdConfiguration;
import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.mediation.ActivityFinishReporter;
import com.garvevo.mobilesdk.mediation.MediationReporter;
import com.garvevo.mobilesdk.model.AdAnimation;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.AdStatus;
import com.garvevo.mobilesdk.model.internal.MediationPartnerId;
import com.garvevo.mobilesdk.monitor.NetworkMonitor;
import com.garvevo.mobilesdk.view.internal.AdView;
import com.garvevo.mobilesdk.view.internal.AdViewCallback;
import com.garvevo.mobilesdk.view.internal.SafeRunnable;
import com.millennialmedia.android.MMAdView;

public class MillennialInterstitialView implements AdView {

    private static final LogUtil LOGGER = LogUtil.getInstance(MillennialInterstitialView.class);
    /**
     * Overlay activity class name that the finish listener waits on after the ad opens.
     */
    private static final String MILLENNIAL_INTERSTITIAL_ACTIVITY = "com.millennialmedia.android.MMAdViewOverlayActivity";
    private AdConfiguration adConfiguration;
    private Ad mediationConfig;
    private AdViewCallback adViewCallback;
    private MediationReporter mediationReporter;
    private Activity activity;

    /**
     * The only view whose callbacks are acted on; callbacks carrying any other instance are
     * ignored.
     */
    private MMAdView mmAdView;

    private MMAdView.MMAdListener mmAdListener = new MMAdView.MMAdListener() {
        @Override
        public void MMAdReturned(MMAdView mmAdView) {
            // Compares by identity, not equals, so only this wrapper's own MMAdView counts.
            if (mmAdView == MillennialInterstitialView.this.mmAdView) {
                LOGGER.d("MMAdReturned");
                // Follows the banner's order: impression, then load callback, then view. There is
                // no loaded flag, so every return from this view is reported.
                mediationReporter.reportImpression(activity, adConfiguration, mediationConfig.getDeliveryID());
                adViewCallback.adViewDidLoad(MillennialInterstitialView.this);
                mediationReporter.reportView(activity, adConfiguration, mediationConfig.getDeliveryID());
            }
        }

        @Override
        public void MMAdRequestIsCaching(MMAdView mmAdView) {
            LOGGER.d("MMAdRequestIsCaching");
        }

        @Override
        public void MMAdOverlayLaunched(MMAdView mmAdView) {
            if (mmAdView == MillennialInterstitialView.this.mmAdView) {
                LOGGER.d("MMAdOverlayLaunched");
                // A new finish reporter is made for each overlay launch. Its listener reports the
                // dismissal with a null argument.
                ActivityFinishReporter activityFinishedTask = new ActivityFinishReporter(activity);
                activityFinishedTask.listenForFinish(MILLENNIAL_INTERSTITIAL_ACTIVITY,
                        new ActivityFinishReporter.OnActivityFinishedListener() {
                            @Override
                            public void finished() {
                                adViewCallback.onInterstitialDismiss(null);
                            }
                        });
            }
        }

        @Override
        public void MMAdFailed(MMAdView mmAdView) {
            if (mmAdView == MillennialInterstitialView.this.mmAdView) {
                LOGGER.d("MMAdFailed");
                mediationReporter.reportError(activity, adConfiguration, mediationConfig.getDeliveryID());
                // Failures pass null, not this wrapper, as the view.
                adViewCallback.adViewDidFailLoading(null, new Exception());
            }
        }

        @Override
        public void MMAdClickedToOverlay(MMAdView mmAdView) {
            LOGGER.d("MMAdClickedToOverlay");
        }

        @Override
        public void MMAdClickedToNewBrowser(MMAdView mmAdView) {
            LOGGER.d("MMAdClickedToNewBrowser");
        }

        @Override
        public void MMAdCachingCompleted(MMAdView mmAdView, boolean success) {
            LOGGER.d("MMAdCachingCompleted");
        }
    };

    public MillennialInterstitialView(Activity activity, AdConfiguration adConfiguration, Ad mediationConfig, NetworkMonitor networkMonitor) {
        // The ad type is fixed to the full-screen transition and the configured ad type is not
        // used. The refresh interval comes from the mediation config.
        this.mmAdView = new MMAdView(activity, adConfiguration.getMillennialConfiguration().getApid(), "MMFullScreenAdTransition", mediationConfig.getRefreshInterval(), adConfiguration.getMillennialConfiguration().getMetaValues());
        this.mmAdView.setId(1897808289);
        this.activity = activity;
        this.mediationReporter = new MediationReporter(networkMonitor, MediationPartnerId.MILLENNIAL.name());
        this.adConfiguration = adConfiguration;
        this.mediationConfig = mediationConfig;
    }

    @Override
    public AdAnimation getAdAnimation() {
        // No animation is supplied for the full-screen ad.
        return null;
    }

    @Override
    public AdStatus getAdStatus() {
        return AdStatus.SUCCESS;
    }

    @Override
    public AdViewCallback getAdViewCallback() {
        return adViewCallback;
    }

    @Override
    public Integer getRefreshInterval() {
        // Reports 0 whatever mediationConfig holds; its interval goes only to the MMAdView.
        return 0;
    }

    @Override
    public boolean isViewable() {
        return true;
    }

    @Override
    public void loadContent(int parentHashCode) {
        activity.runOnUiThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                mmAdView.setListener(mmAdListener);
                // The forced failure is checked before any request, so no ad is fetched and
                // nothing goes to the mediation reporter. The banner instead checks the flag after
                // an ad returns.
                if (adConfiguration.getMillennialConfiguration().isFailLoad()) {
                    adViewCallback.adViewDidFailLoading(null, new Exception());
                } else {
                    mmAdView.callForAd();
                }
            }
        });
    }

    @Override
    public void onAddedToParent(ViewGroup parentView) {

    }

    @Override
    public void onRemovedFromAdContainer() {

    }

    /**
     * Empty: the mediation config and the current ad are left as they are.
     */
    @Override
    public void refresh(Ad mediationConfig) {
    }

    @Override
    public void setAdViewCallback(AdViewCallback adViewCallback) {
        this.adViewCallback = adViewCallback;
    }

    @Override
    public void setClickingEnabled(boolean isClickingEnabled) {

    }

    @Override
    public void setExpandingEnabled(boolean isExpandingEnabled) {

    }

    @Override
    public void setViewable(boolean isViewable) {

    }

    @Override
    public Ad getMediationConfig() {
        return mediationConfig;
    }

    @Override
    public boolean canStop() {
        return true;
    }
}
