package com.zalralor.app_1588.polls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.app_1588.Screens;
import com.zalralor.useractions.AppUnderTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PollsTest {

	@Before
	public void setUp() throws Exception {
		AppUnderTest.start();
	}

	/** Touches the option row showing label in the question's list, as the user's finger does. */
	private static void touch(View pager, String question, String label) {
		// Each question's option list carries the tag questions_ plus its id; if no view has the
		// tag, options is null and the loop throws NullPointerException.
		ListView options = (ListView) pager.findViewWithTag("questions_" + question);
		View row = null;
		// Stops at the first child row containing the label; only rows laid out as children are
		// searched, so the label must be on screen.
		for (int i = 0; row == null && i < options.getChildCount(); i++)
			if (AppUnderTest.findText(options.getChildAt(i), label) != null) row = options.getChildAt(i);
		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, at row-local (1,1) with no UP, so the row must react to the
		// down event alone.
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	/**
	 * Depth-first search for the first EditText under v, v itself included; returns null when
	 * there is none.
	 */
	private static EditText editText(View v) {
		if (v instanceof EditText) return (EditText) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText found = editText(((ViewGroup) v).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	/** The percentage shown beside an answer of the results. */
	private static String result(ExpandableListView results, String answer) {
		// Only the visible child rows are searched; the first row containing the answer gives the
		// text of its result_value view.
		for (int i = 0; i < results.getChildCount(); i++) {
			View row = results.getChildAt(i);
			if (AppUnderTest.findText(row, answer) != null) return ((TextView) row.findViewById(R.id.result_value)).getText().toString();
		}
		throw new AssertionError("no result for " + answer);
	}

	@Test
	public void voteIsPostedThenTheResultsShow() throws Exception {
		Polls polls = Robolectric.buildActivity(Polls.class, new Intent(App.get(), Polls.class)).setup().get();
		final ExpandableListView list = polls.getExpandableListView();
		// Waits for the adapter to hold more than two entries before the first child is clicked.
		Screens.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		// Calls the click handler directly for group 0, child 0, with a null view and id 0.
		polls.onChildClick(list, null, 0, 0, 0);
		ShadowActivity.IntentForResult open = shadowOf(polls).getNextStartedActivityForResult();
		// The list starts the detail for a result, and the first poll's guid is 901.
		assertEquals("901", open.intent.getStringExtra(IntentExtras.get("guid")));

		// Built from the same intent that the list started, so it loads poll 901.
		final PollsDetail poll = Robolectric.buildActivity(PollsDetail.class, open.intent).setup().get();
		final View pager = poll.findViewById(R.id.poll_pager);
		Screens.await(() -> pager.findViewWithTag("questions_911") != null);
		// Single-choice question 911: Time to Live is posted below as answer id 9112.
		touch(pager, "911", "Time to Live");
		poll.findViewById(R.id.next_btn).performClick();
		// Question 912 takes two answers, Vinyl and Download, posted as ids 9121 and 9122.
		touch(pager, "912", "Vinyl");
		touch(pager, "912", "Download");
		poll.findViewById(R.id.next_btn).performClick();
		// The text field of the third page exists only after the second next.
		Screens.await(() -> editText(pager) != null);
		editText(pager).setText("More gigs");
		poll.findViewById(R.id.submit_button).performClick();

		Map<String, String> vote = AppUnderTest.awaitPost("polls_post", 1);
		assertEquals("/polls_post/1588/" + ConfigManager.get().getDeviceId() + "/901", vote.get("path"));
		JSONArray answers = new JSONArray(vote.get("questions"));
		// Compared as whole JSON text, so the single question's object must hold exactly
		// answer_id, type and id.
		assertEquals("{\"answer_id\":\"9112\",\"type\":\"single\",\"id\":\"911\"}", answers.getJSONObject(0).toString());
		assertEquals("[{\"answer_id\":\"9121\"},{\"answer_id\":\"9122\"}]", answers.getJSONObject(1).getJSONArray("answers").toString());
		assertEquals("More gigs", answers.getJSONObject(2).getString("response"));

		final ExpandableListView results = (ExpandableListView) poll.findViewById(android.R.id.list);
		Screens.await(() -> results.getVisibility() == View.VISIBLE && results.getChildCount() > 0);
		// The vote is stored under poll_ plus the guid, which is what makes the reopened poll
		// below show its results.
		assertTrue(PreferenceManager.get().getBoolean("poll_901"));
		// The detail's result code after a vote is 131.
		assertEquals(131, shadowOf(poll).getResultCode());
		assertNotNull(AppUnderTest.findText(results, poll.getString(R.string.thanks)));
		assertEquals("0%", result(results, "Port of Call"));
		assertEquals("100%", result(results, "Time to Live"));
		assertEquals("50%", result(results, "Vinyl"));

		// the vote is remembered: the poll opens on its results
		PollsDetail again = Robolectric.buildActivity(PollsDetail.class, open.intent).setup().get();
		// A second detail built from the same intent finds poll_901 set and shows results at once,
		// with the pager GONE.
		final ExpandableListView shown = (ExpandableListView) again.findViewById(android.R.id.list);
		Screens.await(() -> shown.getVisibility() == View.VISIBLE && shown.getChildCount() > 0);
		assertEquals(View.GONE, again.findViewById(R.id.poll_pager).getVisibility());
	}

	@Test
	public void pastPollShowsItsResultsAndCanBeShared() throws Exception {
		// Opened directly with guid 902, without going through the list.
		Intent intent = new Intent(App.get(), PollsDetail.class).putExtra(IntentExtras.get("guid"), "902");
		PollsDetail poll = Robolectric.buildActivity(PollsDetail.class, intent).setup().get();
		final ExpandableListView results = (ExpandableListView) poll.findViewById(android.R.id.list);
		Screens.await(() -> results.getVisibility() == View.VISIBLE && results.getChildCount() > 2);
		// 38% and 63% sum to 101, so each value is rounded on its own; shares of 37.5 and 62.5
		// would show this way.
		assertEquals("38%", result(results, "Leeds"));
		assertEquals("63%", result(results, "Lyon"));
		// A past poll hides the button container, so no vote can be sent from it.
		assertEquals(View.GONE, poll.findViewById(R.id.button_container).getVisibility());
		assertNotNull(AppUnderTest.findText(results, "Share"));
	}
}
