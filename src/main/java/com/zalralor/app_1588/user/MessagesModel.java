/*
 * Downloads a binary property list from url, parses its "messages" list into dataRows without the
 * keys in omittedKeys, and keeps the rows whose parent id is "0" in rootMessages. All network and
 * parse work happens in the constructor, and it throws on failure.
 */
package com.zalralor.app_1588.user;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MessagesModel extends AbstractDataRowModel {
	
	private static final long serialVersionUID = 1L;
	
	public static final String TAG = MessagesModel.class.getName();
	
	/**
	 * These keys are dropped while each message dictionary is turned into a DataRow.
	 */
	private List<String> omittedKeys = Arrays.asList("timeago", "replies", "app_id");
	
	private List<DataRow> rootMessages = new ArrayList<DataRow>();
	
	public MessagesModel(String url) throws Exception {
		
		HttpClient client = HttpClient.get();
		
		byte[] binaryData = client.getBinary(url);
		
		NSDictionary rootDict = (NSDictionary)PropertyListParser.parse(binaryData);
		
		parseSimpleList(rootDict, "messages", omittedKeys);
		
		for (DataRow message : dataRows) {
			// Root messages are kept in the same order as dataRows. Replies stay only in the full
			// list.
			if (message.getValue(PARENT_ID).equals("0")) {
				rootMessages.add(message);
			}
		}
		
		ensureMaxImageSize(PROFILE_IMAGE, UrlUtils.DEFAULT_SIZE_LIMIT);
	}
	
	/**
	 * These constants are string resource ids used as keys into each DataRow.
	 */
	public static final int ID = R.string.K_ID;
	
	public static final int PARENT_ID = R.string.K_PARENT_ID;
	
	public static final int SENDER_DEVICE_ID = R.string.K_FROM_DEVICE_ID;
	
	public static final int NICKNAME = R.string.K_NICKNAME;
	
	public static final int PROFILE_IMAGE = R.string.K_PROFILE_IMAGE;
	
	public static final int BODY = R.string.K_BODY;

	public static final int CREATED = R.string.K_CREATED;
	
	public static final int REPLY_COUNT = R.string.K_REPLY_COUNT;
	
	public List<DataRow> getRootMessages() {
		return rootMessages;
	}
}
