/*
 * Serves ads from a queue that fills in the background, and switches to a mediation transaction
 * when a mediation ad fails to display. While the previous display failed and the last ad is a
 * non-default mediation ad, requests go to a MediationAdProvider created on first use, and its
 * last ad is copied back here after each callback. Otherwise any open transaction is ended, and
 * the next ad is polled from the queue on a background task and dispatched by processAd. pause and
 * resume stop and refill the queue, using the configuration from the most recent request.
 */
package com.garvevo.mobilesdk.adprovider;

import android.content.Context;

import com.garvevo.mobilesdk.adprovider.queue.AdQueue;
import com.garvevo.mobilesdk.cache.CacheCleaner;
import com.garvevo.mobilesdk.configuration.AdConfiguration;
import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.AdType;
import com.garvevo.mobilesdk.model.internal.MediationAction;
import com.garvevo.mobilesdk.model.internal.PreviousAdDisplayStatus;
import com.garvevo.mobilesdk.monitor.Monitors;
import com.garvevo.mobilesdk.view.internal.AdView;
import com.garvevo.mobilesdk.view.internal.SafeAsyncTask;

public class QueuedGarvevoProvider extends BaseAdProvider {
    private static final LogUtil LOG = LogUtil.getInstance(QueuedGarvevoProvider.class);
    private AdQueue adQueue;
    private MediationAdProvider mediationAdProvider;
    private AdConfiguration lastConfiguration;

    public QueuedGarvevoProvider(Monitors monitors) {
        super(monitors);
    }

    @Override
    public void getNextAd(final AdConfiguration adConfiguration, final Context currentActivity, final OnAdCallback callback, final PreviousAdDisplayStatus previousStatus) {
        LOG.d("getNextAd");
        try {
            super.getNextAd(adConfiguration, currentActivity, callback, previousStatus);
            // Kept for resume, which refills the queue with it.
            lastConfiguration = adConfiguration;

            if (adQueue == null) {
                // The queue is created with arguments 3 and 3, and starts filling once, on the
                // first request; later requests only update its configuration.
                adQueue = new AdQueue(3, 3, currentActivity, monitors);
                adQueue.fillCache(adConfiguration);
            }

            adQueue.updateAdConfiguration(adConfiguration);

            // All of these must hold to stay in or start a mediation transaction: the display
            // failed, there is a last ad, it is of type MEDIATION, and its action is set and is
            // not DEFAULT.
            if (PreviousAdDisplayStatus.DISPLAY_ERROR.equals(previousStatus) && getLastAd() != null && AdType.MEDIATION.equals(getLastAd().getAdType()) && getLastAd().getMediationAction() != null && !MediationAction.DEFAULT.equals(getLastAd().getMediationAction())) {
                //new mediation transaction
                if (mediationAdProvider == null) {
                    LOG.d("Starting a new mediation transaction.");
                    // The failed ad's HTML becomes the default-ad content for the whole
                    // transaction.
                    mediationAdProvider = new MediationAdProvider(getLastAd().getHtml5Content(), monitors);
                    // The new mediation provider will need to know which
                    // ad last errored out
                    mediationAdProvider.setLastAd(getLastAd());
                    // The size is copied only once; later setAdSize calls on this provider do not
                    // reach the mediation provider.
                    mediationAdProvider.setAdSize(adDimensions);
                }
                LOG.d("Forwarding next ad request from the mediation ad provider.");
                // The wrapped callback copies the mediation provider's last ad back here after
                // each result.
                mediationAdProvider.getNextAd(adConfiguration, currentActivity, getUpdateStateCallback(callback), previousStatus);
            } else {
                // Ending a transaction clears the failed partners both in the mediation provider's
                // stored configuration and in the one passed now.
                if (mediationAdProvider != null) {
                    LOG.d("Ending mediation transaction.");
                    mediationAdProvider.clearMediationSession();
                    mediationAdProvider = null;
                    adConfiguration.setFailedMediationPartnersCSV(null);
                }
                // Parameter order matters: params[0] is the queue, params[1] the configuration and
                // params[2] the callback.
                new FetchNextAdTask().execute(adQueue, adConfiguration, callback);
            }
        } catch (Exception e) {
            // Errors go straight to the caller's callback, leaving lastAd as it was.
            callback.onError(new AdProviderException(e));
        }
    }

    /**
     * The caller is notified first, then lastAd is synced, so the next getNextAd decides on the
     * waterfall's latest ad.
     */
    private OnAdCallback getUpdateStateCallback(final OnAdCallback onAdCallback) {
        return new OnAdCallback() {
            @Override
            public void onKeep(Ad mediationConfig) {
                onAdCallback.onKeep(mediationConfig);
                updateLastAd();
            }

            @Override
            public void onError(AdProviderException cause) {
                onAdCallback.onError(cause);
                updateLastAd();
            }

            @Override
            public void onAd(AdView adView) {
                onAdCallback.onAd(adView);
                updateLastAd();
            }
        };
    }

    private void updateLastAd() {
        if (mediationAdProvider != null) {
            setLastAd(mediationAdProvider.getLastAd());
        }
    }

    @Override
    public void destroy() {
        LOG.d("destroying queued provider");
        if (adQueue != null) {
            adQueue.destroy();
        }
    }

    @Override
    public void pause() {
        if (adQueue != null) {
            adQueue.pause();
        }
    }

    @Override
    public void resume() {
        if (adQueue != null) {
            // Resuming refills the queue with the configuration from the most recent getNextAd.
            adQueue.fillCache(lastConfiguration);
        }
    }

    private class FetchNextAdTask extends SafeAsyncTask<Object, Ad> {
        OnAdCallback callback;

        private AdConfiguration adConfiguration;

        private AdQueue.AsyncPollCallback asyncPollCallback = new AdQueue.AsyncPollCallback() {
            @Override
            public void onPoll(Ad ad) {
                publishProgress(ad);
            }
        };

        @Override
        protected Void doInBackground(Object... params) {
            // Runs on the background thread, so waiting for the cache cleaner to finish does not
            // block the UI.
            CacheCleaner.waitForCleanerToFinish();

            AdQueue adQueue = (AdQueue) params[0];
            adConfiguration = (AdConfiguration) params[1];
            callback = (OnAdCallback) params[2];
            // The poll result arrives through asyncPollCallback, which publishes it to the UI
            // thread for processAd.
            adQueue.asyncPoll(asyncPollCallback);
            return null;
        }

        @Override
        protected void onProgressUpdate(Ad... result) {
            Ad ad = result[0];
            processAd(ad, adConfiguration, callback);
        }
    }
}
