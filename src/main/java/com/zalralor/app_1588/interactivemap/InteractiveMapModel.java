/*
 * Downloads a binary property list from a URL and keeps its "map" dictionary as this model's
 * single data row. The constructor does all the work on the calling thread. It fetches the bytes
 * through HttpClient, parses them with the plist library, picks out the "map" entry and flattens
 * it through NSUtils into a row. Any failure on the way is thrown out of the constructor.
 */
package com.zalralor.app_1588.interactivemap;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Collections;

/**
 * A <code>InteractiveMapModel</code> wraps the <code>DataRow</code>
 * list
 * 
 */
public class InteractiveMapModel extends AbstractDataRowModel {
	public static final String TAG = InteractiveMapModel.class.getName();
	
	/**
	 * Resource ids of the string keys used to read values out of the parsed map row.
	 */
	public static final int 
		BACKGROUND_COLOR	= R.string.K_BACKGROUND_COLOR,
		BOTTOM_LEFT_COORD	= R.string.K_BOTTOM_LEFT_COORD,
		CATEGORY_ID			= R.string.K_CATEGORY_ID,
		CREATED				= R.string.K_CREATED,
		ENTITY_ID			= R.string.K_ENTITY_ID,
		HIDE_MAP			= R.string.K_HIDE_MAP,
		ID					= R.string.K_ID,
		MAP_IMG				= R.string.K_MAP_IMG,
		MID_COORD			= R.string.K_MID_COORD,
		TOP_LEFT_COORD		= R.string.K_TOP_LEFT_COORD,
		TOP_RIGHT_COORD		= R.string.K_TOP_RIGHT_COORD;

	private static final long serialVersionUID = 1L;

	private static final String MAP = "map";

	public InteractiveMapModel(String url) throws Exception {
		HttpClient client = HttpClient.get();
		
		byte[] binaryData = client.getBinary(url);
		// The plist root must be a dictionary, and any non-null "map" entry must be one too.
		// Otherwise the cast throws ClassCastException, which propagates out of the constructor.
		NSDictionary mapDict = (NSDictionary)((NSDictionary)PropertyListParser.parse(binaryData))
				.objectForKey(MAP);
		// An empty list goes in as the second argument, and a single row is added for each model
		// built.
		dataRows.add(NSUtils.parseDictComplete(mapDict, Collections.<String>emptyList()));
	}
}
