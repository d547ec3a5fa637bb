/*
 * Collects the "body" string of each dictionary in a fetched property list's "updates" array into
 * a list, in array order, then sets the inherited forceIsDataReady flag. No DataRows are built.
 */
package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.List;

public class UpdatesModel extends AbstractDataRowModel {
	
	private static final long serialVersionUID = 1L;
	public static final String TAG = UpdatesModel.class.getName();
	private List<String> updateStrings = new ArrayList<String>();
	
	public UpdatesModel(String propertyListUrl) throws Exception {	
		HttpClient http = HttpClient.get();
		byte[] binaryStream = http.getBinary(propertyListUrl);
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryStream);
		// An absent "updates" key makes getArray throw, so construction fails.
		NSArray updates = (NSArray) rootDict.objectForKey("updates");
		NSObject[] array = updates.getArray();
		for ( NSObject obj : array ) {
			NSDictionary dict = (NSDictionary) obj;
			updateStrings.add(NSUtils.parseString(dict, "body"));
		}
		forceIsDataReady = true;
	}
	
	public List<String> getUpdates() {
		// Returns the live list, so changes made by callers alter the model's contents.
		return updateStrings;
	}
	
}
