/*
 * Downloads a property list from a URL, turns its "videos" array into data rows with some keys
 * dropped, records whether the server sorted by "sequence", and caps the image sizes of every row.
 * getVideos and sortVideos put those rows in order. SORT_RECENT hands back the list unchanged. Any
 * other sort value wraps each row in a comparable object, sorts ascending by play count
 * (SORT_POPULAR) or by sort position (all other values), and then reverses the result so it runs
 * from highest to lowest.
 */
package com.zalralor.app_1588.videos;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class VideosModel extends AbstractDataRowModel {
	/**  Needed for serialization*/
	private static final long serialVersionUID = 1L;
	public static final String TAG = VideosModel.class.getName();

	private List<String> omittedKeys;
	private boolean hasFeatured;
	
	public static final int SORT_RECENT  = 1;
	public static final int SORT_POPULAR = 2;
	public static final int SORT_FEATURED = 3;
		
	public static final int GUID      = R.string.K_GUID;
	public static final int ID        = R.string.K_ID;
	public static final int FULL_SIZE = R.string.K_FULLSIZE;
	public static final int THUMBNAIL     = R.string.K_THUMBNAIL;
	public static final int TITLE         = R.string.K_TITLE;
	public static final int DESCRIPTION   = R.string.K_DESCRIPTION;
	public static final int URL           = R.string.K_URL;
	public static final int BUY_URL       = R.string.K_BUY_URL;
	public static final int HIDDEN        = R.string.K_HIDDEN;
	public static final int SORT_POS      = R.string.K_SORT_POS;
	public static final int PLAYS         = R.string.K_PLAYS;
	public static final int UNLOCK_METHOD = R.string.K_UNLOCK_METHOD;
	public static final int UNLOCK_GROUP_ID = R.string.K_UNLOCK_GROUP_ID;
	public static final int LIKES  = R.string.K_LIKES;
	public static final int TOTAL_COMMENTS  = R.string.K_TOTAL_COMMENTS;
	
	public static final int BC_VIDEO_ID  = R.string.K_BC_VIDEO_ID;
	public static final int BC_TOKEN  = R.string.K_BC_TOKEN;

	
		
	/**
	 * Loads and parses the videos list from the given url.
	 * @param url
	 * @throws Exception
	 */
	public VideosModel(final String url) throws Exception {
		// These keys are left out of every row that parseSimpleList builds.
		omittedKeys = Arrays.asList("band_id", "created", "archive", "category_id", "type");
		
		HttpClient client = HttpClient.get();
		byte[] binaryData;
		
		binaryData = client.getBinary(url);		
	
		// Any download or parse error propagates out of the constructor. The cast also throws if
		// the root of the list is not a dictionary.
		final NSDictionary rootDict = (NSDictionary)PropertyListParser.parse(binaryData);
		parseSimpleList(rootDict, "videos", omittedKeys);
		// Putting the literal first makes a missing sort_column give false instead of a
		// NullPointerException.
		hasFeatured = "sequence".equals(NSUtils.parseString(rootDict, "sort_column"));
		
		// Limit the image sizes for the whole list
		ensureMaxImageSize(FULL_SIZE, UrlUtils.BANNER_SIZE_LIMIT);
		ensureMaxImageSize(THUMBNAIL, UrlUtils.DEFAULT_SIZE_LIMIT);

	}
	

	
	public List<DataRow> getVideos(int sortField) {		
		return sortVideos(sortField, dataRows);
	}
	
	
	
	/**
	 * For SORT_RECENT it returns the same list instance it received, so a caller that changes it
	 * changes the model. Other sort values build a new list. Example with SORT_POPULAR and plays
	 * 5, 12, 0: the ascending sort gives 0, 5, 12, and the reverse gives 12, 5, 0.
	 */
	public static List<DataRow> sortVideos(int sortField, List<DataRow> dataRows)
	{
		List<DataRow>  sortedList = dataRows;
					
		if (SORT_RECENT != sortField)
		{
			// no need to shuffle the list if it was sorted by recent
			DataObjectSorter sorter = new DataObjectSorter();

			// Add videos to sort.
			for (DataRow r : dataRows)
			{
				sorter.addDataObject(new DataObject(r, sortField));
			}
			
			sortedList = sorter.getDataSorted();
		}		
		
		return sortedList;
	}
	
	
	
	public boolean hasFeatured(){
		return hasFeatured;		
	}
	
	

	private static class DataObject implements Comparable<DataObject>
	{
		private DataRow row;
		private int sortType;
		
		public DataObject(DataRow r, int sortType)
		{
			this.row = r;
			this.sortType = sortType;
		}
		
		public int getPlays(){
			// A negative value sorts as if it were 0.
			int plays = row.getInt(PLAYS);
			if (plays < 0)
				plays = 0;
			return plays;
		}
		
		
		public int getPosition(){
			int p = row.getInt(SORT_POS);
			if (p < 0)
				p = 0;
			return p;
		}
		
		
		public DataRow getData(){
			return row;
		}

		@Override
		public int compareTo(DataObject an) {
			int diff = 0;
			
			
			// Both values are clamped to zero or above, so subtracting them cannot overflow an
			// int.
			if (SORT_POPULAR == sortType){
				int mp = getPlays();
				int op = an.getPlays();
				
				if (mp != op)
					diff = mp - op;

			} else {
				// SORT_FEATURED, and any value other than SORT_POPULAR, compares by SORT_POS.
				int mp = getPosition();
				int op = an.getPosition();
				
				if (mp != op)
					diff = mp - op;
			}
			return diff;
		}		
	}
	
	

	private static class DataObjectSorter
	{		
		private List<DataObject> objects;
		
		public DataObjectSorter()
		{
			objects = new ArrayList<DataObject>();
		}

		
		public void addDataObject(DataObject obj)
		{
			objects.add(obj);
		}
		
		
		public List<DataRow> getDataSorted()
		{
			List<DataRow> data = new ArrayList<DataRow>();
			// Collections.sort is stable, so tied rows keep their insertion order here. After the
			// reverse below, ties come out in the opposite order from how they were added.
			Collections.sort(objects);
			
			for (DataObject obj: objects)
			{
				data.add(obj.getData());
			}
			
			// Flip it...
			Collections.reverse(data);
			
			return data;
		}
	}


	
}
