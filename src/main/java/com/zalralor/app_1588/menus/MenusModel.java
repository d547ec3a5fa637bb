/*
 * Downloads a binary plist from serviceUrl, reads its "header_image" string and parses the
 * "menusections" list into rows, skipping "currency". Menus reads the rows through getData and the
 * image URL through getMenuHeader.
 */
package com.zalralor.app_1588.menus;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

/**
 * Holds the DataModel of the menu itself
 *  
 */
public class MenusModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = MenusModel.class.getName();

	public static final int TITLE      = R.string.K_TITLE;
	public static final int SUBTITLE      = R.string.K_SUBTITLE;
	public static final int GUID      = R.string.K_GUID;

	private List<String> omittedKeys = Arrays
			.asList(new String[] { "currency" }); 

    private String headerImage;

	public MenusModel(String serviceUrl) throws Exception {
		HttpClient client = HttpClient.get();
		byte[] binaryData = client.getBinary(serviceUrl);
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);
		headerImage = NSUtils.parseString(rootDict, "header_image");
		parseSimpleList(rootDict, "menusections", omittedKeys);
	}

	/**
	 * The returned value may be empty or "0", both of which Menus treats as meaning there is no
	 * header image.
	 */
	public String getMenuHeader(){
		return headerImage;
	}

	
}
