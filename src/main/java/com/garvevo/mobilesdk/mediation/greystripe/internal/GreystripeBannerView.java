/*
 * Wraps a Greystripe BannerView in a RelativeLayout so it can serve as the SDK's AdView. The
 * public constructor adds the banner and attaches a listener that turns Greystripe callbacks into
 * AdViewCallback calls and reports impression, view or error through a MediationReporter.
 * loadContent refreshes the banner and starts a background task that refreshes again until an ad
 * arrives or retries run out. When retries run out, the task triggers the failure path on the UI
 * thread. The listener and that task share the receivedAd, resultReported and allowErrorsReporting
 * flags, and most remaining AdView methods return fixed values or do nothing.
 */
package com.garvevo.mobilesdk.mediation.greystripe.internal;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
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
import com.garvevo.mobilesdk.view.internal.SafeAsyncTask;
import com.garvevo.mobilesdk.view.internal.SafeRunnable;
import com.greystripe.android.sdk.BannerListener;
import com.greystripe.android.sdk.BannerView;

public class GreystripeBannerView extends RelativeLayout implements AdView {
    private static final LogUtil LOGGER = LogUtil.getInstance(GreystripeBannerView.class);
    /**
     * With one wait before the loop and one after each retry, a load that never succeeds waits 4 ×
     * 3333 = 13332 ms before failure is signalled.
     */
    private static final int RETRY_COUNT = 3;
    private static final long TIME_BETWEEN_RETRIES = 3333;
    private AdViewCallback adViewCallback;
    /**
     * Volatile because the listener sets it while the background retry loop polls it.
     */
    private volatile boolean receivedAd = false;
    private BannerView greyStripeBanner;
    private AdConfiguration adConfiguration;
    private Activity context;
    private MediationReporter reporter;
    private Ad mediationConfig;
    /**
     * Set by the success path and by the listener's failure path, and never cleared by
     * loadContent, so once set, later listener callbacks report nothing for this view.
     */
    private boolean resultReported = false;
    /**
     * Keeps Greystripe's own failure callbacks from ending the load while retries are still
     * pending; only the retry task turns it on.
     */
    private boolean allowErrorsReporting = false;
    private boolean clickEnabled = true;
    BannerListener bannerListener = new BannerListener() {

        @Override
        public void onReceivedAd(BannerView bannerView) {
            LOGGER.d("onReceivedAd()");
            receivedAd = true;
            if (adViewCallback != null && !resultReported) {
                // This configuration flag turns a received ad into a failure, and resultReported
                // stays false on this branch.
                if (adConfiguration.getGreystripeConfiguration().isFailLoad()) {
                    adViewCallback.adViewDidFailLoading(GreystripeBannerView.this, new Exception());
                } else {
                    // The impression is reported before the callback is told the view loaded, and
                    // the view report follows it.
                    reporter.reportImpression(context, adConfiguration, mediationConfig.getDeliveryID());
                    resultReported = true;
                    adViewCallback.adViewDidLoad(GreystripeBannerView.this);
                    reporter.reportView(context, adConfiguration, mediationConfig.getDeliveryID());
                }
            }
        }

        @Override
        public void onFailedToReceiveAd(BannerView bannerView) {
            LOGGER.d("onFailedToReceiveAd()");
            // A failure is passed on only once the retry task has enabled error reporting and no
            // result has been reported yet.
            if (adViewCallback != null && !resultReported && allowErrorsReporting) {
                resultReported = true;
                adViewCallback.adViewDidFailLoading(GreystripeBannerView.this, new Exception("Failed to load Greystripe add."));
                reporter.reportError(context, adConfiguration, mediationConfig.getDeliveryID());
            }
        }
    };

    public GreystripeBannerView(Activity activity, AdConfiguration adConfiguration, Ad mediationConfig, NetworkMonitor networkMonitor) {
        super(activity);
        context = activity;
        greyStripeBanner = new BannerView(context);
        addView(greyStripeBanner);
        greyStripeBanner.addListener(bannerListener);
        this.context = activity;
        this.adConfiguration = adConfiguration;
        this.mediationConfig = mediationConfig;
        reporter = new MediationReporter(networkMonitor, MediationPartnerId.GREYSTRIPE.name());
        initTouchListener();
    }

