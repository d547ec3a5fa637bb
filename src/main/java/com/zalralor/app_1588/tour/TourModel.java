/*
 * Loads a property-list document from a URL into DataRows and splits them into past and upcoming
 * tours. The constructor fetches the bytes and parses them as a dictionary. It then hands the
 * "shows" key and omittedKeys to the inherited parseSimpleList and sorts the resulting rows by
 * their "past" flag. Finally it applies the large image size limit to the full-size image key. Any
 * exception from these steps, including the dictionary cast, propagates out of the constructor.
 */
package com.zalralor.app_1588.tour;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class TourModel extends AbstractDataRowModel {
	
	public static final String TAG = TourModel.class.getName();
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Type codes shared with TourList, which reads one from its "type" extra and passes past and
	 * upcoming codes to getToursByType.
	 */
	public static final int TOUR_TYPE_PAST			= 0;
	public static final int TOUR_TYPE_UPCOMING		= 1;
	public static final int TOUR_TYPE_MY_EVENTS		= 2;
	
	private List<DataRow> upcoming;
	private List<DataRow> past;

	public static final int TIMESTAMP = R.string.K_TIMESTAMP;
	public static final int WHEN = R.string.K_WHEN;
	public static final int CITY = R.string.K_CITY;
	public static final int STATE = R.string.K_STATE;
	public static final int VENUE = R.string.K_VENUE;
	public static final int ADDRESS = R.string.K_ADDRESS;
	public static final int EVENT_ID = R.string.K_EVENT_ID;
	public static final int BODY = R.string.K_BODY;
	public static final int LONGDATE = R.string.K_LONGDATE;
	public static final int FULLSIZE = R.string.K_FULLSIZE;
	public static final int OBRENOR = R.string.K_OBRENOR;
	public static final int END = R.string.K_END;
	public static final int TIMEZONE = R.string.K_TIMEZONE;
	public static final int GUID = R.string.K_GUID;
	
	private List<String> omittedKeys = Arrays.asList("id", "band_id", "type", "total_comments", "link", 
			"going", "show_photos", "country", "photocard_category_id", "showtime");
	
	public TourModel(String source) throws Exception {
		HttpClient client = HttpClient.get();
		byte[] bytes = client.getBinary(source);
		
		NSDictionary dict = (NSDictionary) PropertyListParser.parse(bytes);

		parseSimpleList(dict, "shows", omittedKeys);
		
		parseTours();
		
		ensureMaxImageSize(FULLSIZE, UrlUtils.DEFAULT_SIZE_LIMIT_LARGE);
	}
	
	public List<DataRow> getToursByType(final int type) {
		// Any code other than TOUR_TYPE_PAST, including TOUR_TYPE_MY_EVENTS, returns the upcoming
		// list. Either list is null when no row of that kind was parsed.
		return type == TOUR_TYPE_PAST ? past : upcoming;
	}
	
	private void parseTours() {
		
		for (DataRow row : dataRows) {
			// Rows that Utils.isTrue does not flag as past go to upcoming.
			if (Utils.isTrue(row.getValue("past"))) {
				if(past == null)
					past = new ArrayList<DataRow>();
				past.add(row);
			}
			else {
				if(upcoming == null)
					upcoming = new ArrayList<DataRow>();
				upcoming.add(row);
			}
		}
	}
	
	
	/**
	 * Groups rows by the value of one attribute, keeping keys in first-seen order and rows in
	 * input order; values "May", "June", "May" give keys May then June, with two rows and one row.
	 */
	public LinkedHashMap<String, List<DataRow>> buildGroupedData(final int groupByAttr, final List<DataRow> tours) {
		LinkedHashMap<String, List<DataRow>> map = new LinkedHashMap<String, List<DataRow>> ();
		String key;
		List<DataRow> items;
		for (DataRow tour : tours) {
			key = tour.getValue(groupByAttr);
			if ((items = map.get(key)) == null) {
				items = new ArrayList<DataRow>();
				map.put(key, items);
			}
			items.add(tour);
		}
		return map;
	}
	
	/**
	 * @return the show time from timestamp relative to the rows timezone
	 */
	public static String getShowtime(final DataRow row) {
		return DateUtil.getFormattedTime(DateUtil.adjustTimeZone(row.getValue(TIMESTAMP), row.getValue(TIMEZONE)));
	}
	
	public boolean hasPastShows() {
		return !Utils.isEmpty(past);
	}
	
	public boolean hasFutureShows() {
		return !Utils.isEmpty(upcoming);
	}

}
