/*
 * Downloads a binary property list from the given URL inside the constructor, parses its
 * "going_users" entry into rows while skipping the tw_image and fb_image keys, and then limits
 * profile image sizes. All of this runs synchronously, and any download, parse or cast failure is
 * thrown to the caller.
 */
package com.zalralor.app_1588.tour;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.UrlUtils;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class TourGoingUsersModel extends AbstractDataRowModel {

    private static final long serialVersionUID = 1L;
    
    public static final String TAG = TourGoingUsersModel.class.getName();
    
    public static final int ID = R.string.K_ID;
    public static final int PROFILE_IMAGE = R.string.K_PROFILE_IMAGE;
    public static final int NICKNAME = R.string.K_NICKNAME;
    
    private List<String> omittedKeys = Arrays.asList("tw_image","fb_image");

    public TourGoingUsersModel(String url) throws Exception  {
        HttpClient client = HttpClient.get();
        byte[] binaryData = client.getBinary(url);
        // Assumes the root of the list is a dictionary; any other root type throws
        // ClassCastException.
        NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);
        parseSimpleList(rootDict, "going_users", omittedKeys);
        ensureMaxImageSize(R.string.K_PROFILE_IMAGE, UrlUtils.DEFAULT_SIZE_LIMIT);
    }

}
