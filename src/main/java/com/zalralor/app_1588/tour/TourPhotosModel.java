/*
 * Loads a show's photo list by fetching a binary property list from a URL and turning the entries
 * under the dictionary's "photos" key into DataRows.
 */
package com.zalralor.app_1588.tour;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class TourPhotosModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Keys dropped from each photo entry during parsing.
	 */
	private List<String> omittedKeys = Arrays.asList(
		"entity_id","show_id",
		"imgpath",
		"created","device_id","photocard","photocard_id"
	);
	
	public static final String TAG = TourPhotosModel.class.getName();
	
	/**
	 * String resource ids naming the keys kept in each row, such as CAPTION, which the list
	 * adapter reads.
	 */
	public static final int
		ID = R.string.K_ID,
		SHOW_ID = R.string.K_SHOW_ID,
		CAPTION = R.string.K_CAPTION,
		THUMBNAIL = R.string.K_THUMBNAIL,
		FULLSIZE = R.string.K_FULLSIZE,
		GUID = R.string.K_GUID,
		COMMENTS = R.string.K_COMMENTS;
	
	public TourPhotosModel(String url) throws Exception {
		HttpClient client = HttpClient.get();
		// Blocking network read inside the constructor; any failure is thrown to the caller.
		byte[] binaryData = client.getBinary( url );
		// The cast fails if the property list root is not a dictionary.
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse( binaryData );
		parseSimpleList( rootDict, "photos", omittedKeys );
		
		// Reached, and set, only after fetching and parsing succeed.
		forceIsDataReady = true;
	}

}
