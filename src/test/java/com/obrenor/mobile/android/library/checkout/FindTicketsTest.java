/*
 * Drives the find-tickets screen in Robolectric against the local TAP server through the
 * CheckoutScreens rule. Each test reads what find tickets shows, or changes its quantity, price or
 * section and presses its buttons. It then follows the screens that open (captcha, progress,
 * checkout, no tickets) and passes each result back with returnResult until the expected values
 * appear. Most tests set a member in TmCheckoutPreferences before the screen opens, so a
 * reservation does not stop at sign-in.
 */
package com.obrenor.mobile.android.library.checkout;

import static com.obrenor.mobile.android.library.checkout.CheckoutScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import com.obrenor.app.model.Captcha;
import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.activity.TmCaptchaActivity;
import com.obrenor.mobile.android.library.checkout.activity.TmCheckoutActivity;
import com.obrenor.mobile.android.library.checkout.activity.TmCheckoutProgressActivity;
import com.obrenor.mobile.android.library.checkout.activity.TmFindTicketsActivity;
import com.obrenor.mobile.android.library.checkout.activity.TmNoTicketsActivity;
import com.obrenor.mobile.android.library.checkout.activity.TmSeatingChartActivity;
import com.obrenor.mobile.android.library.checkout.activity.TmWebViewActivity;
import com.obrenor.mobile.android.library.checkout.ui.adapter.TmPriceSpinnerAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import standin.tap.TapServer;