    private GreystripeBannerView(Context context) {
        super(context);
        initTouchListener();
    }

    private GreystripeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchListener();
    }

    private GreystripeBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTouchListener();
    }

    private void initTouchListener() {
        // Returning true consumes the touch so the banner never sees it while clicks are disabled.
        // Returning false lets the touch pass through normally.
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (!clickEnabled) {
                    LOGGER.w("Click disabled on this view. Ignoring.");
                }
                return !clickEnabled;
            }
        };
        setOnTouchListener(onTouchListener);
        // Installed on the inner banner too, because a touch landing on the child is offered to
        // the child's own listener.
        greyStripeBanner.setOnTouchListener(onTouchListener);
    }

    @Override
    public void setAdViewCallback(AdViewCallback adViewCallback) {
        this.adViewCallback = adViewCallback;
    }

    @Override
    public AdViewCallback getAdViewCallback() {
        return adViewCallback;
    }

    @Override
    public void loadContent(int containerHashcode) {
        LOGGER.d("loadContent()");
        // Clears the flags before refreshing so that a late ad or failure from an earlier load
        // does not end this one.
        receivedAd = false;
        allowErrorsReporting = false;
        greyStripeBanner.refresh();
        SafeAsyncTask<Void, Void> retryTask = new SafeAsyncTask<Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                int numRetries = 0;
                try {
                    Thread.sleep(TIME_BETWEEN_RETRIES);
                    // The flag is checked only between sleeps, so an ad that arrives mid-wait ends
                    // the loop after up to 3333 ms.
                    while (numRetries < RETRY_COUNT && !receivedAd) {
                        numRetries++;
                        LOGGER.d("Retry: " + numRetries);
                        // Refresh is called here from the background thread, not from the UI
                        // thread.
                        greyStripeBanner.refresh();
                        Thread.sleep(TIME_BETWEEN_RETRIES);
                    }
                    if (!receivedAd) {
                        LOGGER.d("Did not receive result. Notifying failure.");
                        // The listener touches the callback and the views, so it runs on the UI
                        // thread. Error reporting is enabled first so the listener's guard lets
                        // the failure through.
                        context.runOnUiThread(new SafeRunnable() {
                            @Override
                            public void safeRun() {
                                allowErrorsReporting = true;
                                bannerListener.onFailedToReceiveAd(greyStripeBanner);
                            }
                        });
                    } else {
                        LOGGER.d("Received result at retry " + numRetries + ".");
                    }
                } catch (InterruptedException e) {
                    // An interrupted wait ends the task without signalling either success or
                    // failure.
                    LOGGER.e("Sleep interrupted. ", e);
                }
                return null;
            }
        };
        retryTask.execute();
    }

    @Override
    public AdAnimation getAdAnimation() {
        return mediationConfig.getAnimation();
    }

    @Override
    public Integer getRefreshInterval() {
        return mediationConfig.getRefreshInterval();
    }

    @Override
    public void setViewable(boolean b) {
        // IGNORE.
    }

    @Override
    public boolean isViewable() {
        // Always reports viewable, since setViewable ignores its argument.
        return true;
    }

    @Override
    public void onAddedToParent(ViewGroup adContainer) {
        // IGNORE.
    }

    @Override
    public void setClickingEnabled(boolean enable) {
        clickEnabled = enable;
    }

    @Override
    public void setExpandingEnabled(boolean enable) {
        // IGNORE.
    }

    @Override
    public AdStatus getAdStatus() {
        // Always SUCCESS, whatever the load outcome.
        return AdStatus.SUCCESS;
    }

    @Override
    public void refresh(Ad mediationConfig) {
        // IGNORE.
    }

    @Override
    public void onRemovedFromAdContainer() {
        // IGNORE.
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
