package com.zalralor.helpers;

import android.content.Intent;
import android.provider.CalendarContract;
import android.util.Log;

import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Share helpers: reporting a share, the text of a share e-mail, and a calendar event to share. */
public final class ShareActionHelper {
	public static final String TAG = ShareActionHelper.class.getName();

	private ShareActionHelper() {
	}

	/** Reports to the share service that the item was shared through the service. */
	public static void trackShare(final String guid, final String service) {
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("item_guid", guid));
		params.add(new BasicNameValuePair("post_type", service.toLowerCase(Locale.US)));
		final String url = ConfigManager.get().getShareUrl();
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				HttpClient.get().postRequest(url, params);
			}
		}, Strings.build(TAG, "->trackShare()")).start();
	}

	public static String makeShareEmailBody(String body) {
		return makeShareEmailBody(body, null, null);
	}

	/** @return the title and body of the shared item, followed by a line naming the app */
	public static String makeShareEmailBody(String body, String title, String shareType) {
		StringBuilder text = new StringBuilder();
		if (!Utils.isEmpty(title) && !title.equals(shareType)) {
			text.append(title).append("\n\n");
		}
		if (!Utils.isEmpty(body)) {
			text.append(body).append("\n\n");
		}
		text.append(String.format(App.get().getString(R.string.share_subject), ConfigManager.get().getAppName()));
		return text.toString();
	}

	/** @return an intent that adds the event to the calendar; begin and end are "yyyy-MM-dd HH:mm:ss" */
	public static Intent createCalendarIntent(String title, String description, String location, String begin,
			String end) {
		Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI);
		intent.putExtra(CalendarContract.Events.TITLE, title);
		intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
		intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
		long beginTime = toMillis(begin);
		if (beginTime > 0) {
			intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime);
		}
		long endTime = toMillis(end);
		if (endTime > 0) {
			intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
		}
		return intent;
	}

	private static long toMillis(String time) {
		if (Utils.isEmpty(time)) {
			return 0;
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time).getTime();
		} catch (ParseException e) {
			Log.d(TAG, "No event time: " + time);
			return 0;
		}
	}
}
