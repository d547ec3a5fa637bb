/*
 * Downloads a binary property list from the given URL, parses its root dictionary and passes it to
 * the inherited parseSimpleList under "favorites" with "created" in the omitted-key list. It then
 * calls ensureMaxImageSize with the image-URL key and UrlUtils.DEFAULT_SIZE_LIMIT.
 */
package com.zalralor.models;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.UrlUtils;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class FavoritesModel extends AbstractDataRowModel {
	
	private static final long serialVersionUID = 1L;
	public static final String TAG = FavoritesModel.class.getName();
	/**
	 * These int constants are string resource IDs used as row keys through DataRow's int
	 * overloads, for example getValue(BODY).
	 */
	public static final int ID = R.string.K_ID;
	public static final int TYPE = R.string.K_TYPE;
	public static final int IMGURL = R.string.K_IMGURL;
	public static final int BODY = R.string.K_BODY;
	public static final int CONTROLLER = R.string.K_CONTROLLER;
	public static final int CONTENT_GUID = R.string.K_CONTENT_GUID;
	
	private List<String> omittedKeys = Arrays.asList("created");
	
	public FavoritesModel(String propertyListUrl) throws Exception {	
		HttpClient http = HttpClient.get();
		byte[] binaryStream = http.getBinary(propertyListUrl);
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryStream);
		parseSimpleList(rootDict, "favorites", omittedKeys);
		ensureMaxImageSize(FavoritesModel.IMGURL, UrlUtils.DEFAULT_SIZE_LIMIT);
	}
	
}