/** Find tickets: the event from TAP and its ticket form, with its price, section and quantity rules. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FindTicketsTest {
	/**
	 * JUnit makes a new test instance, and with it a new rule, for each test method.
	 */
	@Rule
	public final CheckoutScreens screens = new CheckoutScreens();
	/** The event's date (2031-08-10T20:00:00 GMT) as shown in the device's zone, e.g. "Sun. Aug 10, 2031 8:00PM". */
	private static final String DATE = "\\w{3}\\. Aug 1[01], 2031 \\d{1,2}:00[AP]M";

	@Test
	public void findTicketsShowsTheEventAndAsksForTheNumberOfTickets() throws Exception {
		TmFindTicketsActivity find = screens.findTickets();
		assertEquals("THE BAND - WORLD TOUR", text(find, R.id.event_detail_name));
		assertEquals("Stand-in Arena", text(find, R.id.event_detail_venue));
		// The date is matched by pattern because the shown day and hour depend on the device's
		// zone: at GMT+4 the 20:00 GMT start shows as Aug 11, 12:00AM. The text is passed as the
		// message so a failure shows what was displayed.
		assertTrue(text(find, R.id.event_detail_datetime), text(find, R.id.event_detail_datetime).matches(DATE));

		// prices: "Any" first, then each amount once, lowest first; sections: best available first
		TmPriceSpinnerAdapter prices = (TmPriceSpinnerAdapter) ((Spinner) find.findViewById(R.id.price_spinner)).getAdapter();
		// Three entries is the added "Any" plus the two amounts the event's tickets carry; items
		// are formatted through the adapter instead of being read from the spinner's views.
		assertEquals(3, prices.getCount());
		assertEquals("Any", prices.getFormattedAmount(prices.getItem(0)));
		assertEquals("$45.00", prices.getFormattedAmount(prices.getItem(1)));
		assertEquals("$75.00", prices.getFormattedAmount(prices.getItem(2)));
		// Only the section count is checked here, not which section comes first.
		assertEquals(3, ((Spinner) find.findViewById(R.id.section_spinner)).getCount());

		// nothing picked: the user is asked to choose tickets
		click(find, R.id.icon_text_button);
		// ShadowToast reports the most recent toast, so this checks the message raised by the
		// click just made while the quantity is still zero.
		assertEquals("Please choose the number of tickets.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void thePickedQuantityWithinTheTicketLimitIsReserved() throws Exception {
		// With a member set before the screen opens, reserving goes straight to checkout and not
		// to the sign-in screen.
		TmCheckoutPreferences.getInstance().setMember(newMember());
		TmFindTicketsActivity find = screens.findTickets();
		// Ten presses against the limit leave 8; six presses down then leave 2, the quantity
		// checkout shows.
		for (int i = 0; i < 10; i++) click(find, R.id.plus_btn); // the limit is 8
		for (int i = 0; i < 6; i++) click(find, R.id.minus_btn);
		((Spinner) find.findViewById(R.id.price_spinner)).setSelection(1); // $45.00, balcony seats

		TmCheckoutActivity checkout = screens.reserve(find);
		assertTrue(text(checkout, R.id.event_detail_datetime), text(checkout, R.id.event_detail_datetime).matches(DATE));
		assertEquals("2 Tickets", text(checkout, R.id.checkoutview_textview_ticket_amount));
		// The $45.00 price puts the two seats in balcony section 201.
		assertEquals("Section 201, Row 1, Seats 1 - 2", text(checkout, R.id.checkout_textview_seating));
		// 2 x (45.00 + 2.50 facility + 6.00 convenience); processing 4.00; mobile delivery free
		assertEquals("$107.00", text(checkout, R.id.checkout_textview_ticketcost));
		assertEquals("$4.00", text(checkout, R.id.checkoutview_textview_order_process_fee));
		// Per ticket 45.00 + 2.50 + 6.00 = 53.50, and 2 x 53.50 = 107.00; adding the 4.00
		// processing fee gives 111.00.
		assertEquals("$111.00", text(checkout, R.id.total_cost));
	}

	@Test
	public void theVenuesSeatingChartAndTheAccessibleSeatingPage() throws Exception {
		TmCheckoutPreferences.getInstance().setMember(newMember());
		TmFindTicketsActivity find = screens.findTickets();
		// The seating-chart row shows on find tickets before any cart exists, and it is opened
		// from there.
		assertEquals(View.VISIBLE, find.findViewById(R.id.layout_seatingchart).getVisibility());
		click(find, R.id.layout_seatingchart);
		// getNextStartedActivity takes the intent the click started, and screens.open builds that
		// activity so its views can be read.
		TmSeatingChartActivity chart = screens.open(shadowOf(find).getNextStartedActivity());
		// Robolectric's WebView loads nothing and only records the last URL it was asked to load,
		// here the local server's seat-map page.
		assertEquals("https://127.0.0.1:8443/pages/seatmap", shadowOf((WebView) chart.findViewById(R.id.seatchartview_webimage)).getLastLoadedUrl());
		assertEquals(View.GONE, chart.findViewById(R.id.timer_linear_layout).getVisibility()); // no cart yet

		click(find, R.id.find_ticket_accessible_seating_btn);
		TmWebViewActivity page = screens.open(shadowOf(find).getNextStartedActivity());
		// The accessible-seating URL carries the event id and the signed-in member's email as
		// query parameters, so the email is read back from preferences instead of being written
		// out.
		String email = TmCheckoutPreferences.getInstance().getMember().getEmail();
		assertEquals("https://127.0.0.1:8443/pages/accessible?event=" + EVENT + "&email=" + email,
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void aCaptchaAskedForByTapIsSolvedBeforeTheTicketsAreReserved() throws Exception {
		// The property makes the TAP server ask for a captcha. The finally block clears it, so
		// later tests in the same JVM get no captcha even when an assertion fails here.
		System.setProperty("tap.captcha", "true");
		try {
			TmCheckoutPreferences.getInstance().setMember(newMember());
			TmFindTicketsActivity find = screens.findTickets();
			click(find, R.id.plus_btn);
			click(find, R.id.icon_text_button);
			// With one ticket picked, the find button gets past the quantity check and opens the
			// captcha screen.
			TmCaptchaActivity captcha = screens.child(find, 206);
			// The captcha arrives in the intent's CAPTCHA extra, and its id lets the server hand
			// back the matching solution, so the test needs no fixed answer.
			Captcha asked = (Captcha) captcha.getIntent().getSerializableExtra("CAPTCHA");
			type(captcha, R.id.captcha_text, TapServer.get().solution(asked.getId()));
			click(captcha, R.id.captcha_submit_btn);
			// Once the captcha screen returns 301 to find tickets, find starts the reservation, so
			// the progress and checkout screens follow.
			assertEquals(301, returnResult(captcha, find));
			TmCheckoutProgressActivity progress = screens.child(find, 410);
			TmCheckoutActivity checkout = screens.child(progress, 201);
			assertEquals("1 Ticket", text(checkout, R.id.checkoutview_textview_ticket_amount));
		} finally {
			System.clearProperty("tap.captcha");
		}
	}

	@Test
	public void noTicketsMatchASectionWithAPriceOfAnother() throws Exception {
		TmCheckoutPreferences.getInstance().setMember(newMember());
		TmFindTicketsActivity find = screens.findTickets();
		// One ticket lets the search run; it is the floor section paired with a balcony price that
		// leaves no tickets.
		click(find, R.id.plus_btn);
		((Spinner) find.findViewById(R.id.section_spinner)).setSelection(1); // the floor
		((Spinner) find.findViewById(R.id.price_spinner)).setSelection(1); // $45.00, a balcony price
		click(find, R.id.icon_text_button);
		TmCheckoutProgressActivity progress = screens.child(find, 410);
		TmNoTicketsActivity none = screens.child(progress, 202);
		assertEquals("No Tickets Found", text(none, R.id.searching_label));
		click(none, R.id.back_button);
		// The no-tickets screen's result has to reach progress before progress can return the
		// not-found code to find tickets.
		returnResult(none, progress);
		assertEquals(TMAbstractCheckout.TM_CHECKOUT_RESULT_CODE_TICKET_NOT_FOUND, returnResult(progress, find));
	}
}
