/*
 * Picks the ad provider named in the config's ad data and builds the matching network for the
 * activity. It returns null when ads are not configured, the provider is unrecognised or the
 * layout has no ad_container, so callers must check for null.
 */
package com.zalralor.adnetwork;

import android.app.Activity;

import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

public class AdNetworkHelper {

    public static IAdNetwork getAdNetwork(Activity activity) {
    	IAdNetwork ad = null;
    	if (hasAdNetwork() && activity.findViewById(R.id.ad_container) != null) {
    		//Gather ad data
			DataRow adData = ConfigManager.get().getData(R.string.K_AD_DATA);
			if (adData != null) { //is the Ad enabled in config
				String provider = adData.getValue(R.string.K_PROVIDER);
				if (!Utils.isEmpty(provider)) { //is the Ad enabled in config
					// Matching ignores case, so "AdMob" selects Admob; any other name leaves ad
					// null.
					if (provider.equalsIgnoreCase("admob")) { //Admob Ad enabled
						ad = new Admob(activity, adData);
					} else if (provider.equalsIgnoreCase("garvevo")) { //Ad tech
						ad = new GarveVo(activity, adData);
					} else if (provider.equalsIgnoreCase("smartadserver")) { //SmartAds
						ad = new SmartAds(activity, adData);
					}
				}
			}
    	}
    	return ad;
    }
    
    private static boolean hasAdNetwork() {
		DataRow adData = ConfigManager.get().getData(R.string.K_AD_DATA);
		return adData != null && !Utils.isEmpty(adData.getValue(R.string.K_PROVIDER));
    }
}
