/*
 * Downloads a binary property list from the given URL, parses its root dictionary and passes it to
 * the inherited parseSimpleList under "search" with "created" in the omitted-key list. It then
 * calls ensureMaxImageSize with the image-URL key and the default size limit. Row fields are read
 * by passing the int key constants to DataRow's int lookups.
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

public class SearchModel extends AbstractDataRowModel {
	
	private static final long serialVersionUID = 1L;
	public static final String TAG = SearchModel.class.getName();
	public static final int GUID = R.string.K_GUID;
	public static final int U_DATE = R.string.K_U_DATE;
	public static final int TYPE = R.string.K_TYPE;
	public static final int IMGURL = R.string.K_IMGURL;
	public static final int BODY = R.string.K_BODY;
	public static final int CONTROLLER = R.string.K_CONTROLLER;
	
	/**
	 * The TYPE_* values are separate string resource IDs for search categories, not row keys;
	 * nothing in this class reads them.
	 */
	public static final int TYPE_COMMENTS = R.string.SEARCH_COMMENTS;
	public static final int TYPE_NEWS = R.string.SEARCH_NEWS;
	public static final int TYPE_MUSIC = R.string.SEARCH_MUSIC;
	public static final int TYPE_SHOWS = R.string.SEARCH_SHOWS;
	public static final int TYPE_SHOW_PHOTOS = R.string.SEARCH_SHOW_PHOTOS;
	public static final int TYPE_VIDEOS = R.string.SEARCH_VIDEOS;
	public static final int TYPE_PHOTOS = R.string.SEARCH_PHOTOS;
		
	private List<String> omittedKeys = Arrays.asList("created");
	
	public SearchModel(String propertyListUrl) throws Exception {	
		HttpClient http = HttpClient.get();
		byte[] binaryStream = http.getBinary(propertyListUrl);
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryStream);
		parseSimpleList(rootDict, "search", omittedKeys);
		ensureMaxImageSize(SearchModel.IMGURL, UrlUtils.DEFAULT_SIZE_LIMIT);
	}
	
}
