/*
 * Connects one ad configuration to its database cache record and to the files on disk. The
 * constructor stores a Cache row built from the configuration's alias, domain, network id and
 * subnetwork id. Whenever external storage is reported unavailable, reads return 0, null or an
 * empty list without touching the database. addToCache creates the ad row, builds its cache folder
 * and MRAID HTML, downloads its resources through AdCacher, and then updates the row so the fields
 * set during that work are stored. Removing ads touches only database rows; CacheCleaner sweeps
 * the folders once their expiry passes.
 */
package com.garvevo.mobilesdk.cache;

import android.content.Context;
import android.os.Environment;
import android.view.View;

import com.garvevo.mobilesdk.configuration.AdConfiguration;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.Cache;
import com.garvevo.mobilesdk.model.internal.ExpandProperties;
import com.garvevo.mobilesdk.monitor.Monitors;
import com.garvevo.mobilesdk.mraid.GarvevoHtmlBuilder;
import com.garvevo.mobilesdk.mraid.MRAIDController;
import com.garvevo.mobilesdk.mraid.MRAIDUtilityController;
import com.garvevo.mobilesdk.persistence.AdDAO;
import com.garvevo.mobilesdk.persistence.CacheDAO;
import com.garvevo.mobilesdk.persistence.PersistenceClient;
import com.garvevo.mobilesdk.view.internal.MRAIDViewCallback;
import com.garvevo.mobilesdk.view.video.MRAIDVideoPlayer;

import java.util.Collections;
import java.util.List;

public class CacheService {
    private Context context;
    private Cache cache;
    private CacheDAO cacheDAO;
    private AdDAO adDAO;
    private Monitors monitors;
    private AdCacher adCacher;
    private MRAIDViewCallback mraidViewCallback;
    private MRAIDUtilityController mraidUtilityController;
    public static final String ORIGINAL_FILE_SUFFIX = "_original_html";
    /**
     * Fallback base folder when external storage is not writable; CacheCleaner builds the same
     * internal cache path from it.
     */
    public static final String DATA_PATH = "/data/data";


    public CacheService(AdConfiguration adConfiguration, Context context, Monitors monitors) throws CacheServiceException {
        try {
            this.cacheDAO = PersistenceClient.getCacheDAO();
            this.adDAO = PersistenceClient.getAdDAO();

            Cache cache = new Cache();
            cache.setAlias(adConfiguration.getAlias());
            cache.setDomain(adConfiguration.getDomain());
            cache.setNetworkId(adConfiguration.getNetworkId());
            cache.setSubNetworkId(adConfiguration.getSubnetworkId());

            // Keeps the object returned by createCache rather than the one built above, so later
            // ad queries use the stored record.
            cache = this.cacheDAO.createCache(cache);

            this.monitors = monitors;
            this.cache = cache;
            this.context = context;
            this.adCacher = new AdCacher();
            // no-op callback, needed to create the MRAIDUtilityController
            this.mraidViewCallback = new MRAIDViewCallback(){

                @Override
                public void show() {
                }

                @Override
                public void resize(int width, int height) {
                }

                @Override
                public void playVideo(String url,
                        MRAIDVideoPlayer.VideoPlaybackProperties properties) {
                }

                @Override
                public void open(String url) {
                }

                @Override
                public void onUseCustomCloseFired(boolean useCustomClose) {
                }

                @Override
                public void onError(String errorMessage) {
                }

                @Override
                public boolean isMRAIDViewVisible() {
                    return false;
                }

                @Override
                public void injectJavaScript(String js) {
                }

                @Override
                public void hide() {
                }

                @Override
                public String getViewState() {
                    return null;
                }

                @Override
                public View getView() {
                    return null;
                }

                @Override
                public String getSize() {
                    return null;
                }

                @Override
                public void expand(MRAIDController.Dimensions dimensions, String URL,
                        ExpandProperties properties) {
                }

                @Override
                public void close() {
                }

                @Override
                public void addJavascriptInterface(Object object, String name) {
                }

            };
            
            // Kept for persistAd, which passes it to each GarvevoHtmlBuilder it creates.
            this.mraidUtilityController = new MRAIDUtilityController(mraidViewCallback, context, monitors);
        } catch (Exception exception) {
            throw new CacheServiceException(exception);
        }
    }

    public int getSize() throws CacheServiceException {
        try {
            int size = 0;
            // When external storage is unavailable this reports 0 instead of counting rows.
            if(this.monitors.getExternalStorageMonitor().ismExternalStorageAvailable()){
                size = this.adDAO.getAdCount(this.cache);
            }
            return size; 
        } catch (Exception exception) {
            throw new CacheServiceException(exception);
        }
    }

