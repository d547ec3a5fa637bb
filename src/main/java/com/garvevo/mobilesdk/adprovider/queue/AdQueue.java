/*
 * Prefetches ads in a download loop and hands them out one at a time. Downloaded ads go into one
 * of two stores: a FIFO of non-cacheable ads, or a CacheService for ads that can be cached.
 * asyncPoll either answers right away from these stores or parks its callback, which the next
 * download result then answers through notifyAsyncPoll. After each download or poll,
 * restartDownload starts another fetch only while downloading is allowed, the device is online,
 * the screen is on and both stores are under their limits. fillCache or updateAdConfiguration must
 * run before any poll, because they create cacheService and adConfiguration.
 */
package com.garvevo.mobilesdk.adprovider.queue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.garvevo.mobilesdk.adprovider.net.request.GarvevoRequest;
import com.garvevo.mobilesdk.cache.CacheService;
import com.garvevo.mobilesdk.configuration.AdConfiguration;
import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.AdType;
import com.garvevo.mobilesdk.monitor.Monitors;
import com.garvevo.mobilesdk.monitor.NetworkMonitor;
import com.garvevo.mobilesdk.monitor.ScreenEventsMonitor;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class implements the logic for data prefetch, meaning it downloads ads and caches the cacheables.
 * NonCachables will be cached until they are polled, once they are polled the next non-cached ad will be fetched.
 * The single point of entry for this class is asyncPoll.
 * There are 2 queues:
 * - {@link #nonCachableAds} which is a queue for all non-cachable assets;
 * - {@link #cacheService} which is a special type of queue for caching cachable assets;
 */
public class AdQueue {

    private static final LogUtil LOG = LogUtil.getInstance(AdQueue.class);
    /**
     * supportsCaching compares this activity class name against each installed home launcher.
     */
    private static final String SENSE_UI_LAUNCHER_NAME = "com.htc.launcher.Launcher";

    private CacheService cacheService;

    private Context context;

    private String alias;
    private String domain;
    private Integer networkId;
    private Integer subnetworkId;
    /**
     * Guards the store updates in the download callback, along with poll and hasFreeSpace. Java
     * monitors are reentrant, so notifyAsyncPoll can call poll and hasFreeSpace while the callback
     * already holds this lock.
     */
    private Object LOCK = new Object();
    /**
     * Cleared by pause and destroy, and set again by fillCache. Only restartDownload and fillCache
     * consult it, so the direct download path in asyncPoll ignores it.
     */
    private AtomicBoolean canDownload = new AtomicBoolean(true);

    /**
     * Both limits start from the constructor arguments and are replaced by updateCacheSize from
     * each downloaded ad.
     */
    private int nonCachableAdsSize;
    private int cachableAdsSize;
    /**
     * Starts true. While it is false, restartDownload and asyncPoll start no download; turning the
     * screen on restarts the loop.
     */
    private AtomicBoolean screenOn = new AtomicBoolean(true);
    private ScreenEventsMonitor.ScreenEventListener screenEventListener = new ScreenEventsMonitor.ScreenEventListener() {
        @Override
        public void onScreenOn() {
            screenOn.set(true);
            restartDownload();
        }

        @Override
        public void onScreenOff() {
            screenOn.set(false);
        }
    };
    private NetworkMonitor.NetworkMonitorListener networkMonitorListener = new NetworkMonitor.NetworkMonitorListener() {
        @Override
        public void onNetworkStateChanged(final boolean deviceConnected) {
            LOG.d("network changed: " + (deviceConnected ? "connected" : "disconnected"));
            restartDownload();
        }
    };
    /**
     * Ads sit in download order, and poll compares the head's timestamp against the cache.
     */
    private ConcurrentLinkedQueue<Ad> nonCachableAds;
    private AdDownloader adDownloader;
    private AdConfiguration adConfiguration;
    private AdDownloader.AdDownloaderCallback adDownloaderCallback = new AdDownloader.AdDownloaderCallback() {
        @Override
        public void onDownloadFailed(final Exception e) {
            // A waiting poll is answered from whatever is already stored, which may be null. No
            // new download is started from here.
            LOG.e("failed to download ad.", e);
            if (asyncPollCallback != null) {
                notifyAsyncPoll();
            }
        }

        @Override
        public void onAdDownloaded(final Ad ad) {

            synchronized (LOCK) {
                if (ad == null) {
                    LOG.e("downloaded is null");
                    if (asyncPollCallback != null) {
                        notifyAsyncPoll();
                    }
                } else {

                    // The limits are adopted before the ad is stored, so hasFreeSpace in the later
                    // restartDownload already uses the ad's cache size.
                    updateCacheSize(ad);
                    int cachableSize = cacheService.getSize();
                    // if Mediation partner does not match supported value, do not notify poll with it
                    if (AdType.MEDIATION.equals(ad.getAdType())
                            && (ad.getMediationPartnerId() == null || !adConfiguration.getSupportedMediationPartners().contains(ad.getMediationPartnerId()))) {
                        LOG.w(ad.getAdType() + " mediation is not supported by the application.");
                        if (asyncPollCallback != null) {
                            asyncPollCallback.onPoll(null);
                        }
                        asyncPollCallback = null;
                        return;
                    }
                    // The rich type must also carry a manifest URL. For example, a cacheable
                    // GARVEVO_RICH ad with a null manifest URL goes to the non-cacheable queue
                    // instead.
                    if (ad.isCacheable()
                            && (!ad.getAdType().equals(AdType.GARVEVO_RICH) || ad.getAdType().equals(AdType.GARVEVO_RICH) && ad.getManifestUrl() != null)
                            && AdQueue.supportsCaching(context)) {
                        try {
                            cacheService.addToCache(ad);
                            cachableSize = cacheService.getSize();
                            LOG.d("Added ad to cachables. NC[" + nonCachableAds.size() + "] C[" + cachableSize + "]");
                        } catch (Exception e) {
                            LOG.e("Could not cache the ad. Adding it to non cacheable queue.", e);
                            // Clearing both flags makes the ad behave like any other non-cacheable
                            // ad. Offline polling reads only the cache, so this ad is served only
                            // while the device is online.
                            ad.setCacheable(false);
                            ad.setAllowOfflineDisplay(false);
                            nonCachableAds.offer(ad);
                            LOG.d("Added ad to non-cachables. NC[" + nonCachableAds.size() + "] C[" + cachableSize + "]");
                        }
                    } else {
                        ad.setCacheable(false);
                        ad.setAllowOfflineDisplay(false);
                        nonCachableAds.offer(ad);
                        LOG.d("Added ad to non-cachables. NC[" + nonCachableAds.size() + "] C[" + cachableSize + "]");
                    }
                    if (asyncPollCallback != null) {
                        // Answers a waiting caller right away. Poll may return an older stored ad
                        // rather than this one.
                        notifyAsyncPoll();
                    }
                    // Keeps the loop running while restartDownload's conditions still hold.
                    restartDownload();
                }
            }
        }
    };
    /**
     * Static, so the launcher query runs at most once per process and its result is shared by
     * every instance.
     */
    private static Boolean hasSenseUI;
    private Monitors monitors;
    private volatile AsyncPollCallback asyncPollCallback;

    /**
     * Listeners are registered immediately and removed only by destroy. No ad is fetched until
     * fillCache runs.
     */
    public AdQueue(int nonCachableWatermark, int cachableWatermark, Context context, Monitors monitors) {
        this.nonCachableAdsSize = nonCachableWatermark;
        this.cachableAdsSize = cachableWatermark;
        this.context = context;
        nonCachableAds = new ConcurrentLinkedQueue<Ad>();
        this.adDownloader = new AdDownloader(new GarvevoRequest(null));
        this.monitors = monitors;
        this.monitors.getNetworkMonitor().registerNetworkMonitorListener(networkMonitorListener);
        this.monitors.getScreenEventsMonitor().registerListener(screenEventListener);
    }

    /**
     * Returns false only when the Sense launcher is present and the API level is below HONEYCOMB
     * (11). For example, a Sense device on API 10 keeps every ad out of the cache.
     */
    public static final boolean supportsCaching(final Context context) {
        if (hasSenseUI == null) {
            // check if we have a Sense UI launcher installed
            hasSenseUI = false;
            final PackageManager packageManager = context.getPackageManager();
            Intent homeF = new Intent(Intent.ACTION_MAIN);
            homeF.addCategory(Intent.CATEGORY_HOME);
            // MATCH_DEFAULT_ONLY limits the results to home activities that also accept
            // CATEGORY_DEFAULT.
            List<ResolveInfo> lst = packageManager.queryIntentActivities(homeF, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo launcher : lst) {
                if (launcher.activityInfo != null) {
                    if (SENSE_UI_LAUNCHER_NAME.equals(launcher.activityInfo.name)) {
                        hasSenseUI = true;
                        break;
                    }
                }
            }
        }
        return !hasSenseUI || (hasSenseUI && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
    }

    public void updateAdConfiguration(AdConfiguration adConfiguration) {
        // Rebuilds state only on the first call or when alias, domain, network id or subnetwork id
        // changes. Otherwise the new configuration object is ignored entirely, including any other
        // fields it carries.
        if (this.adConfiguration == null || shouldChangeCache(adConfiguration)) {
            nonCachableAds.clear();

            alias = adConfiguration.getAlias();
            domain = adConfiguration.getDomain();
            networkId = adConfiguration.getNetworkId();
            subnetworkId = adConfiguration.getSubnetworkId();

            this.adConfiguration = adConfiguration;

            cacheService = new CacheService(this.adConfiguration, context, monitors);
        }
    }

    private boolean shouldChangeCache(AdConfiguration newConfig) {
        // True when any of the four identity fields differs from the values stored at the last
        // rebuild.
        return !((alias.equals(newConfig.getAlias())) &&
                (domain.equals(newConfig.getDomain())) &&
                (networkId.equals(newConfig.getNetworkId())) &&
                (subnetworkId.equals(newConfig.getSubnetworkId())));
    }

    /**
     * Checks if this class has not reached its maximum capacity.
     *
     * @return true if the queue can take another asset.
     */
    public boolean hasFreeSpace() {
        // Both stores must be under their limits. For example, with limits 3 and 3, holding 3
        // non-cacheable ads and 0 cached ads returns false and stops downloading.
        synchronized (LOCK) {
            return nonCachableAds.size() < nonCachableAdsSize && cacheService.getSize() < cachableAdsSize;
        }
    }

    /**
     * Checks if the caching is disabled, watermarks are 0
     *
     * @return true if the queue should not cache.
     */
    public boolean isCachingDisabled() {
        // With both limits at zero, asyncPoll fetches a single ad straight to the caller and skips
        // the queue.
        return nonCachableAdsSize == 0 && cachableAdsSize == 0;
    }

    /**
     * Checks if both the non-cachable queue and the cache are empty.
     *
     * @return true if the queue is empty.
     */
    public boolean isEmpty() {
        return nonCachableAds.isEmpty() && cacheService.getSize() == 0;
    }

    private boolean isDeviceConnected() {
        return monitors.getNetworkMonitor().isDeviceConnected();
    }

    public void fillCache(AdConfiguration adConfiguration) {
        // Undoes pause. The download below then starts without checking free space, the screen
        // state or isAlive.
        canDownload.set(true);

        updateAdConfiguration(adConfiguration);
        if (isDeviceConnected()) {
            adDownloader.startDownload(adDownloaderCallback, this.adConfiguration, context);
        }
    }

    /**
     * Online, the cache is first asked for an ad older than the non-cacheable head, using the
     * current time when the queue is empty. If the cache returns one, it wins; otherwise the head
     * is removed and served. Offline, only offline-enabled cached ads are given out.
     */
    private Ad poll() {
        Ad ad = null;
        synchronized (LOCK) {

            try {
                if (isDeviceConnected()) {
                    Ad noneCachable = nonCachableAds.peek();
                    if (noneCachable == null) {
                        ad = cacheService.getAdBeforeTime(System.currentTimeMillis());
                        if (ad != null) {
                            LOG.d("Providing cachable.");
                            cacheService.removeFromCache(ad);
                        }
                        return ad;
                    } else {
                        ad = cacheService.getAdBeforeTime(noneCachable.getTimeStamp());
                        if (ad == null) {
                            LOG.d("Providing non-cachable.");
                            ad = nonCachableAds.poll();
                            return ad;
                        } else {
                            cacheService.removeFromCache(ad);
                            LOG.d("Providing cachable.");
                            return ad;
                        }
                    }
                } else {
                    // Offline mode ignores timestamps entirely. The log line prints even when no
                    // ad is found.
                    ad = cacheService.getNextOfflineEnabledAd();
                    if (ad != null) {
                        cacheService.removeFromCache(ad);
                    }
                    LOG.d("Providing offline enabled cachable.");
                    return ad;
                }
            } catch (Exception e) {
                LOG.e("Ad poll failed.", e);
                return null;
            } finally {
                // Runs after every return above, including the catch. The chosen ad is still
                // returned, and an error here is only logged.
                try {
                    LOG.d("NC[" + nonCachableAds.size() + "] C[" + cacheService.getSize() + "]");
                    // Avoids piling another task on top of one that is already running.
                    // restartDownload itself does not check this.
                    if (!adDownloader.isAlive()) {
                        restartDownload();
                    } else {
                        LOG.d("Download is running.");
                    }
                } catch (Exception e) {
                    LOG.e("Ad poll failed.", e);
                }
            }
        }
    }

    private void updateCacheSize(Ad downloaded) {
        // Both limits follow the ad's cache size whenever it differs from the cachable limit. For
        // example, limits 2 and 5 with an ad size of 5 stay 2 and 5, while an ad size of 4 makes
        // both 4.
        if (downloaded.getCacheSize() != cachableAdsSize) {
            nonCachableAdsSize = cachableAdsSize = downloaded.getCacheSize();
        }
    }

    private void restartDownload() {
        final boolean freeSpace = hasFreeSpace();
        // All four conditions must hold. The call from onAdDownloaded runs while the reporting
        // task is still inside doInBackground, so it starts a new task.
        if (canDownload.get() && isDeviceConnected() && freeSpace && screenOn.get()) {
            adDownloader.startDownload(adDownloaderCallback, adConfiguration, context);
            LOG.d("starting new download");
        } else {
            LOG.d("did not start new download; has free space:" + freeSpace);
        }
    }

    /**
     * Clearing the callback afterwards means each parked request is answered at most once.
     */
    private void notifyAsyncPoll() {
        LOG.d("notifyAsyncPoll");
        Ad ad = poll();
        if (ad == null) {
            LOG.d("Ad is null!!!");
        }
        if (asyncPollCallback != null) {
            asyncPollCallback.onPoll(ad);
        }
        asyncPollCallback = null;
    }

    public void asyncPoll(final AsyncPollCallback asyncPollCallback) {
        LOG.d("asyncPoll");
        Ad ad = poll();
        // The caller waits only when nothing was found, both stores are empty, the device is
        // online and the screen is on. Otherwise it is answered now, possibly with null, for
        // example when cached ads exist but none qualify.
        if (ad == null && isEmpty() && isDeviceConnected() && screenOn.get()) {
            if (isCachingDisabled()) {
                // This callback answers the caller directly and is never stored, so the shared
                // callback and the queue stay untouched.
                adDownloader.startDownload(new AdDownloader.AdDownloaderCallback() {
                    @Override
                    public void onDownloadFailed(final Exception e) {
                        LOG.e("failed to download ad.", e);
                        asyncPollCallback.onPoll(null);
                    }

                    @Override
                    public void onAdDownloaded(final Ad ad) {
                        // The adopted size can make the limits non-zero, so a later asyncPoll may
                        // take the queued path instead.
                        updateCacheSize(ad);
                        // if Mediation partner does not match supported, do not notify poll
                        if (AdType.MEDIATION.equals(ad.getAdType())
                                && (ad.getMediationPartnerId() == null || !adConfiguration.getSupportedMediationPartners().contains(ad.getMediationPartnerId()))) {
                            asyncPollCallback.onPoll(null);
                            return;
                        }
                        ad.setCacheable(false);
                        ad.setAllowOfflineDisplay(false);
                        asyncPollCallback.onPoll(ad);
                    }
                }, adConfiguration, context);
                LOG.d("starting new download");
            } else {
                LOG.d("Ad is null. Wait for ads.");
                // Replaces any earlier parked callback, so only the latest waiting caller is
                // answered by the next download.
                this.asyncPollCallback = asyncPollCallback;
            }
        } else {
            asyncPollCallback.onPoll(ad);
            this.asyncPollCallback = null;
        }
    }

    /**
     * Stops automatic restarts but does not cancel a task already running, whose result still
     * reaches the shared callback.
     */
    public void destroy() {
        monitors.getScreenEventsMonitor().removeListener(screenEventListener);
        monitors.getNetworkMonitor().removeNetworkMonitorListener(networkMonitorListener);
        canDownload.set(false);
    }

    public void pause() {
        // Listeners stay registered; fillCache turns downloading back on.
        canDownload.set(false);
    }


    /**
     * onPoll may receive null. When the answer comes from a download, it runs on the downloader's
     * worker thread; otherwise it runs on the caller's thread.
     */
    public interface AsyncPollCallback {
        void onPoll(Ad ad);

    }
}
