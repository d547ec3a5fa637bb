package com.zalralor.app_1588.topusers;

import static com.zalralor.app_1588.Screens.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListAdapter;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.user.UserProfile;
import com.zalralor.constants.IntentExtras;
import com.zalralor.models.DataRow;
import com.zalralor.useractions.AppUnderTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopUsersTest {

	@Before
	public void setUp() throws Exception {
		AppUnderTest.start();
	}

	/** The list of the period at that tab (0 all time, 1 monthly, ...). */
	private static ListFragment period(Activity top, int tab) {
		// Builds the "android:switcher:<pager id>:<position>" tag format that FragmentPagerAdapter
		// gives its fragments; a tab not yet created yields null.
		return (ListFragment) ((FragmentActivity) top).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
	}

	/** Each row of the list: the fan's nickname and points. */
	private static List<String> ranking(ListFragment list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getListAdapter();
		// Reads the adapter as it is now, so a list still loading gives an empty result; callers
		// await a size first.
		for (int i = 0; i < adapter.getCount(); i++) {
			DataRow row = (DataRow) adapter.getItem(i);
			// For example, a row with nickname Linus and total 310 becomes "Linus 310".
			rows.add(row.getValue(R.string.K_NICKNAME) + " " + row.getValue(R.string.K_TOTAL));
		}
		return rows;
	}

	@Test
	public void leaderboardRanksEachPeriodByPageAndARowOpensTheUsersProfile() throws Exception {
		Activity top = open(link(host(), "moro://TopUsersViewController"));
		awaitTexts(top, "ALL TIME", "MONTHLY", "WEEKLY", "DAILY", "Ada", "1200 Points", "Linus", "950 Points");
		ListFragment allTime = period(top, 0), monthly = period(top, 1);
		// The monthly tab loads apart from the visible all-time tab, so wait for its rows before
		// comparing.
		await(() -> ranking(monthly).size() > 0);
		assertEquals(Arrays.asList("Linus 310", "Ada 150", "Grace 90"), ranking(monthly));
		// The first load holds exactly one page of 10 rows.
		assertEquals(10, ranking(allTime).size()); // a page
		View more = allTime.getView().findViewById(R.id.footer_button); // below the rows: scrolled to
		assertEquals(View.VISIBLE, more.getVisibility());
		// The footer button fetches the next page and appends it, so indexes 10 and 11 hold the
		// second page's first two entries.
		more.performClick();
		await(() -> ranking(allTime).size() > 10);
		assertEquals(Arrays.asList("Niklaus 500", "Radia 450"), ranking(allTime).subList(10, 12));

		// Selecting row 10 brings the appended rows on screen, so texts, and then tap, can find
		// Niklaus.
		allTime.getListView().setSelection(10); // scrolled to the next page's rows
		await(() -> texts(top).contains("Niklaus"));
		tap(top, "Niklaus");
		Intent intent = started(top);
		assertEquals(UserProfile.class.getName(), intent.getComponent().getClassName());
		// The profile is opened by the user's id "d2", not by the nickname.
		assertEquals("d2", intent.getStringExtra(IntentExtras.get("userId")));
		Activity profile = open(intent); // the fan's own name and points
		awaitTexts(profile, "Niklaus", "500");
	}

	@Test
	public void infoMenuOpensTheHelp() throws Exception {
		Activity top = open(link(host(), "moro://TopUsersViewController"));
		// The info item is picked from the options menu by its title text.
		AppUnderTest.tap(top, AppUnderTest.optionsMenu(top), top.getString(R.string.info));
		Intent intent = started(top);
		assertEquals(TopUsersHelp.class.getName(), intent.getComponent().getClassName());
		awaitTexts(open(intent), "USING THIS APP", "Earn points each time you comment, check in or share.",
				"Earn badges for checking in, commenting and sharing.");
	}
}
