/*
 * Fetches a binary property list from the given URL, parses its root dictionary and passes it to
 * the inherited parseSimpleList under "profiles" with no omitted keys. A root that is not a
 * dictionary throws ClassCastException out of the constructor.
 */
package com.zalralor.models;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Collections;

public class LinksModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = LinksModel.class.getName();
	public static final int GUID = R.string.K_GUID;
	public static final int LINK = R.string.K_LINK;
	public static final int PUB_DATE = R.string.K_PUBDATE;
	public static final int TITLE = R.string.K_TITLE;
	
	public LinksModel(String propertyListUrl) throws Exception {	
		HttpClient http = HttpClient.get();
		byte[] binaryStream = http.getBinary(propertyListUrl);
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryStream);
		parseSimpleList(rootDict, "profiles", Collections.<String>emptyList());
	}
        
}
