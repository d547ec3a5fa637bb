/*
 * Shows a Millennial banner by extending MMAdView and turning its listener callbacks into
 * AdViewCallback and MediationReporter calls. loadContent registers the listener and requests an
 * ad on the UI thread. The first MMAdReturned after each load or refresh reports an impression, a
 * load and a view, in that order, unless the configuration forces a failure. setAdViewCallback
 * must run before any ad returns, because every callback path dereferences the callback. A click
 * into the overlay reports an expand and, once the overlay activity finishes, a close.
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

public class MillennialAdView extends MMAdView implements AdView {

    private static final LogUtil LOGGER = LogUtil.getInstance(MillennialAdView.class);
    private AdViewCallback adViewCallback;
    private AdConfiguration adConfiguration;
    private Ad mediationConfig;
    private MediationReporter mediationReporter;
    private Activity activity;
    /**
     * Set by the first MMAdReturned and cleared by refresh, so repeated returns for one request
     * are reported once.
     */
    private boolean isLoaded = false;

    private MMAdListener mmAdListener = new MMAdListener() {

        // Class name of the overlay activity that the finish listener below waits on.
        private static final String MILLENIAL_EXPANDED_ACTIVITY = "com.millennialmedia.android.MMAdViewOverlayActivity";

        @Override
        public void MMAdReturned(MMAdView mmAdView) {
            LOGGER.d("MMAdReturned");
            // Only the first return per request is handled; later returns are only logged.
            if (!isLoaded) {
                isLoaded = true;
                // With failLoad set, a returned ad is still reported as a failure. isLoaded stays
                // true, so no later return of the same request reports success.
                if (adConfiguration.getMillennialConfiguration().isFailLoad()) {
                    adViewCallback.adViewDidFailLoading(MillennialAdView.this, new Exception());
                } else {
                    // The impression is reported before the load callback and the view after it,
                    // both tagged with the current delivery ID.
                    mediationReporter.reportImpression(getContext(), adConfiguration, mediationConfig.getDeliveryID());
                    adViewCallback.adViewDidLoad(MillennialAdView.this);
                    mediationReporter.reportView(getContext(), adConfiguration, mediationConfig.getDeliveryID());
                }
            }
        }

        @Override
        public void MMAdRequestIsCaching(MMAdView mmAdView) {
            LOGGER.d("MMAdRequestIsCaching");
        }

        @Override
        public void MMAdOverlayLaunched(MMAdView mmAdView) {
            LOGGER.d("MMAdOverlayLaunched");
        }

        @Override
        public void MMAdFailed(MMAdView mmAdView) {
            LOGGER.d("MMAdFailed");
            // Not guarded by isLoaded, so a failure is reported even after a successful return for
            // the same request.
            mediationReporter.reportError(getContext(), adConfiguration, mediationConfig.getDeliveryID());
            adViewCallback.adViewDidFailLoading(MillennialAdView.this, new Exception());
        }

        @Override
        public void MMAdClickedToOverlay(MMAdView mmAdView) {
            LOGGER.d("MMAdClickedToOverlay");
            // Registered before the expand is reported. When the overlay activity finishes, the
            // callback gets adViewDidClose for this view.
            ActivityFinishReporter activityFinishedTask = new ActivityFinishReporter(activity);
            activityFinishedTask.listenForFinish(MILLENIAL_EXPANDED_ACTIVITY, new ActivityFinishReporter.OnActivityFinishedListener() {
                @Override
                public void finished() {
                    adViewCallback.adViewDidClose(MillennialAdView.this);
                }
            });

            adViewCallback.adViewDidExpand(MillennialAdView.this);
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

    public MillennialAdView(Activity activity, AdConfiguration adConfiguration, Ad mediationConfig, NetworkMonitor networkMonitor) {
        // Apid, ad type and meta map all come from the Millennial settings, so
        // getMillennialConfiguration must be non-null here.
        super(activity, adConfiguration.getMillennialConfiguration().getApid(), adConfiguration.getMillennialConfiguration().getAdType(), -1, adConfiguration.getMillennialConfiguration().getMetaValues());
        // The same fixed view id is given to the interstitial's inner MMAdView.
        setId(1897808289);
        this.activity = activity;
        // The reporter tags every report with the Millennial partner name.
        this.mediationReporter = new MediationReporter(networkMonitor, MediationPartnerId.MILLENNIAL.name());
        this.adConfiguration = adConfiguration;
        this.mediationConfig = mediationConfig;
    }

    @Override
    public AdAnimation getAdAnimation() {
        return mediationConfig.getAnimation();
    }

    @Override
    public AdStatus getAdStatus() {
        // Always reports success; failures reach the caller through the callback instead.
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
    public void loadContent(int parentHashCode) {
        // The listener is first set here, so loadContent must run before refresh for returns to be
        // handled.
        activity.runOnUiThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                setListener(mmAdListener);
                callForAd();
            }
        });
    }

    @Override
    public void onAddedToParent(ViewGroup parentView) {

    }

    @Override
    public void onRemovedFromAdContainer() {

    }

    @Override
    public void refresh(Ad mediationConfig) {
        // The config is replaced first so the next return reports under the new delivery ID.
        // isLoaded is cleared so that return is handled. The request is made on the calling thread
        // without setting the listener again.
        this.mediationConfig = mediationConfig;
        isLoaded = false;
        callForAd();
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
