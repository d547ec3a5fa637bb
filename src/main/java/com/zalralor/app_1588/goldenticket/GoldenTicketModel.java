/*
 * Fetches a golden ticket as a property list from a URL during construction, keeps the
 * "goldenticket" entries as DataRows minus the omitted keys, then rewrites the first row's image
 * URL. When the image's reported width exceeds what the dialog can show, the URL is replaced with
 * one asking for a resized image, using the same size math as GoldenTicketDialog.
 */
package com.zalralor.app_1588.goldenticket;

import android.graphics.Point;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

/** 
* <b>Description: </b> <br/>
*  Model class to handle Golden Ticket's object management
*/
public class GoldenTicketModel extends AbstractDataRowModel
{
	public static final String TAG = GoldenTicketModel.class.getName();
	
	private static final long serialVersionUID = 1L;

	/**
	 * Resource IDs of the string keys each row may hold.
	 */
	public static final int
		CAPTION = R.string.K_CAPTION,
		ID = R.string.K_ID,
		IMAGE_URL = R.string.K_IMAGE_URL,
		REWARD_BODY = R.string.K_REWARD_BODY,
		REWARD_TITLE = R.string.K_REWARD_TITLE,
		REWARD_URL = R.string.K_REWARD_URL;
		
	/**
	 * Keys dropped while parsing, so rows never carry them.
	 */
	private List<String> omittedKeys = Arrays.asList(new String[] {
			"app_id",
			"location",
			"created",
			"quantity",
			"start_date",
			"end_date"	
	});
	
	/**
	 * Throws if the download or parse fails, and a root that is not a dictionary fails the cast
	 * with ClassCastException.
	 */
	public GoldenTicketModel(String url) throws Exception
	{
		HttpClient client = HttpClient.get();
		byte[] binaryData = client.getBinary(url);
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);
		
		parseSimpleList(rootDict, "goldenticket", omittedKeys);
		
		convertImageUrl();
	} // end constructor
	
	/**
	 * Convert the image url to corresponding sized version
	 */
	private void convertImageUrl() 
	{
		// Only the first row's image URL is converted.
		DataRow row = getFirst();
		// The resource ID is turned into the string key that rows are indexed by.
		String img = Keys.get(IMAGE_URL);
		String url = row.getValue(img);
		
		if ( ! Utils.isEmpty(url)) {
            Point originalSize = UrlUtils.getImageDimensions(url);
            
            if (originalSize != null) {
                // Same width math as GoldenTicketDialog, so the requested image already fits the
                // dialog.
                Point dimensions = new Point(GoldenTicketDialog.DIALOG_WIDTH, GoldenTicketDialog.DIALOG_HEIGHT);
                dimensions = Utils.deviceSizeConversion(dimensions);
                
                final int scaledWidth = Utils.pix(dimensions.x);
                
                // request a smaller image if it's too big for the dialog
                int maxWidth = scaledWidth - Utils.pix(40);
                int originalWidth = originalSize.x;
                
                if (originalWidth > maxWidth) {
                    int originalHeight = originalSize.y;
                    // Aspect ratio is kept: a 1000x500 original with maxWidth 400 asks for
                    // 400x200.
                    int maxHeight = originalHeight * maxWidth / originalWidth;
                    
                    url = UrlUtils.maxFitToSize(url, maxWidth, maxHeight);
                    int imgKeyIdx = row.getIndex(img);
                    
                    // The new URL is written straight into the row's values array at that key's
                    // index.
                    row.values[imgKeyIdx] = url;
                } // end if
            } // end if
        } // end if
	} // end convertImageUrl()
	
} // end class
