/*
 * The constructor downloads a binary property list from the given URL and parses its "friends"
 * entry into data rows, leaving out the keys in omittedKeys. It then applies a size limit to the
 * profile image values. Building a model does network I/O and passes on any download or parse
 * failure as an exception.
 */
package com.zalralor.app_1588.user;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.UrlUtils;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class FriendsModel extends AbstractDataRowModel
{
	public final static String TAG = FriendsModel.class.getName();
	public static final int DEVICE_ID = R.string.K_DEVICE_ID;
	public static final int NICKNAME = R.string.K_NICKNAME;
	public static final int PROFILE_IMAGE = R.string.K_PROFILE_IMAGE;
	private static final long serialVersionUID = 1L;
	/**
	 * These keys are left out of each parsed friend row.
	 */
	private List<String> omittedKeys = 
					Arrays.asList(new String[]{"since","gowalla_id","foursquare_id",
							 "facebook_id","twitter_id","name"});
	
	
	public FriendsModel(String url) throws Exception
	{
		HttpClient client = HttpClient.get();
		byte[] binaryData = client.getBinary(url);
		
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);
		parseSimpleList(rootDict, "friends", omittedKeys);
		// Applied after parsing, so it covers every parsed row's profile image entry.
		ensureMaxImageSize(PROFILE_IMAGE, UrlUtils.DEFAULT_SIZE_LIMIT);
	}
	
}
