/*
 * Downloads a binary plist from serviceUrl and parses its root dictionary into a single DataRow,
 * skipping the keys in omittedKeys. The full-size image entry is then passed to ensureMaxImageSize
 * with the banner limit. Network or parse failures escape from the constructor, and a root that is
 * not a dictionary throws ClassCastException.
 */
package com.zalralor.app_1588.menus;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.helpers.UrlUtils;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

/**
 * Holds the DataModel of a menu item
 */
public class MenusItemModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	
	public static final String TAG = MenusItemModel.class.getName();

	/**
	 * Resource ids of the row keys; MenusSection uses GUID and NAME to read its rows.
	 */
	public static final int GUID = R.string.K_GUID;
	public static final int NAME = R.string.K_NAME;
	public static final int FULLSIZE = R.string.K_FULLSIZE;
	public static final int CAPTION = R.string.K_CAPTION;
	public static final int PRICE = R.string.K_PRICE;
	public static final int CURRENCY = R.string.K_CURRENCY;

	/**
	 * Keys left out of the parsed row.
	 */
	private List<String> omittedKeys = Arrays.asList(new String[] {
            "price_detail", "total_comments", "thumbnail"
	});

	public MenusItemModel(String serviceUrl) throws Exception {
		HttpClient client = HttpClient.get();
		byte[] binaryData = client.getBinary(serviceUrl);
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);
		dataRows.add(NSUtils.parseDictComplete(rootDict, omittedKeys));
		
		// Runs only after the row has been added, with UrlUtils.BANNER_SIZE_LIMIT as the bound for
		// the K_FULLSIZE entry.
		ensureMaxImageSize(R.string.K_FULLSIZE, UrlUtils.BANNER_SIZE_LIMIT);
	}

}
