/*
 * Loads one menu section in its constructor. It fetches a property list over HTTP, turns the
 * "items" entries into data rows minus three skipped keys, then caps thumbnail image sizes.
 * Construction blocks on the network and throws on any fetch or parse failure.
 */
package com.zalralor.app_1588.menus;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.UrlUtils;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class MenusSectionModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;

	public static final String TAG = MenusSectionModel.class.getName();

	/**
	 * Row keys are the string resource IDs the section list adapter reads when binding rows.
	 */
	public static final int NAME = R.string.K_NAME;
	public static final int CAPTION = R.string.K_CAPTION;
	public static final int GUID = R.string.K_GUID;
	public static final int THUMBNAIL = R.string.K_THUMBNAIL;
	public static final int CURRENCY = R.string.K_CURRENCY;
	public static final int PRICE = R.string.K_PRICE;
	
	/**
	 * Keys dropped from each parsed item.
	 */
	private List<String> omittedKeys = Arrays.asList(new String[] { "price_detail", "total_comments", "fullsize"});

	//===========================================================
	// Constructor
	//===========================================================
	
	public MenusSectionModel(String url) throws Exception {
		super();

		HttpClient clnt = HttpClient.get();
		byte[] data = clnt.getBinary(url);
		// The cast assumes the root of the property list is a dictionary. Any other root type
		// throws here.
		NSDictionary dict = (NSDictionary) PropertyListParser.parse(data);
		parseSimpleList(dict, "items", omittedKeys);
		// Thumbnail URLs are limited to UrlUtils.DEFAULT_SIZE_LIMIT after all rows are parsed.
		ensureMaxImageSize(THUMBNAIL, UrlUtils.DEFAULT_SIZE_LIMIT);
	}
}
