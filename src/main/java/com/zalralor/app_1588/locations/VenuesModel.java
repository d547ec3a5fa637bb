/*
 * Builds a venue list model from property-list bytes: the constructor parses them into a
 * dictionary, reads the rows under "venues" while leaving out the address and phone keys, then
 * limits image size for the image key.
 */
package com.zalralor.app_1588.locations;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.UrlUtils;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class VenuesModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;
	public static final String TAG = VenuesModel.class.getName();
	
	/**
	 * Row keys are string resource IDs, not literal names; IMAGE is the same ID that the
	 * constructor passes to ensureMaxImageSize.
	 */
	public static final int ID    = R.string.K_ID;
	public static final int NAME  = R.string.K_NAME;
	public static final int LON   = R.string.K_GEOLONG;
	public static final int LAT   = R.string.K_GEOLAT;
	public static final int IMAGE = R.string.K_IMAGE;
	
	private List<String> omittedKeys = Arrays.asList("address", "city", "state", "zip", "phone");
	
	public VenuesModel(byte[] data) throws Exception {
		NSDictionary dict = (NSDictionary) PropertyListParser.parse(data);
		parseSimpleList(dict, "venues", omittedKeys);
		ensureMaxImageSize(R.string.K_IMAGE, UrlUtils.DEFAULT_SIZE_LIMIT);
	}
}
