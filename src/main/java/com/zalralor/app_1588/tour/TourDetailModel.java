/*
 * Downloads a binary property list synchronously in the constructor and parses its "shows" entry
 * into data rows, skipping the omitted keys. It then limits the size of the flyer and full-size
 * image URLs. Any network, parse or cast failure surfaces as the constructor's Exception.
 * TourDetail reads only the first row through getFirst.
 */
package com.zalralor.app_1588.tour;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.UrlUtils;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class TourDetailModel extends AbstractDataRowModel {

	public static final String TAG = TourDetailModel.class.getName();
	private static final long serialVersionUID = 1L;
	
	/**
	 * Keys passed to parseSimpleList to leave out of each row.
	 */
	private List<String> omittedKeys = Arrays.asList(new String[]{
		"band_id", "guid", "type", "total_comments", "when", "show_photos", "country", "photocard_category_id", "showtime"
	});
	
	
	/**
	 * Resource ids of the row keys, the same ones TourDetail passes to getValue.
	 */
	public static final int ID			   = R.string.K_ID;
	public static final int EVENT_ID	   = R.string.K_EVENT_ID;
	public static final int FULLSIZE	   = R.string.K_FULLSIZE;
	public static final int FLYER_IMAGE	   = R.string.K_FLYER_IMAGE;
	public static final int HEADER		   = R.string.K_HEADER_IMAGE;
	public static final int GOING		   = R.string.K_GOING;
	public static final int ADDRESS		   = R.string.K_ADDRESS;
	public static final int CITY		   = R.string.K_CITY;
	public static final int STATE		   = R.string.K_STATE;
	public static final int PAST		   = R.string.K_PAST;
	public static final int BODY		   = R.string.K_BODY;
	public static final int VENUE		   = R.string.K_VENUE;
	public static final int TIMESTAMP	   = R.string.K_TIMESTAMP;
	public static final int LINK		   = R.string.K_LINK;
	public static final int END			   = R.string.K_END;
	public static final int TIMEZONE	   = R.string.K_TIMEZONE;

	public static final int LAT				= R.string.K_LAT;
	public static final int LON				= R.string.K_LON;


	public TourDetailModel(String url) throws Exception {
		
		HttpClient client = HttpClient.get();
    	byte[] bytes = client.getBinary(url);
		
		// The cast needs the plist root to be a dictionary.
		NSDictionary rootDict = (NSDictionary)PropertyListParser.parse(bytes);
		parseSimpleList(rootDict, "shows", omittedKeys);
		// The flyer image gets the default size limit and the full-size image the larger one.
		ensureMaxImageSize(FLYER_IMAGE, UrlUtils.DEFAULT_SIZE_LIMIT);
        ensureMaxImageSize(FULLSIZE, UrlUtils.DEFAULT_SIZE_LIMIT_LARGE);
	}

}
