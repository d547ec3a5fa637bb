/*
 * Fetches binary plist data from a URL and parses its root dictionary. Its "official" and "users"
 * lists are kept apart and also appended, official first, to the inherited dataRows. Image size
 * limits are then applied through ensureMaxImageSize. All work happens in the constructor, which
 * throws on any fetch or parse failure. Callers read either list through getRecentActivity or test
 * for entries with the has methods.
 */
package com.zalralor.app_1588.recentactivity;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecentActivityModel extends AbstractDataRowModel
{
	private static final long serialVersionUID = 1L;
	
	public static final String TAG = RecentActivityModel.class.getName();
	
	/**
	 * String resource ids used as DataRow keys by this model and by RecentActivityListAdapter.
	 */
	public static final int  CREATOR = R.string.K_CREATOR;
    public static final int  NAME = R.string.K_NAME;
    public static final int  MESSAGE= R.string.K_MESSAGE;
    
    public static final int  LINK = R.string.K_LINK;
    public static final int  LINK_URL = R.string.K_LINK_URL;
    
    public static final int  THUMBNAIL_IMG = R.string.K_THUMBNAIL_IMG;
    public static final int  URLS = R.string.K_URLS;
    
    public static final int  ONE_X = R.string.K_ONE_X;
    public static final int  TWO_X = R.string.K_TWO_X;
    
    public static final int  WIDTH = R.string.K_WIDTH;
    public static final int  HEIGHT = R.string.K_HEIGHT;
	
    public static final int ASSOCIATED_CONTENT = R.string.K_ASSOCIATED_CONTENT;
    
    public static final int ACTION_TITLE = R.string.K_ACTION_TITLE;
    public static final int ACTION_URL = R.string.K_ACTION_URL;
    
    public static final int  SUMMARY = R.string.K_SUMMARY;
    public static final int  CREATED = R.string.K_CREATED;
    public static final int  COMMENTS = R.string.K_COMMENTS;
    public static final int  LIKES = R.string.K_LIKES;
    
    public static final int  ATTRIBUTION = R.string.K_ATTRIBUTION;
    public static final int  TITLE_TEXT = R.string.K_TITLE_TEXT;
    public static final int  DETAIL_TEXT = R.string.K_DETAIL_TEXT;
    
    public static final int  ICON = R.string.K_ICON;
    
    public static final int  TYPE = R.string.K_TYPE;
    
    /**
     * Keys of the two lists in the root dictionary, also the only type values getRecentActivity
     * accepts.
     */
    public static final String OFFICIAL = "official";
    public static final String USERS = "users";
    
    private List<DataRow> officialItems = new ArrayList<>();
    private List<DataRow> usersItems = new ArrayList<>();
    
	/**
	 * The unchecked warning comes from passing the raw Collections.EMPTY_LIST.
	 */
	@SuppressWarnings("unchecked")
	public RecentActivityModel(String url) throws Exception
	{
		super();
		
		HttpClient client = HttpClient.get();
		byte[] binaryData = client.getBinary( url);
		
		// The cast throws ClassCastException when the plist root is not a dictionary.
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse( binaryData);
		officialItems.addAll(NSUtils.parseList(rootDict, OFFICIAL, Collections.EMPTY_LIST));
		usersItems.addAll(NSUtils.parseList(rootDict, USERS, Collections.EMPTY_LIST));
		
		// The same DataRow objects go into dataRows and the two lists, so a change made to a row
		// through one is seen through the others.
		dataRows.addAll(officialItems);
		dataRows.addAll(usersItems);
		
		// Runs after dataRows holds both lists, so both are covered; TWO_X images get the large
		// limit.
		ensureMaxImageSize(THUMBNAIL_IMG, UrlUtils.DEFAULT_SIZE_LIMIT);
		ensureMaxImageSize(ONE_X, UrlUtils.DEFAULT_SIZE_LIMIT);
		ensureMaxImageSize(TWO_X, UrlUtils.DEFAULT_SIZE_LIMIT_LARGE);
	}
	
	/**
	 * Returns the stored list itself, not a copy; any type other than OFFICIAL or USERS gives
	 * null, and a null type throws NullPointerException.
	 */
	public List<DataRow> getRecentActivity(String type)
    {
    	return type.equals(OFFICIAL) ? officialItems : type.equals(USERS) ? usersItems : null;
    }
	
	public boolean hasOfficialActivity()
	{
		return !Utils.isEmpty(officialItems);
	}
	
	public boolean hasUserActivity()
	{
		return !Utils.isEmpty(usersItems);
	}
}
