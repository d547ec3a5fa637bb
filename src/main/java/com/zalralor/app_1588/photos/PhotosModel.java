/*
 * Loads a photo list from a property-list document fetched over HTTP. The constructor downloads
 * the bytes on the calling thread, parses the root as a dictionary, and passes its "photos" entry
 * to the inherited parseSimpleList, leaving out the listed keys. The int constants map field names
 * to the string-resource keys that the adapters read.
 */
package com.zalralor.app_1588.photos;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class PhotosModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;

	public static final String TAG = PhotosModel.class.getName();
	
	public static final int
		THUMBNAIL = R.string.K_THUMBNAIL,
		FULLSIZE = R.string.K_FULLSIZE,
		CAPTION = R.string.K_CAPTION,
		UNLOCK_GROUP_ID = R.string.K_UNLOCK_GROUP_ID,
		UNLOCK_METHOD = R.string.K_UNLOCK_METHOD,
		COMMENTS = R.string.K_COMMENTS,
		GUID = R.string.K_GUID,
		HIDDEN = R.string.K_HIDDEN;
	
	/**
	 * Alpha from 0 to 255, used by both adapters for the black overlay on locked photos.
	 */
	public static final int LOCKED_PHOTO_ALPHA = 245;
	
	/**
	 * These keys are left out of each parsed row.
	 */
	private List<String> omittedKeys = 
			Arrays.asList("type", "category_id", "allowSave", "width", "height", "cropped", "iap_id");
	
	/**
	 * Network and parse errors propagate to the caller, and a root that is not a dictionary fails
	 * the cast with ClassCastException.
	 */
	public PhotosModel(String url) throws Exception {
		HttpClient hc = HttpClient.get();
		byte[] binaryData = hc.getBinary(url);
		NSDictionary root = (NSDictionary) PropertyListParser.parse(binaryData);
		parseSimpleList(root, "photos", omittedKeys);
	}

}
