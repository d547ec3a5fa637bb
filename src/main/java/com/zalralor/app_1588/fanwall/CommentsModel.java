/*
 * Downloads a binary property list from the given URL and turns it into rows for a comment thread,
 * all inside the constructor. The optional "comment" dictionary becomes the parent row, and the
 * "comments" entry is handed to the inherited list parser; both skip the keys in omittedKeys. The
 * profile image and thumbnail columns are then capped with ensureMaxImageSize, and "total" is read
 * with a default of 0. Any network or parse failure propagates out of the constructor, so an
 * instance only exists once all parsing has finished; the getters just return the stored results.
 */
package com.zalralor.app_1588.fanwall;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

/**
 * Used to display Comments posted via "Fan Wall"
 */
public class CommentsModel extends AbstractDataRowModel {
	
	public static final String TAG = CommentsModel.class.getName();
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Each key is a string resource id that names a column in the parsed rows; readers such as the
	 * reply screen look values up with the matching R.string.K_ ids.
	 */
	public final static int PROFILE_IMAGE = R.string.K_PROFILE_IMAGE;
	public final static int ITEM_ID = R.string.K_ITEM_ID;
	public final static int NICKNAME = R.string.K_NICKNAME;
	public final static int COMMENT_TYPE = R.string.K_COMMENT_TYPE;
	public final static int CREATED = R.string.K_CREATED;
	public final static int BODY = R.string.K_BODY;
	public final static int PARENT_ID = R.string.K_PARENT_ID;

	public final static int ID = R.string.K_ID;
	public final static int USER_ID = R.string.K_USER_ID;
	public final static int GUID = R.string.K_GUID;
	public final static int LAT = R.string.K_LAT;
	public final static int LON = R.string.K_LON;
	public final static int FULLSIZE = R.string.K_FULLSIZE;
	public final static int THUMBNAIL = R.string.K_THUMBNAIL;
	public final static int DEVICE_ID = R.string.K_DEVICE_ID;
	public final static int REPLIES = R.string.K_REPLIES;

	public final static int IMGPATH = R.string.K_IMGPATH;

	
	/**
	 * These keys are left out of the parent comment and out of every listed comment.
	 */
	private List<String> omittedKeys = 
			Arrays.asList("type_id", "app_id", "timeago");
	
	/**
	 * The "total" entry of the response, or 0 when it is absent; the reply screen derives its page
	 * count from it.
	 */
	private int total;
	private DataRow parentComment;
	
	
	public CommentsModel(String url) throws Exception {
		
	    HttpClient client = HttpClient.get();
		byte[] binaryData = client.getBinary(url);
		
		// The cast assumes the plist root is a dictionary; any other root type makes the
		// constructor throw ClassCastException.
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);
		
		NSDictionary parentCommentDict = (NSDictionary) rootDict.objectForKey("comment");
		
		// Without a "comment" entry, parentComment stays null and forceIsDataReady is left
		// unchanged.
		if (parentCommentDict != null) {
			parentComment = NSUtils.parseDictComplete(parentCommentDict, omittedKeys);
			forceIsDataReady = true;
		}
		
		parseSimpleList(rootDict, "comments", omittedKeys);
		
		ensureMaxImageSize(PROFILE_IMAGE, UrlUtils.DEFAULT_SIZE_LIMIT);
		ensureMaxImageSize(THUMBNAIL, UrlUtils.DEFAULT_SIZE_LIMIT);
		
		total = NSUtils.parseInt(rootDict, "total", 0);
	}


	public DataRow getParentComment() {
		return parentComment;
	}


	public int getTotal() {
		return total;
	}
}
