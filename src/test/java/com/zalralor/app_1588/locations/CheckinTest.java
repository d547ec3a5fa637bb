/*
 * Walks a signed-in user through a venue check-in from start to finish. A tour detail's check-in
 * row opens the venues list. A location fix then sends a nearby-venues request, and picking a
 * venue opens its detail, where a shout is posted. The reply message and the score are then shown.
 * The venue search is then run again from a far position and must return an empty list. Each
 * activity is built from the intent the screen before it started, so the steps must run in this
 * order.
 */
package com.zalralor.app_1588.locations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.tour.TourDetail;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.app_1588.Screens;
import com.zalralor.useractions.AppUnderTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckinTest {

	@Before
	public void setUp() throws Exception {
		AppUnderTest.start();
		AppUnderTest.signIn();
	}

	@Test
	public void checkInAtANearbyVenueOnceLocatedWithAShout() throws Exception {
		// These preferences make the app treat the venue service's sign-in as done; the token set
		// here must come back on every request checked below.
		PreferenceManager.get().setBoolean("isLoggedInFoursquare", true); // the test's own Foursquare sign-in
		PreferenceManager.get().setString("token", "fsq-token");
		Intent intent = new Intent(App.get(), TourDetail.class);
		intent.putExtra(IntentExtras.get("guid"), "601");
		intent.putExtra(IntentExtras.get("initiator"), "Tour");
		final TourDetail show = Robolectric.buildActivity(TourDetail.class, intent).setup().get();
		final View decor = show.getWindow().getDecorView();
		Screens.await(() -> AppUnderTest.findText(decor, show.getString(R.string.check_in)) != null);
		// The info list is found inside the pager view by the platform's standard list id.
		ListView info = (ListView) show.findViewById(R.id.pager).findViewById(android.R.id.list);
		// Rows are built one by one through the adapter until one shows the check-in label; the
		// wait above makes sure that label is shown first.
		int row = 0;
		while (AppUnderTest.findText(info.getAdapter().getView(row, null, info), show.getString(R.string.check_in)) == null) row++;
		info.performItemClick(null, row, row);
		Intent venuesIntent = shadowOf(show).getNextStartedActivity();
		assertEquals("foursquare", venuesIntent.getStringExtra(IntentExtras.get("type")));
		Venues venues = Robolectric.buildActivity(Venues.class, venuesIntent).setup().get();
		AppUnderTest.locate(45.76, 4.84); // the device's first fix comes once the screen waits for one
		final ListView list = venues.getListView();
		// The list fills only after the fix has been posted to "checkin_locations" and the reply
		// has come back; awaitPost(..., 1) returns that first post.
		Screens.await(() -> list.getAdapter().getCount() > 0);
		Map<String, String> near = AppUnderTest.awaitPost("checkin_locations", 1);
		assertEquals("45.76", near.get("lat"));
		assertEquals("4.84", near.get("lon"));
		assertEquals("fsq-token", near.get("token"));

		// position finds the row whose K_NAME value is "Le Loopback", so the test doesn't depend
		// on list order.
		int loopback = AppUnderTest.position(list, R.string.K_NAME, "Le Loopback");
		list.performItemClick(null, loopback, loopback);
		VenuesDetail venue = Robolectric.buildActivity(VenuesDetail.class, shadowOf(venues).getNextStartedActivity()).setup().get();
		((EditText) venue.findViewById(R.id.shout_edit)).setText("Front row!");
		venue.findViewById(R.id.checkin_button).performClick();
		Map<String, String> checkin = AppUnderTest.awaitPost("checkin_checkin", 1);
		// The path ends with venue id 702, the same guid LocationsTest opens for Le Loopback.
		assertEquals("/checkin_checkin/1588/" + ConfigManager.get().getDeviceId() + "/foursquare/702", checkin.get("path"));
		assertEquals("Front row!", checkin.get("shout"));
		assertEquals("fsq-token", checkin.get("token"));

		final TextView message = (TextView) venue.findViewById(R.id.message);
		Screens.await(() -> message.getVisibility() == View.VISIBLE);
		assertEquals("You checked in at Le Loopback.", message.getText().toString());
		TableLayout scores = (TableLayout) venue.findViewById(R.id.score_table);
		// findText returns null when no view inside the table shows that exact text.
		assertNotNull(AppUnderTest.findText(scores, "5 - Check-in number 1 here"));

		// in Berlin no venue is near
		AppUnderTest.locate(52.52, 13.405);
		// The same venues intent is reused; the new activity asks again from the Berlin fix, and
		// that request is the second "checkin_locations" post.
		Venues far = Robolectric.buildActivity(Venues.class, venuesIntent).setup().get();
		assertEquals("52.52", AppUnderTest.awaitPost("checkin_locations", 2).get("lat"));
		// The large progress view turning GONE marks the end of the load, so an empty list means
		// no venue came back and not that loading is still under way.
		Screens.await(() -> far.findViewById(R.id.progress_component_large).getVisibility() == View.GONE);
		assertEquals(0, far.getListView().getAdapter().getCount());
	}
}
