/*
 * Downloads the top-users data as a binary property list while it is constructed, and throws if
 * the download, parse or cast fails. The root must be a dictionary; its "users" list is read into
 * data rows by parseSimpleList, and the profile image URLs are then limited to the default size.
 * The period constants are string resource ids that travel through the tab arguments.
 */
package com.zalralor.app_1588.topusers;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.UrlUtils;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Collections;

public class TopUsersModel extends AbstractDataRowModel {
	public static final String TAG = TopUsersModel.class.getName();
	private static final long serialVersionUID = 1L;
	
	/**
	 * These are resource ids, not keys; TopUsersList turns them into strings with Keys.get.
	 */
	public static final int ALL_TIME = R.string.ALL;
	public static final int MONTHLY = R.string.MONTHLY;
	public static final int WEEKLY = R.string.WEEKLY;
	public static final int DAILY = R.string.DAILY;
	
	public static final int PROFILE_IMAGE = R.string.K_PROFILE_IMAGE;
	public static final int NICKNAME = R.string.K_NICKNAME;
	public static final int TOTAL = R.string.K_TOTAL;
	public static final int DEVICE_ID = R.string.K_DEVICE_ID;
	
	public TopUsersModel(String url) throws Exception  {
		
		HttpClient client = HttpClient.get();
		byte[] binaryData = client.getBinary(url);
		// A root that is not a dictionary throws ClassCastException, which escapes the
		// constructor.
		NSDictionary rootDict = (NSDictionary)PropertyListParser.parse(binaryData);
		
		parseSimpleList(rootDict, "users", Collections.emptyList());
		ensureMaxImageSize(PROFILE_IMAGE, UrlUtils.DEFAULT_SIZE_LIMIT);
	}
}
