/*
 * Shows a VDOPIA banner inside a RelativeLayout and turns VDO listener events into AdViewCallback
 * calls. The constructor runs kernel init and listener registration on the UI thread. loadContent
 * parks the view in the dummy layout if it has no parent, creates the VDOBannerView and calls
 * loadBanner, which re-adds the banner after a one-second wait on a worker thread. displayedBanner
 * and noBanner arrive through VdopiaKernel's proxy and end the load: success reports impression
 * and view, while noBanner retries loadBanner up to three times before failing. setAdViewCallback
 * must be called before loadContent, because both of its branches use adViewCallback.
 */
package com.garvevo.mobilesdk.mediation.vdopia.internal;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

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
public class VdopiaBannerAd extends RelativeLayout implements AdView {

    private final static LogUtil LOGGER = LogUtil.getInstance(VdopiaBannerAd.class);
    /**
     * noBanner compares retryCount before incrementing it, so with 3 the banner is reloaded for
     * the noBanner events seen at counts 0, 1 and 2, and the fourth noBanner reports failure.
     */
    private final static int MAX_RETRY_COUNT = 3;
    private Activity activity;
    private AdConfiguration adConfiguration;
    private Ad mediationConfig;
    private VDOBannerView banner;
    private AdViewCallback adViewCallback;
    private MediationReporter reporter;
    /**
     * Counts reloads triggered by noBanner over the life of this view; loadContent does not reset
     * it.
     */
    private int retryCount;

    /**
     * VdopiaKernel broadcasts each event to every registered listener, so each handler compares
     * bannerView with this instance's banner by identity and ignores events for other banners.
     */
    private VDO.AdEventListener adEventListener = new VDO.AdEventListener() {

        public void bannerTapStarted(VDOBannerView bannerView) {
            if (bannerView == banner) {
                LOGGER.d("bannerTapStarted");
                // A tap start is reported as an expand and a tap end as a close.
                adViewCallback.adViewDidExpand(VdopiaBannerAd.this);
            }
        }

        public void bannerTapEnded(VDOBannerView bannerView) {
            if (bannerView == banner) {
                LOGGER.d("bannerTapEnded");
                adViewCallback.adViewDidClose(VdopiaBannerAd.this);
            }
        }

        public void displayedBanner(final VDOBannerView bannerView) {
            if (bannerView == banner) {
                LOGGER.d("displayedBanner");
                // The callback work is posted to the UI thread because removeViewFromDummyLayout
                // changes the view hierarchy.
                activity.runOnUiThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        // Takes the view out of the dummy layout that loadContent may have put it
                        // in, then signals the load and reports impression and view under the
                        // delivery id.
                        adViewCallback.removeViewFromDummyLayout(VdopiaBannerAd.this);
                        adViewCallback.adViewDidLoad(VdopiaBannerAd.this);
                        reporter.reportImpression(activity, adConfiguration, mediationConfig.getDeliveryID());
                        reporter.reportView(activity, adConfiguration, mediationConfig.getDeliveryID());
                    }
                });
            }
        }

        @Override
        public void interstitialWillShow(VDOAdObject vdoAdObject) {

        }

        @Override
        public void interstitialDidDismiss(VDOAdObject vdoAdObject) {

        }

        public void noBanner(final VDOBannerView bannerView) {
            if (bannerView == banner) {
                LOGGER.d("noBanner");
                // Example: after the first load fails, retryCount goes 0 to 1 and loadBanner runs
                // again; the fourth noBanner finds 3, which is not less than 3, so the failure
                // branch runs.
                if (retryCount++ < MAX_RETRY_COUNT) {
                    loadBanner();
                } else {
                    activity.runOnUiThread(new SafeRunnable() {
                        @Override
                        public void safeRun() {
                            adViewCallback.removeViewFromDummyLayout(VdopiaBannerAd.this);
                            // The failed view passed on is the VDO banner view, not this wrapper.
                            adViewCallback.adViewDidFailLoading(bannerView, new Exception("No Vdopia Banner available."));
                            reporter.reportError(activity, adConfiguration, mediationConfig.getDeliveryID());
                        }
                    });
                }
            }
        }

        @Override
        public void noInApp(VDOAdObject vdoAdObject) {

        }

        @Override
        public void noPreApp(VDOAdObject vdoAdObject) {

        }

        @Override
        public void playedInApp(VDOAdObject vdoAdObject) {

        }

        @Override
        public void playedPreApp(VDOAdObject vdoAdObject) {

        }
    };

    /**
     * Activity.runOnUiThread runs at once on the UI thread and is posted otherwise, so listener
     * registration may happen after the constructor returns.
     */
    public VdopiaBannerAd(final Activity activity, final AdConfiguration adConfiguration,
                          Ad mediationConfig, NetworkMonitor networkMonitor) {
        super(activity);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(lp);

        activity.runOnUiThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                // init creates the kernel only the first time, so later ad views share it and the
                // configuration given first.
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
    public Integer getRefreshInterval() { return mediationConfig.getRefreshInterval(); }

    @Override
    public boolean isViewable() {
        return true;
    }

    @Override
    public void onAddedToParent(ViewGroup parent) {
    }

    @Override
    public void onRemovedFromAdContainer() {
        // getInstance throws IllegalStateException when there is no kernel, for example after
        // VdopiaKernel.destroy.
        if (VdopiaKernel.isInitialized()) {
            VdopiaKernel.getInstance().removeAdEventListener(adEventListener);
        }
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
     * Calls adViewCallback.addViewToDummyLayout(view)
     * if this view has no parent yet, then creates the
     * internal VDOPIA banner and loads it after a 1 s delay.
     *
     * @param containerHashcode The Hashcode of
     *                          the Ad container
     * @see AdView
     */
    @Override
    public void loadContent(int containerHashcode) {
        // The failLoad check runs on the calling thread; when it is set, no banner is created and
        // the failure is reported directly, not on the UI thread.
        if (!adConfiguration.getVdopiaConfiguration().isFailLoad()) {
            activity.runOnUiThread(new SafeRunnable() {
                @Override
                public void safeRun() {
                    // Only a view without a parent goes into the dummy layout; an attached view
                    // stays where it is.
                    if (VdopiaBannerAd.this.getParent() == null) {
                        adViewCallback.addViewToDummyLayout(VdopiaBannerAd.this);
                    }

                    // Each load replaces the banner reference, so later events from an earlier
                    // banner fail the identity check in the listener.
                    banner = new VDOBannerView(activity, "320X48", 0);
                    loadBanner();
                }
            });
        } else {
            adViewCallback.adViewDidFailLoading(this, new Exception());
        }
    }

    /**
     * Removes the internal {@link VDOBannerView} and adds it back to
     * {@link VdopiaBannerAd} on the UI thread after a 1 s delay.
     */
    private void loadBanner() {
        // On a retry the banner is still attached from the last attempt, and adding a view that
        // already has a parent throws IllegalStateException.
        removeView(banner);
        Thread t = new Thread(new SafeRunnable() {
            @Override
            public void safeRun() {
                try {
                    // An interrupt cuts the wait short and the banner is still added.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }

                LOGGER.d("trying to load VDO banner.");
                activity.runOnUiThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        // Adding views is only allowed on the UI thread, hence the second hop back
                        // from the worker thread.
                        addView(banner, lp);
                    }
                });
            }
        });
        t.start();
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
        // Always true.
        return true;
    }

}
