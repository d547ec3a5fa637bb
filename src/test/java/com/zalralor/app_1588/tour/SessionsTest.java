package com.zalralor.app_1588.tour;

import static com.zalralor.app_1588.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.useractions.AppUnderTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SessionsTest {

	@Test
	public void sessionsAreGroupedByDateAndMyEventsGoToTheCalendarOrAreDeleted() throws Exception {
		AppUnderTest.start();
		// Each id is followed by a comma, so two events give "601,604,".
		PreferenceManager.get().setString("myEvents", "601,604,"); // as "I'm going" leaves them
		Activity sessions = open(link(host(), "moro://SessionsViewController"));
		assertEquals(Sessions.class, sessions.getClass());
		awaitTexts(sessions, "UPCOMING SHOWS", "PAST SHOWS", "MY EVENTS");

		List<ExpandableListView> tabs = new ArrayList<ExpandableListView>();
		// Depth-first walk; the indexes below take the lists in tab order: upcoming, past, My
		// Events.
		lists(sessions.getWindow().getDecorView(), tabs);
		assertEquals(3, tabs.size());
		// Waiting on the My Events tab's first group before reading any of the three lists.
		await(() -> tabs.get(2).getExpandableListAdapter().getGroupCount() > 0);
		// Upcoming has two date groups in date order, past has one.
		assertEquals(Arrays.asList("Saturday, October 12, 2030: Lyon, Lyon", "Monday, October 14, 2030: Berlin"), groups(tabs.get(0)));
		assertEquals(Arrays.asList("Tuesday, March 3, 2020: Leeds"), groups(tabs.get(1)));
		assertEquals(Arrays.asList("Saturday, October 12, 2030: Lyon, Lyon"), groups(tabs.get(2)));
		assertTrue(onScreen(tabs.get(0).findViewById(R.id.body))); // a session's city, under its time

		// "Add" puts my events in the calendar
		AppUnderTest.tap(sessions, AppUnderTest.optionsMenu(sessions), sessions.getString(R.string.add));
		ShadowContentResolver calendar = shadowOf(sessions.getContentResolver());
		// Two ids are saved, so two calendar inserts are expected, and the toast reports that
		// count through the added_to_calendar format.
		assertEquals(2, calendar.getInsertStatements().size());
		ContentValues event = calendar.getInsertStatements().get(0).getContentValues();
		// The event title is the city followed by the country code, here "Lyon FR".
		assertEquals("Lyon FR", event.getAsString(CalendarContract.Events.TITLE));
		assertEquals(String.format(sessions.getString(R.string.added_to_calendar), 2), ShadowToast.getTextOfLatestToast());

		// Delete on a session of My Events removes the attendance at the server, as the tour's list does
		((TabHost) sessions.findViewById(android.R.id.tabhost)).setCurrentTabByTag(sessions.getString(R.string.my_events));
		// Row 1 rather than 0, since row 0 of the expandable list is the date header and the first
		// session sits under it.
		AppUnderTest.contextMenu(tabs.get(2), 1, sessions.getString(R.string.delete));
		// The path ends with the removed session's id, 601, after the device id from
		// ConfigManager.
		assertEquals("/remove_going/" + ConfigManager.get().getDeviceId() + "/601", AppUnderTest.awaitPost("remove_going", 1).get("path"));
		assertEquals(0, AppUnderTest.postsSinceStart("post_going"));
		// Only 601 is removed, leaving 604 with its trailing comma.
		assertEquals("604,", PreferenceManager.get().getString("myEvents"));
	}

	private static void lists(View view, List<ExpandableListView> found) {
		// Recursion stops at an ExpandableListView; any other ViewGroup has each child searched in
		// index order.
		if (view instanceof ExpandableListView) found.add((ExpandableListView) view);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) lists(((ViewGroup) view).getChildAt(i), found);
	}

	/** Each group of the list as "date: city, city", its sessions' cities. */
	private static List<String> groups(ExpandableListView list) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<String> groups = new ArrayList<String>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			// The group object's string form is the date heading, such as "Saturday, October 12,
			// 2030".
			StringBuilder group = new StringBuilder(adapter.getGroup(g) + ":");
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				// Each child view is built from the adapter with a null convertView, so sessions
				// of collapsed groups are read too.
				TextView city = (TextView) adapter.getChildView(g, c, false, null, list).findViewById(R.id.body);
				// The first city follows the colon after a space and later ones after a comma,
				// e.g. "Saturday, October 12, 2030: Lyon, Lyon".
				group.append(c == 0 ? " " : ", ").append(city.getText());
			}
			groups.add(group.toString());
		}
		return groups;
	}
}
