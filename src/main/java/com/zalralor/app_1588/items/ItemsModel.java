/*
 * Downloads a binary property list in its constructor and turns each dictionary in the root
 * "items" array into a DataRow. Each item's "extras" dictionaries go into one flat list of their
 * own. Every non-empty image URL is then rewritten to fit CoverFlow.DEFAULT_SIZE. The group
 * helpers work on the GROUPING values in first-seen order, so that coverflow positions and group
 * indexes can be mapped both ways. A network or parse failure, a root that is not a dictionary, or
 * a missing "items" key makes the constructor throw.
 */
package com.zalralor.app_1588.items;

import com.zalralor.app_1588.R;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ItemsModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;

	public static final String TAG = ItemsModel.class.getName();
	
	/**
	 * These keys are dropped from each item row. Extras rows are parsed with an empty list and
	 * keep every key.
	 */
	private List<String> omittedKeys = Arrays.asList(new String[]{"entity_id", "type_id", 
			"created", "modified", "sortorder", "thumbnail_img", "width", "height", "url", "likes"});
	
	private List<DataRow> extras;
	
	/**
	 * These are string resource IDs, used as keys into DataRow values.
	 */
	public static final int GUID = 
			R.string.K_GUID;
	public static final int ID = 
			R.string.K_ID;
	public static final int TITLE = 
			R.string.K_TITLE;
	public static final int SUBTEXT = 
			R.string.K_SUBTEXT;
	public static final int DESCRIPTION = 
			R.string.K_DESCRIPTION;
	public static final int HEADER = 
			R.string.K_HEADER_IMAGE;
	public static final int IMG = 
			R.string.K_IMG;
	public static final int GROUPING = 
			R.string.K_GROUPING;
	
	public ItemsModel(String serviceUrl) throws Exception {
		HttpClient httpClient = HttpClient.get();
		byte[] binary = httpClient.getBinary(serviceUrl);
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binary);
        NSArray list = (NSArray)rootDict.objectForKey("items");
        NSObject[] items = list.getArray();
        // Extras from all items are collected together, in item order, with no link back to their
        // item.
        extras = new ArrayList<DataRow>();
        for (NSObject item : items) {
        	NSDictionary dict = (NSDictionary) item;
            dataRows.add(NSUtils.parseDictComplete(dict, omittedKeys));
            NSObject extrasObj = dict.objectForKey("extras");
            // A missing "extras" value, or one that is not an array, is skipped.
            if (null != extrasObj && extrasObj instanceof NSArray) {
	            NSObject[] extraArray = ((NSArray)extrasObj).getArray();
	            for (NSObject extraItem : extraArray) {
	            	extras.add(NSUtils.parseDictComplete((NSDictionary)extraItem, Collections.emptyList()));
	            }
	            NSUtils.nullArray(extraArray);
            }
            // Each dictionary is cleared once its values have been copied into rows.
            dict.clear();
        }
        String newUrl;
        for (DataRow row : dataRows) {
        	String imgUrl = row.getValue(IMG);
	        // Rows with a missing or empty image URL are left unchanged.
	        if (!Utils.isEmpty(imgUrl)) {
	        	newUrl = UrlUtils.maxFitToSize(imgUrl, CoverFlow.DEFAULT_SIZE.x, CoverFlow.DEFAULT_SIZE.y);
	        	row.updateValue(IMG, newUrl);
	        }
        }        
	}
	
	/**
	 * Returns the distinct non-empty GROUPING values in the order they first appear. For example,
	 * rows grouped A, A, B, none, A give [A, B].
	 */
	public List<String> getGroups() {
		List<String> result = new ArrayList<String>();
		for (DataRow row : dataRows) {
			String val = row.getValue(GROUPING);
			if (!Utils.isEmpty(val) && !result.contains(val)) {
				result.add(val);
			}
		}
		return result;
	}
	
	/**
	 * Returns the index of the first row in the group, so for the example above B gives 2. An
	 * unknown group also gives 0, the same as a group that starts at row 0.
	 */
	public int getFirstItemPositionForGroup(String group) {
		int counter = 0;
		for (DataRow row : dataRows) {
			String val = row.getValue(GROUPING);
			if (!Utils.isEmpty(val) && val.equals(group)) {
				return counter;
			}
			counter++;
		}				
		return 0;
	}
	
	/**
	 * Rebuilds the group list on each call and returns the item's group index. For the example
	 * above, item 4 gives 0 and item 2 gives 1. An item with no group also gives 0, and an item
	 * position out of range throws.
	 */
	public int getGroupPositionForItem(int itemPosition) {
		String group = dataRows.get(itemPosition).getValue(GROUPING);
		List<String> groups = getGroups();
		int counter = 0;
		for (String groupName : groups) {
			if (groupName.equals(group)) {
				return counter;
			}
			counter++;
		}	
		return 0;
	}
	
	/**
	 * Returns the list held by this model.
	 */
	public List<DataRow> getExtras() {
		return extras;
	}
	
}
