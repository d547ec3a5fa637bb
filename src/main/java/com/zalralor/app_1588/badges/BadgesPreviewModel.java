/*
 * Downloads a property list from the given URL and turns it into one badge row plus a list of
 * friend rows. The constructor does all the work in the calling thread. It fetches the bytes and
 * parses them, then flattens the badge's "description" dictionary into the badge row, skipping the
 * omitted keys. It then hands the "friends" entry to the inherited list parser, which fills
 * dataRows. getBadge and getFriends just return those results after construction.
 */
package com.zalralor.app_1588.badges;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class BadgesPreviewModel extends AbstractDataRowModel {

    private static final long serialVersionUID = 1L;
    public static final String TAG = BadgesPreviewModel.class.getName();
    
    public static final int ID = R.string.K_ID;
    public static final int TITLE = R.string.K_TITLE;
    public static final int DESCRIPTION = R.string.K_DESCRIPTION;
    public static final int URL = R.string.K_URL;
    public static final int PROFILE_IMAGE = R.string.K_PROFILE_IMAGE;
    public static final int NICKNAME = R.string.K_NICKNAME;
    public static final int DEVICE_ID = R.string.K_DEVICE_ID;
    public static final int EARNED = R.string.K_EARNED;
    public static final int TWO_X = R.string.K_TWO_X;
    
    private DataRow badge;
    /**
     * Keys dropped while parsing; the same list is passed to both the description flattening and
     * the friends parsing.
     */
    private List<String> omittedKeys;

    /**
     * A failed download or parse, or a root or "badge" entry that is not a dictionary, ends the
     * constructor with an exception.
     */
    public BadgesPreviewModel(String url) throws Exception {
        super();
        omittedKeys = Arrays.asList(new String[] {
                "thumbnail_img", "width", "height", "@1x", 
                "guid", "blocked", "name", "twitter_id", "facebook_id", "foursquare_id",
                "gowalla_id", "since", "thumbnail_img", "threshold", "imgurl", "rule", 
                "grouping", "created", "app_id", "badge_id", "unlocked" 
        });
        
        HttpClient httpClient = HttpClient.get();
        byte [] responseBytes = httpClient.getBinary(url);
        NSDictionary dict = (NSDictionary) PropertyListParser.parse(responseBytes);
        dict = (NSDictionary) dict.objectForKey("badge");
        
        NSDictionary descDict = (NSDictionary) dict.objectForKey("description");
        
        NSUtils.resetIndex();
        // Account for a couple of extra values
        badge = new DataRow(descDict.count() + 2);
        NSUtils.parseDictFlatten(descDict, badge, omittedKeys);
        
        parseSimpleList(dict, "friends", omittedKeys);
        
        // Sets forceIsDataReady so that a badge with no friend rows is still treated as ready.
        if (Utils.isEmpty(dataRows)) {
            forceIsDataReady = true;
        }
    }

    public DataRow getBadge() {
        return badge;
    }
    
    public List<DataRow> getFriends() {
        return dataRows;
    }
}
