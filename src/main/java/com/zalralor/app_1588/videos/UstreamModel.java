/*
 * Downloads a binary property list from the given URL in the constructor and parses it. It reads
 * the list under the "ustream" key into data rows, skipping the "type" and "band_id" keys, and
 * then caps thumbnail image sizes. The constructor blocks on network I/O and throws on any
 * failure, so it belongs off Android's UI thread.
 */
package com.zalralor.app_1588.videos;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.UrlUtils;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class UstreamModel extends AbstractDataRowModel {
    private static final long serialVersionUID = 1L;
    public static final String TAG = UstreamModel.class.getName();
    
    /**
     * Aliases of the string-resource keys used to read fields from the parsed rows.
     */
    public static final int GUID  = R.string.K_GUID;
    public static final int TITLE = R.string.K_TITLE;
    public static final int VIDEO_TYPE  = R.string.K_VIDEO_TYPE;
    public static final int THUMBNAIL   = R.string.K_THUMBNAIL;
    public static final int TOTAL_COMMENTS = R.string.K_TOTAL_COMMENTS;
    public static final int USTREAM_ID  = R.string.K_USTREAM_ID;
    
    public static final int TYPE_ARCHIVE = R.string.ARCHIVE;

    private List<String> omittedKeys = Arrays.asList(new String[] {"type", "band_id"});


    public UstreamModel( String url ) throws Exception {
        HttpClient client = HttpClient.get();
        byte[] binaryData = client.getBinary( url );
        
        // Assumes the root is a dictionary; any other root type throws ClassCastException out of
        // the constructor.
        NSDictionary rootDict = (NSDictionary)PropertyListParser.parse( binaryData );
        parseSimpleList( rootDict, "ustream", omittedKeys );

        ensureMaxImageSize( R.string.K_THUMBNAIL, UrlUtils.DEFAULT_SIZE_LIMIT );
    }

}
