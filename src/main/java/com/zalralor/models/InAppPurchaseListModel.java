/*
 * Builds one DataRow for each entry in the "iap" array of a property list fetched from the given
 * URL. Each entry dictionary is converted with NSUtils.parseDictComplete, with no omitted keys,
 * and the rows are added to the inherited dataRows in array order. Network, parse and cast
 * failures escape the constructor.
 */
package com.zalralor.models;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.util.Collections;

public class InAppPurchaseListModel extends AbstractDataRowModel {
	
	private static final long serialVersionUID = 1L;
	public static final String TAG = InAppPurchaseListModel.class.getName();
	public static final String IAP = "iap";
	public static final int PRODUCT = R.string.K_ANDROID_PRODUCT;
	public static final int TITLE = R.string.K_TITLE;
	public static final int DESCRIPTION = R.string.K_DESCRIPTION;
	public static final int PRICE = R.string.K_PRICE; 
	public static final int PREVIEW = R.string.K_PREVIEW_URL;
	public static final int URL = R.string.K_URL;
	
	public static final int TERM = R.string.K_TERM;
	
	
	public InAppPurchaseListModel(String propertyListUrl) throws Exception {
		HttpClient http = HttpClient.get();
		byte[] binaryStream = http.getBinary(propertyListUrl);
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryStream);
		// An absent "iap" key makes getArray on the next line throw, and a root or entry of
		// another plist type throws ClassCastException.
		NSArray inAppPurchases = (NSArray) rootDict.objectForKey(IAP);
		NSObject[] array = inAppPurchases.getArray();
				
		for ( NSObject obj : array ) {
			NSDictionary inAppPurchase = (NSDictionary) obj;
			DataRow row = NSUtils.parseDictComplete(inAppPurchase, Collections.<String>emptyList() );
			dataRows.add(row);
		}
		
	}
	
}
