/*
 * Reads the "link" and "donation" strings from a fetched property list into its own fields, not
 * rows, then sets the inherited forceIsDataReady flag.
 */
package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

public class StoreModel extends AbstractDataRowModel {
	
	private static final long serialVersionUID = 1L;
	public static final String TAG = StoreModel.class.getName();
	
	private String storeLink, donation;
	
	public StoreModel(String propertyListUrl) throws Exception {	
		HttpClient http = HttpClient.get();
		byte[] binaryStream = http.getBinary(propertyListUrl);
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryStream);
		storeLink = NSUtils.parseString(rootDict, "link");
		donation = NSUtils.parseString(rootDict, "donation");
		forceIsDataReady = true;
	}
	
	public String getLink() {
		return storeLink;
	}
	
	public boolean isDonation() {
		// Only the exact string "1" counts as a donation; a null value gives false, because the
		// literal is the receiver of equals.
		return "1".equals(donation);
	}
	
}
