/*
 * Holds the badges feed as a flat list of DataRow objects and groups it for display. Rows come
 * either from a dictionary that has already been parsed, where a failure is only logged and may
 * leave the list empty or partial, or from a URL. For a URL the bytes are fetched, parsed as a
 * property list and narrowed to the "user" dictionary, and failures go to the caller. parseBadges
 * flattens each entry of the "badges" array into a DataRow, leaving out omittedKeys, and
 * getFilteredBadges and buildGroupedData read those rows.
 */
package com.zalralor.app_1588.badges;

import android.content.Context;
import android.util.Log;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.App;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class BadgesModel extends AbstractDataRowModel {
	
	public static final String TAG = BadgesModel.class.getName();
	private static final long serialVersionUID = 1L;
	
	public final static int TITLE = R.string.K_TITLE;
	public final static int DESCRIPTION = R.string.K_DESCRIPTION;
	public final static int ALL = R.string.K_ALL;
	public final static int PERMISSION = R.string.K_PERMISSION;
	public final static int PRIVATE = R.string.K_PRIVATE;
	public final static int UNLOCKED = R.string.K_UNLOCKED;
	public final static int RESTRICTED = R.string.K_RESTRICTED;
	public final static int EARNED = R.string.K_EARNED;
	public final static int ONE_X = R.string.K_ONE_X;
	public final static int URL = R.string.K_URL;
	public final static int URLS = R.string.K_URLS;
	public final static int THUMBNAIL = R.string.K_THUMBNAIL_IMG;
	public final static int BADGE_ID = R.string.K_BADGE_ID;

	/**
	 * These keys are left out of every row by parseDictFlatten.
	 */
	private final List<String> omittedKeys = Arrays.asList(new String[] {"large_img", "@2x", "height", "weight",
			"device_id", "app_id", "created", "id", "threshold", "imgurl", "rule", "grouping"}); 	
	
	
	public BadgesModel(NSDictionary dict) {
		try {
			parseBadges(dict);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}
	
	
	public BadgesModel(String url) throws Exception {
		HttpClient client = HttpClient.get();
		byte[] bytes = client.getBinary(url);

		NSDictionary dict = (NSDictionary)PropertyListParser.parse( bytes );
		dict = (NSDictionary)dict.objectForKey("user");
		
		parseBadges(dict);
	}
	
	
	private void parseBadges(NSDictionary dict) throws Exception {
		NSArray mArray = (NSArray)dict.objectForKey("badges");
		NSObject[] badges = mArray.getArray();
		
		if (badges != null) {
			NSDictionary badgeDict;
			DataRow row;

			for (NSObject badge : badges) {
				badgeDict = (NSDictionary)badge;						
				// The row is sized to the badge dictionary's entry count, and NSUtils.resetIndex
				// runs before each flatten call, once per badge.
				row = new DataRow(badgeDict.count());
				
				NSUtils.resetIndex();
				NSUtils.parseDictFlatten(badgeDict, row, omittedKeys);
				
				dataRows.add(row);
			}
		}		
	}
	
	
	//-------------------------------------------------------
	
	/*
	 * Returns the badges whose PERMISSION value is one of the given filters.
	 */		
	public List<DataRow> getFilteredBadges(List<String> filters) {
		List<DataRow> subItems = new ArrayList<DataRow>();
		String permi;
		for (DataRow badge : dataRows) {
			permi = badge.getValue(PERMISSION);
			// A row without a permission value yields null and is kept only if filters itself
			// contains null.
			if (filters.contains(permi)) {
				subItems.add(badge);
			}
		}
		return subItems;
	}	
	
	
	@Override
	public LinkedHashMap<String, List<DataRow>> buildGroupedData(int groupByAttr) {
		Context ctx = App.get();
		LinkedHashMap<String, List<DataRow>> itemz = new LinkedHashMap<String, List<DataRow>>();
		List<DataRow> subItems;
		String szKey;
		
		final String avail = ctx.getString(R.string.available);
		final String earn = ctx.getString(R.string.earned);
		
		for (DataRow badge : dataRows) {
			// badges go into the "earned" group when groupByAttr has a value, otherwise into "available"
			szKey = Utils.isEmpty(badge.getValue(groupByAttr)) ? avail : earn;
			subItems = itemz.get(szKey);

			if (subItems == null) {
				subItems = new ArrayList<DataRow>();
				itemz.put(szKey, subItems);
			}
			subItems.add(badge);
		}
		
		// move available to the end of the list.
		subItems = itemz.remove(avail);	
		if (subItems != null) {
			itemz.put(avail, subItems);
		}
		
		return itemz;
	}	
	
	
}
