/*
 * Downloads a property list from a URL, copies its root dictionary into one data row without the
 * keys in omittedKeys, and keeps the socialServices list apart. Any failure while fetching or
 * parsing becomes an AppInitException that carries the URL.
 */
package com.zalralor.config;

import android.util.Log;

import com.zalralor.exceptions.AppInitException;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConfigModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public final static String TAG = ConfigModel.class.getName();    
    /**
     * Root-dictionary keys left out when the dictionary is copied into the data row.
     */
    private final List<String> omittedKeys = Arrays.asList("useDynamicTabs",
            "guid", "CFBundleDisplayName", "kBandID",
            "useDynamicTheme", "applink", "useiAds", "kHasTopSpin", 
                    "custom_terms_required", "force_birthday", "kMoreTableSeparatorColor", 
                    "kDarkBackgroundColor", "kHighlightColor", "kConfigurationBundleHash", "kIAPurchase");

    private List<String> socialServices;

    ConfigModel(String url) throws AppInitException {
        super();
        try {
            HttpClient client = HttpClient.get();
            byte[] binaryData = client.getBinary(url);

            NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);

            // The whole dictionary becomes a single entry in dataRows, the list inherited from
            // AbstractDataRowModel.
            dataRows.add(NSUtils.parseDictComplete(rootDict, omittedKeys));
            
            this.socialServices = NSUtils.parseStringList(rootDict, "socialServices");

            //Without any login service configured, fall back to twitter, facebook and foursquare.
            if(!socialServices.contains("twitter") && !socialServices.contains("facebook") && !socialServices.contains("renren") && !socialServices.contains("weibo")) {
            	socialServices.add("twitter");
            	socialServices.add("facebook");
            	// Example: a list holding only "foursquare" becomes "foursquare", "twitter",
            	// "facebook", so foursquare is not added twice. A list holding "renren" is left
            	// unchanged.
            	if (!socialServices.contains("foursquare")) {
            		socialServices.add("foursquare");	
            	}
            }
            
        } catch (Exception e) {
            Log.e(TAG, "Exception parsing ConfigModel", e);
            throw new AppInitException("error parsing remote infoplist (Url): " + url);
        }
    }

    /**
     * Returns a new empty list instead of null. Otherwise it returns the stored list itself, so
     * changes by a caller change the model.
     */
    protected List<String> getSocialServices() {
    	return socialServices == null ? new ArrayList<String>() : socialServices;
    }

}
