/*
 * Loads one user's profile by downloading a binary property list from a URL, taking the dictionary
 * stored under "user", and turning it into a single DataRow appended to the inherited dataRows
 * list. The int constants are string-resource ids for the profile's field keys, which callers pass
 * to DataRow.getValue; UserSettings, for example, reads K_DIRECT_MESSAGING and K_SAVE_LOCATION.
 * All the work happens in the constructor, so creating the model performs the network fetch and
 * parse, and any failure surfaces as the exception it throws.
 */
package com.zalralor.app_1588.user;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class UserProfileModel extends AbstractDataRowModel {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Each constant holds a resource id that resolves to the key text, not the key text itself, so
	 * renaming a key means editing the string resource rather than this class.
	 */
	public static final int STATUS = R.string.K_STATUS;
	public static final int TOTAL_FANWALL = R.string.K_TOTAL_FANWALL;
	public static final int TOTAL_BADGES = R.string.K_TOTAL_BADGES;
	public static final int TOTAL_APPS = R.string.K_TOTAL_APPS;
	public static final int BADGES_COUNT = R.string.K_BADGES_COUNT;
	public static final int GUID = R.string.K_GUID;
	public static final int CREATED = R.string.K_CREATED;
	public static final int FACEBOOK_ID = R.string.K_FACEBOOK_ID;
	public static final int TWITTER_ID = R.string.K_TWITTER_ID;
	public static final int WEIBO_ID = R.string.K_WEIBO_ID;
	public static final int RENREN_ID = R.string.K_RENREN_ID;
	public static final int NICKNAME = R.string.K_NICKNAME;
	public static final int EMAIL = R.string.K_EMAIL;
	public static final int DIRECT_MESSAGING = R.string.K_DIRECT_MESSAGING;
	public static final int PROFILE_IMAGE = R.string.K_PROFILE_IMAGE;
	public static final int SAVE_LOCATION = R.string.K_SAVE_LOCATION;
	public static final int FOLLOWING_COUNT = R.string.K_FOLLOWING;
	public static final int FOLLOWERS_COUNT = R.string.K_FOLLOWERS;
	public static final int FOLLOWING_LIST = R.string.K_FOLLOWING_LIST;
	public static final int FOLLOWERS_LIST = R.string.K_FOLLOWERS_LIST;
	public static final int RANK = R.string.K_RANK;
	public static final int TOTAL_POINTS = R.string.K_TOTAL_POINTS;
	public static final int TODAYS_POINTS = R.string.K_TODAYS_POINTS;
	public static final int BADGES = R.string.K_BADGES;
	public static final int APP_LIST = R.string.K_APP_LIST;
	public static final int DEVICE_ID = R.string.K_DEVICE_ID;
	public static final int EMAIL_UPDATES = R.string.K_EMAIL_UPDATES;
	public static final int TOTAL_LIKES = R.string.K_TOTAL_LIKES;
	public static final int TOTAL_COMMENTS = R.string.K_TOTAL_COMMENTS;
	public static final int TOTAL_MESSAGES = R.string.K_TOTAL_MESSAGES;
	public static final int TOTAL_SHARED = R.string.K_TOTAL_SHARED;
	public static final int ACTIVITY = R.string.K_ACTIVITY;
	
	public static final int FRIENDS_ONLY = R.string.K_FRIENDS_ONLY;
	public static final int IS_FRIEND = R.string.K_IS_FRIEND;
	
	public static final int BLOCKED_COUNT = R.string.K_BLOCKED;
	public static final int IS_BLOCKED = R.string.K_IS_BLOCKED;
	public static final int TOTAL_SENT = R.string.K_TOTAL_SENT;
	
	
	public static final int FOURSQUARE_ID = R.string.K_FOURSQUARE_ID;
	
	public static final String TAG = UserProfileModel.class.getName();
	
	/**
	 * Keys with these names are dropped by parseDictComplete and never appear in the resulting
	 * row.
	 */
	private List<String> omittedKeys = Arrays.asList("title", "app_id", "since", "device_profile", "gowalla_id");
	
	/**
	 * Network, parse and cast failures all propagate out of the constructor, so a caller either
	 * gets a model with the new row added or gets no model at all.
	 */
	public UserProfileModel(String url) throws Exception {
		HttpClient client = HttpClient.get();
		byte[] binaryData = client.getBinary(url);
		// Both casts require the plist root and its "user" entry to be dictionaries, otherwise a
		// ClassCastException is thrown; a missing "user" entry gives null, which is passed on to
		// parseDictComplete.
		NSDictionary userDict = (NSDictionary) ((NSDictionary) PropertyListParser.parse(binaryData)).objectForKey("user");
		DataRow row = NSUtils.parseDictComplete(userDict, omittedKeys);
		dataRows.add(row);
	}
	

}