    public	Ad getAdBeforeTime(long currentTimeMillis) throws CacheServiceException {
        try {
            Ad ad = null;
            if(this.monitors.getExternalStorageMonitor().ismExternalStorageAvailable()){
                ad = this.adDAO.getAdBeforeTimestamp(this.cache, currentTimeMillis, false);
            }
            return ad;
        } catch (Exception exception) {
            throw new CacheServiceException(exception);
        }
    }
    /**
     * Return the next available offline enabled ad.
     */
    public	Ad getNextOfflineEnabledAd() throws CacheServiceException {
        try {
            Ad ad = null;
            if(this.monitors.getExternalStorageMonitor().ismExternalStorageAvailable()){
                // Same lookup as getAdBeforeTime, with the current time as the bound and the last
                // flag set to true.
                ad = this.adDAO.getAdBeforeTimestamp(this.cache, System.currentTimeMillis(), true);
            }
            return ad;
        } catch (Exception exception) {
            throw new CacheServiceException(exception);
        }
    }


    public List<Ad> getAds() throws CacheServiceException {
        try {
            List<Ad> ads;
            if(this.monitors.getExternalStorageMonitor().ismExternalStorageAvailable()){
                ads = this.adDAO.getAds(this.cache);
            }else{
                ads = Collections.emptyList();
            }
            return ads;
        } catch (Exception exception) {
            throw new CacheServiceException(exception);
        }
    }


    public	void removeFromCache(Ad ad) throws CacheServiceException {

        try {
            // Only the database row is removed; the ad's folder stays until CacheCleaner finds it
            // unreferenced with its expiry passed.
            this.adDAO.deleteAd(ad);
        } catch (Exception exception) {
            throw new CacheServiceException(exception);
        }
    }

    public	void addToCache(Ad ad) throws CacheServiceException, CouldNotCacheException {
        try {            
        	// Checked before any database write, so no ad row is created when there is no storage.
        	if(!this.monitors.getExternalStorageMonitor().ismExternalStorageAvailable())
        	{
        		throw new CouldNotCacheException("There is no SDCard mounted in the device.");
        	}
        	
		    // The row is created first. persistAd then fills in the resources path, the HTML URI
		    // and possibly the offline flag, and update writes those back. If persistAd fails,
		    // update is skipped.
		    Ad createdAd = this.adDAO.createAd(ad, this.cache);
		    this.persistAd(createdAd);
		    this.adDAO.update(createdAd);
        } catch (CouldNotCacheException exception) {
            throw exception;
        } catch (Exception exception) {
            throw new CacheServiceException(exception);
        }


    }

    public void delete() throws CacheServiceException{
        try {
            this.cacheDAO.deleteCache(this.cache);
        } catch (Exception exception) {
            throw new CacheServiceException(exception);
        }
    }
    
    public void clean() throws CacheServiceException{
        try {
        	// Deletes this cache's ad rows but keeps the cache record itself; delete() removes the
        	// record.
        	List<Ad> ads = this.adDAO.getAds(this.cache);
        	
        	for (Ad ad : ads) {
				this.adDAO.deleteAd(ad);
			}
        } catch (Exception exception) {
            throw new CacheServiceException(exception);
        }
    }

    private void persistAd(Ad ad)  throws CouldNotCacheException{
        try{
        	String baseURL = null;
        	
        	// Writable external storage wins. Otherwise files go under /data/data, for example
        	// /data/data/<package>/garvevo/cache/<hash>_<expiry>.
        	if(monitors.getExternalStorageMonitor().ismExternalStorageWriteable()){
        		
        		baseURL = Environment.getExternalStorageDirectory().getAbsolutePath();
        		
        	}else{
        		baseURL = DATA_PATH;
        	}
        	
        	CachePathBuilder cachePathBuilder = new CachePathBuilder();
        	
            // The ad's hashCode becomes the folder prefix, and the builder adds the seven-day
            // expiry suffix.
            String localCachePath = cachePathBuilder.buildCachePath(baseURL, this.context, ad.hashCode());

            GarvevoHtmlBuilder garvevoHtmlBuilder = new GarvevoHtmlBuilder(mraidUtilityController);
            // Must be set before adCacher.cache, which downloads into ad.getResourcesPath().
            ad.setResourcesPath(localCachePath);
            GarvevoHtmlBuilder.AdPath path = garvevoHtmlBuilder.buildMraidCachedHtml(this.context, ad, localCachePath);
			
            ad.setHmlURI(path.getCacheServerPath());

			adCacher.cache(ad);
        }catch(Exception e){
            throw new CouldNotCacheException("An error occurred while caching the ad.", e);
        }        
    }
}
