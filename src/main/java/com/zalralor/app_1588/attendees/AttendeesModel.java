/*
 * Downloads the attendee data from dataUrl in the constructor and parses it as a property list
 * whose root dictionary holds an "attendees" entry. parseSimpleList turns that entry into rows and
 * drops the "id" key. ensureMaxImageSize then applies a size limit to each thumbnail value. The
 * constructor declares Exception, so a failed download, parse or cast ends construction.
 */
package com.zalralor.app_1588.attendees;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.UrlUtils;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class AttendeesModel extends AbstractDataRowModel{
	static final String TAG = AttendeesModel.class.getName();

	/**
	 * Field keys are string resource ids, and the adapter reads rows with THUMBNAIL and COUNTRY
	 * too.
	 */
	public static final int THUMBNAIL = R.string.K_THUMBNAIL;
	public static final int COUNTRY = R.string.K_COUNTRY;
	static final int LAST_NAME = R.string.K_LAST_NAME;
	static final int FIRST_NAME = R.string.K_FIRST_NAME;
	static final int URL = R.string.K_URL;
	static final int COMPANY = R.string.K_COMPANY;
	static final int TWITTER = R.string.K_TWITTER; 
	
	private List<String> omittedKeys = Arrays.asList(new String[]{"id"});
	private static final long serialVersionUID = 1l;

	
	public AttendeesModel(String dataUrl) throws Exception{
		
    	HttpClient client = HttpClient.get();
		byte[] binaryData = client.getBinary(dataUrl);
		NSDictionary rootDict = (NSDictionary)PropertyListParser.parse(binaryData);  
		parseSimpleList(rootDict, "attendees", omittedKeys);
                
        ensureMaxImageSize(THUMBNAIL, UrlUtils.DEFAULT_SIZE_LIMIT);
    }

}
