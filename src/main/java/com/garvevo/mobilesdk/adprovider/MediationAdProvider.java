/*
 * Runs one step of a mediation waterfall after a mediation ad has failed. Each getNextAd starts a
 * background task that adds the last ad's partner to the failed-partner CSV in the configuration.
 * Depending on the last ad's mediation action, the task then either asks the server for another
 * mediation ad by delivery ID or builds a local default ad from the HTML given to the constructor.
 * The task publishes its result to the UI thread, where processAd dispatches it. setLastAd must be
 * called before the first getNextAd, and clearMediationSession empties the failed-partner list.
 */
package com.garvevo.mobilesdk.adprovider;

import android.content.Context;

import com.garvevo.mobilesdk.adprovider.net.request.MediationGarvevoRequest;
import com.garvevo.mobilesdk.adprovider.queue.AdDownloader;
import com.garvevo.mobilesdk.configuration.AdConfiguration;
import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.mediation.MediationReporter;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.AdStatus;
import com.garvevo.mobilesdk.model.internal.AdType;
import com.garvevo.mobilesdk.model.internal.MediationAction;
import com.garvevo.mobilesdk.model.internal.PreviousAdDisplayStatus;
import com.garvevo.mobilesdk.monitor.Monitors;
import com.garvevo.mobilesdk.view.internal.SafeAsyncTask;

public class MediationAdProvider extends BaseAdProvider {
    private static final LogUtil LOGGER = LogUtil
            .getInstance(MediationAdProvider.class);

    /**
     * Provider name passed to the mediation reporter.
     */
    private static final String DEFAULT_PROVIDER_NAME = "DEFAULT";

    private String defaultAdContent;
    private MediationReporter mediationReporter;
    private AdConfiguration adConfiguration;

    public MediationAdProvider(String defaultAdContent, Monitors monitors) {
        super(monitors);
        this.defaultAdContent = defaultAdContent;
        this.mediationReporter = new MediationReporter(monitors.getNetworkMonitor(),
                DEFAULT_PROVIDER_NAME);
    }

    @Override
    public void getNextAd(AdConfiguration adConfiguration, Context currentActivity, OnAdCallback callback, PreviousAdDisplayStatus previousContent) {
        // The base class reports setup failures to the callback, but the fetch task below still
        // starts.
        super.getNextAd(adConfiguration, currentActivity, callback, previousContent);

        // A null configuration keeps the one stored earlier, so the task gets the most recent
        // non-null configuration.
        if (adConfiguration != null) {
            this.adConfiguration = adConfiguration;
        }

        // Parameter order matters: doInBackground casts params[0] to the context, params[1] to the
        // callback and params[2] to the configuration.
        new FetchMediationAdTask().execute(currentActivity, callback, this.adConfiguration);
    }

    /**
     * With a null callback the error is dropped.
     */
    private void reportError(OnAdCallback callback, Exception e) {
        if (callback != null) {
            callback.onError(new AdProviderException(
                    "An error has occurred while downloading the next mediation ad.",
                    e));
        }
    }

    @Override
    public void destroy() {
    }

