/*
 * Downloads every resource URL of an ad into the ad's resources folder with HttpRequester, and
 * records a Resource row (ad id, remote URL, local path) for each download that succeeds.
 * CachedResourceResolver later looks up these rows to serve the local copy. It must run off the
 * main thread, and the ad's resources path must be set before the call.
 */
package com.garvevo.mobilesdk.cache;

import android.os.Looper;

import com.garvevo.mobilesdk.adprovider.net.request.http.HttpRequester;
import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.Resource;
import com.garvevo.mobilesdk.persistence.PersistenceClient;

import java.util.List;

/**
 * Used for caching the ads.
 */
public class AdCacher {

	public static final long MAX_APPLICATION_CACHE_SIZE_IN_BYTES = 10 * 1024 * 1024;

	private static final LogUtil LOGGER = LogUtil.getInstance(AdCacher.class);

	/**
	 * Caches an ad by storing all his resources locally.
	 */
	public void	cache(Ad ad) throws CouldNotCacheException
	{
	    // Check for UI thread
	    if(Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
	        throw new IllegalThreadStateException("Caching should not be initiated on the UI thread. Please use an asynchronous task for this.");
	    }

	    final List<String> resourcesUrls = ad.getResourcesURLS();
		if(resourcesUrls == null || resourcesUrls.isEmpty()) {
			LOGGER.w("There is no resource to be cached for Ad: " + ad.getResourcesPath());
			return;
		}

		HttpRequester httpRequester = new HttpRequester();
		for (String resourceUrl : resourcesUrls) {
			LOGGER.v("Downloading: " + resourceUrl);
			try {
			    String localPath = httpRequester.downloadFile(resourceUrl, ad.getResourcesPath());
			    LOGGER.v("Resource downloaded with success to: " + localPath);
			    Resource resource = new Resource(ad.getId(), resourceUrl, localPath);
			    PersistenceClient.getResourceDAO().add(resource);
			} catch (Exception e) {
			    LOGGER.w("Could not download resource: " + resourceUrl + ", " + e.getMessage());
			    // do not allow offline display if the ad can not be cached properly
			    ad.setAllowOfflineDisplay(false);
			}
		}
	}
}
