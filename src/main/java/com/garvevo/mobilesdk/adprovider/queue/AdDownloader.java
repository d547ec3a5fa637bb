/*
 * Fetches one ad per startDownload call on an AsyncTask-style worker and reports the result
 * through AdDownloaderCallback. The request is fixed at construction and each call builds a fresh
 * task. isAlive lets the caller avoid starting overlapping downloads.
 */
package com.garvevo.mobilesdk.adprovider.queue;

import android.content.Context;
import android.os.AsyncTask;

import com.garvevo.mobilesdk.adprovider.net.request.AdRequest;
import com.garvevo.mobilesdk.configuration.AdConfiguration;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.view.internal.SafeAsyncTask;

/**
 * Initializes AsyncTask which executes requests to returned Ads on background thread and notifies callback.
 */
public class AdDownloader {

    /**
     * Holds only the most recently started task, so isAlive reflects that one even if an earlier
     * task is still running.
     */
    private AdDownloadingTask task;
    private AdRequest adRequest;

    public AdDownloader(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    public void startDownload(AdDownloaderCallback adDownloaderCallback, AdConfiguration adConfiguration, Context context) {
        task = new AdDownloadingTask(adDownloaderCallback);
        // The order of these arguments must match the casts in doInBackground: request,
        // configuration, context.
        task.execute(adRequest, adConfiguration, context);
    }

    public boolean isAlive() {
        // Only RUNNING counts, so a task still PENDING in the executor or already FINISHED reports
        // false.
        return task != null && task.getStatus().equals(AsyncTask.Status.RUNNING);
    }

    private class AdDownloadingTask extends SafeAsyncTask<Object, Object> {
        private AdDownloaderCallback adDownloaderCallback;

        public AdDownloadingTask(AdDownloaderCallback adDownloaderCallback) {
            this.adDownloaderCallback = adDownloaderCallback;
        }

        @Override
        protected Void doInBackground(Object... params) {

            Ad ad = null;
            // Both callbacks run here inside doInBackground, on the worker thread rather than the
            // main thread. An exception thrown by onAdDownloaded itself is also caught and
            // reported through onDownloadFailed.
            try {
                ad = ((AdRequest) params[0]).getNextAd((AdConfiguration) params[1], (Context) params[2]);
                adDownloaderCallback.onAdDownloaded(ad);
            } catch (Exception e) {
                adDownloaderCallback.onDownloadFailed(e);
            }
            return null;

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    public interface AdDownloaderCallback {
        void onAdDownloaded(Ad ad);

        void onDownloadFailed(Exception e);
    }
}