    public void clearMediationSession() {
        if (adConfiguration != null) {
            // Clearing the CSV means the next mediation transaction starts with no partners marked
            // as failed.
            adConfiguration.setFailedMediationPartnersCSV(null);
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    /**
     * Fields are filled in doInBackground and read later by onProgressUpdate and the download
     * callbacks.
     */
    private class FetchMediationAdTask extends SafeAsyncTask<Object, Ad> {
        private static final String COMMA_SEPARATOR = ",";
        private OnAdCallback callback;
        private Context context;
        private AdConfiguration adConfiguration;

        @Override
        protected Void doInBackground(Object... params) {
            context = (Context) params[0];
            callback = (OnAdCallback) params[1];
            adConfiguration = (AdConfiguration) params[2];

            // Appends the last partner to the existing CSV. Example: existing "A" and partner B
            // give "A,B"; with no existing CSV it is just "B", with no leading comma.
            StringBuilder failedMediationProviders = new StringBuilder();
            if (MediationAdProvider.this.getLastAd().getFailedMediationProvidersCSV() != null) {
                failedMediationProviders.append(MediationAdProvider.this
                        .getLastAd().getFailedMediationProvidersCSV());
            }
            if (failedMediationProviders.length() > 0) {
                failedMediationProviders.append(COMMA_SEPARATOR);
            }
            failedMediationProviders.append(MediationAdProvider.this.getLastAd()
                    .getMediationPartnerId().name());
            adConfiguration.setFailedMediationPartnersCSV(failedMediationProviders
                    .toString());

            LOGGER.d("Last mediation transaction action: "
                    + MediationAdProvider.this.getLastAd().getMediationAction());

            // Only CALL_AGAIN contacts the server; every other action, DEFAULT_CONDITIONAL
            // included, yields the default ad.
            switch (MediationAdProvider.this.getLastAd().getMediationAction()) {
                case CALL_AGAIN:
                    callServer();
                    break;
                case DEFAULT:
                case DEFAULT_CONDITIONAL:
                    returnDefaultAd();
                    break;
                default:
                    returnDefaultAd();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Ad... result) {
            // Only the first published ad is used.
            Ad ad = result[0];

            // Without a callback the ad is dropped and nothing is dispatched.
            if (callback != null) {
                processAd(ad, adConfiguration, callback);
            }
        }

        private void callServer() {

            LOGGER.d("Calling server for a new mediation ad.");
            String deliveryId = MediationAdProvider.this.getLastAd().getDeliveryID();
            // The request is keyed by the failed ad's delivery ID.
            AdDownloader downloader = new AdDownloader(new MediationGarvevoRequest(deliveryId));

            AdDownloader.AdDownloaderCallback cb = new AdDownloader.AdDownloaderCallback() {
                @Override
                public void onDownloadFailed(Exception exception) {
                    reportError(callback, exception);
                }

                @Override
                public void onAdDownloaded(Ad ad) {
                    // A server answer with action DEFAULT is handled like a DEFAULT action: the
                    // local default ad is returned instead.
                    if (MediationAction.DEFAULT.equals(ad.getMediationAction())) {
                        returnDefaultAd();
                    } else {
                        // Mediation ads are neither cached nor displayed offline.
                        ad.setCacheable(false);
                        ad.setAllowOfflineDisplay(false);
                        // publishProgress moves the ad to onProgressUpdate on the UI thread, where
                        // processAd handles it.
                        publishProgress(ad);
                    }
                }
            };

            downloader.startDownload(cb, adConfiguration, context);
        }

        /**
         * When the callback or the last ad is null, nothing is published and no callback fires.
         */
        private void returnDefaultAd() {
            if (callback != null) {
                if (MediationAdProvider.this.getLastAd() != null) {
                    LOGGER.d("Returning default ad.");
                    Ad ad = new Ad();
                    ad.setHtml5Content(defaultAdContent);
                    // The type GARVEVO_SIMPLE makes processAd render the ad directly through
                    // onGarvevoAd.
                    ad.setAdType(AdType.GARVEVO_SIMPLE);
                    ad.setMediationAction(MediationAction.DEFAULT);
                    ad.setAdStatus(AdStatus.DEFAULT);
                    ad.setAllowOfflineDisplay(false);
                    // Do not cache default ads.
                    ad.setCacheable(false);

                    // Notify mediation reporter that default ad has been
                    // displayed.
                    mediationReporter.reportImpression(context, adConfiguration,
                            MediationAdProvider.this.getLastAd().getDeliveryID());
                    // The impression is reported before publishing, under the failed ad's delivery
                    // ID.
                    publishProgress(ad);
                }
            }
        }
    }
}
