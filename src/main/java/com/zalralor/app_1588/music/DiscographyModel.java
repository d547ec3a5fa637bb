/*
 * Downloads and parses one discography's albums when constructed. The response is read as a binary
 * property list, and its "albums" entry becomes dataRows, minus the omitted keys. Every row with a
 * non-empty cover image URL then has that URL rewritten to fit the cover flow's default size.
 */
package com.zalralor.app_1588.music;

import com.zalralor.app_1588.R;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class DiscographyModel extends AbstractDataRowModel{

	private static final long serialVersionUID = 1L;
	public static final String TAG = DiscographyModel.class.getName();

	/**
	 * Aliases of string resource ids used as row keys, so callers can name album fields through
	 * this class.
	 */
	public static final int SEVEN_DIGITAL_URL = R.string.K_SEVEN_DIGITAL_URL;
	public static final int RECORD_LABEL = R.string.K_RECORD_LABEL;
	public static final int RELEASE_YEAR = R.string.K_RELEASE_YEAR;
	public static final int DESCRIPTION = R.string.K_DESCRIPTION;
	public static final int FULLSIZE = R.string.K_FULLSIZE;
	public static final int CFIMAGE = R.string.K_CFIMAGE;
	public static final int TITLE = R.string.K_TITLE;
	public static final int GUID = R.string.K_GUID;	
	
	private List<String> omittedKeys = Arrays.asList("band_id", "id", "created", "url", "url_linkshare", 
			"thumbnail", "thumbnail_img", "width", "height");	
	
	private String url;
	
	public DiscographyModel(String url) throws Exception {
		this.url = url;
		
		HttpClient client = HttpClient.get();
		byte[] binaryData = client.getBinary(url);
		// Exceptions from the download, the parse or this cast propagate out of the constructor,
		// so the caller gets no model at all.
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);
		parseSimpleList(rootDict, "albums", omittedKeys);
		
		//Update images
		for(DataRow row : dataRows) {
			String imgUrl = row.getValue(DiscographyModel.CFIMAGE);
			
			// Rows whose image URL is empty keep it unchanged.
			if(!Utils.isEmpty(imgUrl)) {
				String newUrl = UrlUtils.maxFitToSize(imgUrl, CoverFlow.DEFAULT_SIZE.x, CoverFlow.DEFAULT_SIZE.y);
				row.updateValue(DiscographyModel.CFIMAGE, newUrl);
			}
		}
	}
	
	
	public String getUrl() {
		return url;
	}
}
