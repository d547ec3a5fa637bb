/*
 * Writes tour dates from DataRow records into the device calendar through the calendar content
 * provider, and removes them again. Each record's timestamp, adjusted by its time zone field,
 * becomes the event start. The city and state form the title. Start and title together identify an
 * event, both when skipping duplicates on insert and when deleting. The public add and addAll
 * methods share the private insert step and show a toast saying how many events were written.
 */
package com.zalralor.app_1588.tour;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;
import android.widget.Toast;

import com.zalralor.app_1588.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Versions;
import com.zalralor.models.DataRow;

import java.util.List;

import org.jsoup.Jsoup;

public class CalendarHelper {
	
	public static final String TAG = CalendarHelper.class.getName();
	/**
	 * Resolver taken from the activity at construction; every query, insert and delete goes
	 * through it against the events URI below.
	 */
	private final ContentResolver cr;
	private final Uri uri;
	
	public CalendarHelper(Activity activity) {
		cr = activity.getContentResolver();
	    uri = Uri.parse("content://com.android.calendar/events");
	}
	
	/**
	 * Counts only rows that insert accepted, so records without a start time, duplicates and
	 * failures are left out of the number; with an empty list the toast still shows, reporting 0.
	 */
	public void addAll(List<DataRow> items) {
		int i = 0;
		for (DataRow item : items) {
			if (insert(item))
				i++;
		}
		MoroToast.makeText(String.format(App.get().getString(R.string.added_to_calendar), i), Toast.LENGTH_LONG);
	}
	
	public void add(DataRow item) {
		if (insert(item))
			MoroToast.makeText(String.format(App.get().getString(R.string.added_to_calendar), "1"), Toast.LENGTH_LONG);
	}
	
	/**
	 * Returns true only after an insert was issued. It returns false when the start time can't be
	 * derived, when an event with the same title already starts then, or when any step throws, in
	 * which case the exception is logged.
	 */
	private boolean insert(DataRow item) {
		try {
			long endDate;
			Long startTime = DateUtil.getEventTime(
					DateUtil.adjustTimeZone(
							item.getValue(R.string.K_TIMESTAMP), item.getValue(R.string.K_TIMEZONE)));
			if (startTime != null) {
			    ContentValues values = new ContentValues();
			    String eventTitle = Strings.build(item.getValue(R.string.K_CITY), " ", item.getValue(R.string.K_STATE));
			    // Events last two hours: 1000 × 60 × 60 × 2 = 7,200,000 ms, so a start of
			    // 1,000,000 gives an end of 8,200,000.
			    endDate = startTime + (1000 * 60 * 60 * 2);
			    // The body may hold HTML; Jsoup reduces it to plain text for the description.
			    String description = Jsoup.parse(item.getValue(R.string.K_BODY)).text();
			    values.put(CalendarContract.Events.CALENDAR_ID, 1);
			    values.put(CalendarContract.Events.TITLE, eventTitle);
			    values.put(CalendarContract.Events.DESCRIPTION, description);
			    values.put(CalendarContract.Events.EVENT_LOCATION, Strings.build(item.getValue(R.string.K_VENUE), " ", item.getValue(R.string.K_ADDRESS)));
			    values.put(CalendarContract.Events.DTSTART, startTime);
			    values.put(CalendarContract.Events.DTEND, endDate);
			    values.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CONFIRMED);
			    values.put(CalendarContract.Events.HAS_ALARM, 1);
			    values.put(CalendarContract.Events.HAS_ALARM, 1);
			    values.put(CalendarContract.Events.HAS_ALARM, 1);
			    // Older platforms get visibility and transparency columns by raw name; newer ones
			    // get a fixed event time zone instead.
			    if (Versions.preICS()) {
					values.put("visibility", 3);
					values.put("transparency", 0);
			    } else {
				    values.put(CalendarContract.Events.EVENT_TIMEZONE, "America/Los_Angeles");
			    }
			    
				// skip the insert if an event with the same title already starts at this time
				String [] projection = new String[] {CalendarContract.Events.TITLE, CalendarContract.Events.DTSTART};
				String selection = CalendarContract.Events.DTSTART + "=" + startTime;
				Cursor cursor = cr.query(uri, projection, selection , null, "title ASC");
				String title;
				if (cursor != null) {
					while (cursor.moveToNext()) {
						title = cursor.getString(0);
						if (eventTitle.equals(title))
							return false;
					}
				}
				cr.insert(uri, values);
				return true;
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return false;
	}
	
	/**
	 * Matches on both start time and title, the same pair insert uses to detect duplicates;
	 * returns false when no row was deleted or when an exception was logged.
	 */
	public boolean delete(DataRow item) {
		boolean result = true;
		try {
			Long startTime = DateUtil.getEventTime(
					DateUtil.adjustTimeZone(
							item.getValue(R.string.K_TIMESTAMP), item.getValue(R.string.K_TIMEZONE)));
			String title = Strings.build(item.getValue(R.string.K_CITY), " ", item.getValue(R.string.K_STATE));
			int i = cr.delete(uri,
					CalendarContract.Events.DTSTART + "=? AND " + CalendarContract.Events.TITLE + "=?"
					, new String[] {String.valueOf(startTime), title});
			if (i <= 0)
				result = false;
		} catch (Exception e) {
			Log.e(TAG, "", e);
			result = false;
		}
		
		return result;
	}
	
}
