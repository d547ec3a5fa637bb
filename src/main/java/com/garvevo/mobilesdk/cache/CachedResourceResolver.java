/*
 * Maps a remote URL of a cacheable ad to the local file path that AdCacher stored for it in a
 * Resource row.
 */
package com.garvevo.mobilesdk.cache;

import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.Resource;
import com.garvevo.mobilesdk.persistence.PersistenceClient;

public class CachedResourceResolver implements URLResolver {

    private Ad ad;

    public CachedResourceResolver(Ad ad) {
        this.ad = ad;
    }

    @Override
    public String resolveURL(String url) {
        // Anything else yields null: a null or non-cacheable ad, a null or non-http URL, no stored
        // row, or a lookup error, which is logged rather than thrown.
        if(this.ad != null && this.ad.isCacheable() && url != null && url.startsWith("http")) {
            try {
                final Resource resource = PersistenceClient.getResourceDAO().geResourceForURL(ad, url);
                if (resource != null) {
                    return resource.getLocalPath();                        
                }
            }
            catch(Exception e) {
                NanoHTTPD.LOG.e("can not get the local path for: " + url);
            }
        }
        return null;
    }
}
