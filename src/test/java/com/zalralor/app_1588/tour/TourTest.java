/*
 * Covers the tour screen opened as a tab and the sessions screen opened by link. One test opens a
 * show and buys tickets through the checkout library, whose event summary bar must keep the
 * event's name readable. The other two check that a row's context menu favourites only the row
 * shown in the current tab and that a date header's menu posts nothing. The server returned by
 * AppUnderTest.start is kept to count the favorites posts it records, and favouriteLoopback holds
 * the steps both menu tests share.
 */
package com.zalralor.app_1588.tour;

import static com.zalralor.app_1588.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.TMAbstractCheckout;
import com.obrenor.mobile.android.library.checkout.activity.TmCheckoutMainActivity;
import com.zalralor.constants.IntentExtras;
import com.zalralor.useractions.AppUnderTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TourTest {

	/**
	 * Backend returned by AppUnderTest.start, queried for its recorded posts by endpoint.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = AppUnderTest.start();
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp") // Robolectric's 320x470 dp leaves the show's info list 3 px below its header
	public void showOfTheTourSellsItsTicketsThroughTheCheckout() throws Exception {
		Activity tour = open(tab("TourBusViewController"));
		awaitTexts(tour, "UPCOMING SHOWS", "PAST SHOWS", "MY EVENTS", "Le Loopback", "Port 8180", "The Socket");

		tap(tour, "Le Loopback");
		Intent intent = started(tour);
		assertEquals(TourDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals("601", intent.getStringExtra(IntentExtras.get("guid")));
		Activity show = open(intent);
		// The show must list its city and country, date and time span, the ticket button and its
		// three detail tabs.
		awaitTexts(show, "Lyon, FR", "Oct 12, 2030 6:00 pm - 9:00 pm", "Buy tickets", "INFO", "GOING", "PHOTOS");

		tap(show, "Buy tickets");
		// The checkout is started through the application context, so it is read from the
		// application's shadow rather than from the show's.
		Intent checkout = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TmCheckoutMainActivity.class.getName(), checkout.getComponent().getClassName());
		// The event id handed to the checkout under its bundle key.
		assertEquals("0E00506AB7C1D1A4", checkout.getStringExtra(TMAbstractCheckout.TM_CHECKOUT_BUNDLE_KEY_EVENT_ID));

		// find tickets, in the colours of the app's navigation bar: the event's name readable against its bar
		Activity find = open(awaitStarted(open(checkout)));
		// The checkout's main screen starts a further activity, and that find-tickets screen is
		// the one inspected.
		TextView name = (TextView) find.findViewById(R.id.event_detail_name);
		final View bar = find.findViewById(R.id.view_event_summary_layout);
		// The bar has no size until layout runs, and createBitmap would throw on a zero width.
		await(() -> bar.getWidth() > 0);
		Bitmap picture = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
		// Draws the bar into a bitmap and samples the pixel 2 px in from its corner as the
		// background colour.
		bar.draw(new Canvas(picture));
		// Luminance runs from 0 to 1; a gap above 0.5 between text and background counts as
		// readable, e.g. white text at 1.0 on a bar at 0.2.
		assertTrue(Math.abs(Color.luminance(name.getCurrentTextColor()) - Color.luminance(picture.getPixel(2, 2))) > 0.5);
	}

	@Test
	public void rowMenuActsOnTheShownTabsRowOnly() throws Exception {
		// On the tour tab the upcoming row is found by its venue name.
		favouriteLoopback(open(tab("TourBusViewController")), "Le Loopback");
	}

	@Test
	public void sessionsRowMenuActsOnTheShownTabsRowNotOnADaysHeader() throws Exception {
		Activity sessions = open(link(host(), "moro://SessionsViewController"));
		favouriteLoopback(sessions, "Lyon");
		// Counted after favouriteLoopback, so only a post from the header's menu would change it.
		int before = server.posted("favorites").size();
		// Row 0 of the first sessions list is a day's header, not a session.
		AppUnderTest.contextMenu(first(sessions.getWindow().getDecorView(), ListView.class), 0, "Favorite"); // a day's header row
		// Nothing should be posted, so there is nothing to await; the fixed sleep gives a stray
		// post time to arrive before the count is compared.
		Thread.sleep(300);
		assertEquals(before, server.posted("favorites").size());
	}

	/** Favourites the upcoming show at Le Loopback from its row (showing text)'s menu: not the other tabs' rows. */
	private void favouriteLoopback(Activity screen, String text) throws Exception {
		awaitTexts(screen, "UPCOMING SHOWS", "PAST SHOWS", "MY EVENTS", text);
		int before = server.posted("favorites").size();
		// first returns the first ListView in the view tree, taken as the upcoming tab's list.
		ListView upcoming = first(screen.getWindow().getDecorView(), ListView.class);
		// Long-presses the row showing the given text and picks Favorite from its context menu.
		AppUnderTest.contextMenu(upcoming, AppUnderTest.rowShowing(upcoming, text), "Favorite");
		await(() -> server.posted("favorites").size() > before);
		// After the first post arrives, wait a further 300 ms so that a second post from another
		// tab's row would be counted too.
		Thread.sleep(300);
		// Exactly one new post, and it must be for guid 601.
		assertEquals(1, server.posted("favorites").size() - before);
		assertEquals("601", server.posted("favorites").get(before).get("guid"));
	}
}
