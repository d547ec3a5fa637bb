/*
 * Downloads a binary property list from the given URL and splits it into three parts. Feature rows
 * go into the inherited dataRows, category rows go into categories, and an optional single feature
 * dictionary goes into feature. The same omittedKeys list filters keys out of all three. Image
 * URLs in both row lists are capped to UrlUtils.BANNER_SIZE_LIMIT. Nothing here catches
 * exceptions, so a failure while fetching or parsing propagates out of the constructor.
 */
package com.zalralor.app_1588.features;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeaturesModel extends AbstractDataRowModel {
	
	public static final String TAG = FeaturesModel.class.getName();
	public static final int IMGURL = R.string.K_IMGURL;
	public static final int IMG_HEIGHT = R.string.K_IMG_HEIGHT;
	public static final int NAME = R.string.K_NAME;
	public static final int TITLE = R.string.K_TITLE;
	public static final int URL = R.string.K_URL;
	private static final long serialVersionUID = 1L;

	private List<DataRow> categories = new ArrayList<DataRow>();	
	
	/**
	 * Keys dropped while parsing every list and dictionary in the constructor.
	 */
	private final List<String> omittedKeys = Arrays.asList(new String[] { 
			"id",
			"entitiy_id",
			"category_id",
			"section_id",
			"parent_id",
			"content_guid",
			"children",
			"sequence",
			"created",
			"bg_image",
			"row_image",
			"featured_image"
	});

	/**
	 * Stays null when the root has no "feature" child dictionary.
	 */
	private DataRow feature;

	@SuppressWarnings("unchecked")
	public FeaturesModel(String url) throws Exception {
		HttpClient client = HttpClient.get();
		byte[] binaryData = client.getBinary(url);
		// The root must be a dictionary; otherwise the cast throws out of the constructor.
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);	

		// get features data
		dataRows.addAll( NSUtils.parseList(rootDict, "features", omittedKeys) );

		// reduce image sizes for banner images
		ensureMaxImageSize(IMGURL, UrlUtils.BANNER_SIZE_LIMIT);
		
		categories.addAll(NSUtils.parseList(rootDict, "categories", omittedKeys) );
		
		for(DataRow row: categories) {
			String imgUrl = row.getValue(IMGURL);
			// Empty or missing image URLs are left untouched.
			if(!Utils.isEmpty(imgUrl)) {
				row.updateValue(IMGURL, UrlUtils.capSize(imgUrl, UrlUtils.BANNER_SIZE_LIMIT.x, UrlUtils.BANNER_SIZE_LIMIT.y));
			}
		}		
		
		// get overview data
		if (NSUtils.hasChildDict(rootDict, "feature")) {
			NSDictionary dict = (NSDictionary) rootDict.objectForKey("feature");
			feature = NSUtils.parseDictComplete(dict, omittedKeys);
		}

	}

	public List<DataRow> getCategories() {
		return categories;
	}

	public DataRow getItem() {
		return feature;
	}
}
