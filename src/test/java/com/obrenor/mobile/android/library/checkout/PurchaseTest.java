/*
 * Runs whole checkouts in Robolectric against the local TAP server: find tickets, progress,
 * checkout and the child screens checkout opens for tickets, seating chart, delivery, payment,
 * security code, purchase and parking. Each step clicks a row, takes the started child with
 * screens.child, acts on it and returns its result to the parent, whose labels and totals are then
 * checked. The full purchase passes its success code through every parent up to the main checkout
 * activity, whose result intent carries the order. Every test sets a member first, so find tickets
 * goes to the reservation and not to sign-in.
 */
package com.obrenor.mobile.android.library.checkout;

import static com.obrenor.mobile.android.library.checkout.CheckoutScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;

import com.obrenor.app.model.DeliveryOption;
import com.obrenor.app.model.PurchasedTicket;
import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.activity.TmCINValidationActivity;
import com.obrenor.mobile.android.library.checkout.activity.TmCartSeatingChartActivity;
import com.obrenor.mobile.android.library.checkout.activity.TmCartTicketDetailsActivity;
import com.obrenor.mobile.android.library.checkout.activity.TmCartWebViewActivity;
import com.obrenor.mobile.android.library.checkout.activity.TmCheckoutActivity;
import com.obrenor.mobile.android.library.checkout.activity.TmCheckoutMainActivity;
import com.obrenor.mobile.android.library.checkout.activity.TmCheckoutProgressActivity;
import com.obrenor.mobile.android.library.checkout.activity.TmDeliveryOptionsActivity;
import com.obrenor.mobile.android.library.checkout.activity.TmFindTicketsActivity;
import com.obrenor.mobile.android.library.checkout.activity.TmNewCreditCardActivity;
import com.obrenor.mobile.android.library.checkout.activity.TmPaymentOptionsActivity;
import com.obrenor.mobile.android.library.checkout.activity.TmPurchaseProgressActivity;
import com.obrenor.mobile.android.library.checkout.activity.TmUpsellOptionsActivity;
import com.obrenor.mobile.android.library.checkout.cart.TmCartManager;
import com.obrenor.mobile.android.library.checkout.ui.theme.KeystoneTheme;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** A ticket bought end to end: reserve, change the delivery, add a new card, give its security code, buy. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PurchaseTest {
	@Rule
	public final CheckoutScreens screens = new CheckoutScreens();

	@Test
	public void checkOutWithDeliveryAndANewCardThenBuy() throws Exception {
		// as the tour screen does: the app's theme, then find tickets for the event
		Map<String, String> theme = new HashMap<String, String>();
		theme.put("kGlobalTextColor", "#333333");
		theme.put("kNavigationBarColorStart", "#222222");
		theme.put("kNavigationBarColorEnd", "#222222");
		theme.put("kTableEvenColorStart", "#FFFFFF");
		theme.put("kTableEvenColorEnd", "#FFFFFF");
		// The theme is given only these color keys and is set on the checkout before the first
		// screen opens.
		screens.checkout.setTheme(new KeystoneTheme(theme));
		TmCheckoutPreferences.getInstance().setMember(newMember());
		String email = TmCheckoutPreferences.getInstance().getMember().getEmail();
		TmFindTicketsActivity find = screens.findTickets();
		// Kept to read the final result, which reaches the main activity after find tickets has
		// returned its own.
		TmCheckoutMainActivity main = screens.main;
		// Two presses ask for two tickets; with no price or section chosen, the search gives floor
		// seats.
		click(find, R.id.plus_btn);
		click(find, R.id.plus_btn);
		click(find, R.id.icon_text_button);
		TmCheckoutProgressActivity progress = screens.child(find, 410);
		TmCheckoutActivity checkout = screens.child(progress, 201);

		// best available: floor seats at $75.00; the mobile ticket is the first delivery for a US billing address
		assertEquals("2 Tickets", text(checkout, R.id.checkoutview_textview_ticket_amount));
		assertEquals("Mobile Ticket", text(checkout, R.id.checkoutview_textview_delivery_details_title));
		// A floor ticket with its fees costs 83.50, as the parking test's comment shows, so 2 x
		// 83.50 = 167.00, plus 4.00 processing, is 171.00 while mobile delivery is free.
		assertEquals("$171.00", text(checkout, R.id.total_cost));
		assertEquals(email, text(checkout, R.id.checkoutview_account_name));

		// delivery: standard mail, $2.50
		click(checkout, R.id.checkoutview_layout_delivery);
		TmDeliveryOptionsActivity delivery = screens.child(checkout, 405);
		ListView deliveries = (ListView) delivery.findViewById(R.id.deliverytoption_listview);
		// The row is found by title rather than by position, so the order of the two options does
		// not matter.
		assertEquals(2, deliveries.getCount());
		clickItem(deliveries, position(deliveries, "Standard Mail"));
		assertEquals(TmDeliveryOptionsActivity.RESULT_OK, returnResult(delivery, checkout));
		assertEquals("Standard Mail", text(checkout, R.id.checkoutview_textview_delivery_details_title));
		assertEquals("$2.50", text(checkout, R.id.checkoutview_textview_delivery_fee));
		// 171.00 plus the 2.50 mail fee gives 173.50.
		assertEquals("$173.50", text(checkout, R.id.total_cost));

		// a new card: the form, then the card picked from the member's cards
		click(checkout, R.id.checkoutview_layout_addnewcard);
		TmPaymentOptionsActivity payments = screens.child(checkout, 407);
		final TmNewCreditCardActivity card = screens.child(payments, 6);
		// Waits for the countries to load; before then the card form's country spinner holds at
		// most one entry.
		waitFor(() -> ((Spinner) card.findViewById(R.id.newcreditcardview_spinner_country)).getCount() > 1);
		type(card, R.id.newcreditcardview_edittext_fname, "Ann");
		type(card, R.id.newcreditcardview_edittext_lname, "Lee");
		type(card, R.id.newcreditcardview_edittext_address, "1 Main St");
		type(card, R.id.newcreditcardview_edittext_city, "Springfield");
		type(card, R.id.newcreditcardview_edittext_state, "il");
		type(card, R.id.newcreditcardview_edittext_zipcode, "62701");
		type(card, R.id.newcreditcardview_edittext_phone, "5550100");
		// The card number ends in 1111, which the checkout row and the charge prompt show later.
		type(card, R.id.newcreditcardview_edittext_card_num, "4111111111111111");
		click(card, R.id.text_button_right);
		press(dialog("Your card was added."), AlertDialog.BUTTON_POSITIVE);
		// The card screen's result goes back to payment options, which then lists the one new
		// card.
		returnResult(card, payments);
		ListView cards = (ListView) payments.findViewById(R.id.paymentoptionview_listview);
		assertEquals(1, cards.getCount());
		clickItem(cards, 0);
		assertEquals(TmPaymentOptionsActivity.RESULT_OK, returnResult(payments, checkout));
		// Choosing a card raises a delivery reminder, which is dismissed before the checkout row
		// is read.
		press(dialog("Please check your delivery method."), AlertDialog.BUTTON_POSITIVE);
		assertTrue(text(checkout, R.id.checkoutview_textview_card_number_exp).contains("1111"));

		// buy: the card's security code, the confirmation, then the purchase
		click(checkout, R.id.buy_ticket_btn);
		// Buying first asks for the card's security code on its own screen.
		TmCINValidationActivity cin = screens.child(checkout, 402);
		type(cin, R.id.cinvalidation_etv, "123");
		click(cin, R.id.ok_btn);
		returnResult(cin, checkout);
		// The prompt names the card type and its last four digits, and pressing its positive
		// button starts the purchase progress screen.
		press(dialog("Charge your VISA card ending in 1111?"), AlertDialog.BUTTON_POSITIVE);
		TmPurchaseProgressActivity purchase = screens.child(checkout, 403);
		// 305 goes from purchase progress to checkout and then from checkout to progress; progress
		// and find tickets then pass the successful-purchase code up to the main activity.
		assertEquals(305, returnResult(purchase, checkout));
		assertEquals(305, returnResult(checkout, progress));
		assertEquals(TMAbstractCheckout.TM_CHECKOUT_RESULT_CODE_PURCHASE_SUCCESSFUL, returnResult(progress, find));
		assertEquals(TMAbstractCheckout.TM_CHECKOUT_RESULT_CODE_PURCHASE_SUCCESSFUL, returnResult(find, main));

		// the order: its number and event handed back, and its tickets read back from the member's order
		waitFor(() -> main.isFinishing());
		Intent result = shadowOf(main).getResultIntent();
		String order = result.getStringExtra(TMAbstractCheckout.TM_CHECKOUT_BUNDLE_KEY_PURCHASE_ORDER_ID);
		assertTrue(order, order.startsWith("TS"));
		assertEquals(EVENT, result.getStringExtra(TMAbstractCheckout.TM_CHECKOUT_BUNDLE_KEY_EVENT_ID));
		// The extra keeps the name's mixed case, while find tickets shows it in capitals.
		assertEquals("The Band - World Tour", result.getStringExtra(TMAbstractCheckout.TM_CHECKOUT_BUNDLE_KEY_EVENT_NAME));
		// The purchased tickets are read from the cart manager singleton's cart event, not from a
		// screen.
		List<PurchasedTicket> tickets = TmCartManager.getInstance().getCartEvent().getPurchasedTickets();
		assertEquals(2, tickets.size());
		// The order number and the floor section tie these tickets to the purchase just made.
		assertEquals(order, tickets.get(0).getOrderNumber());
		assertEquals("FLR", tickets.get(0).getSection());
	}

	@Test
	public void theHeldTicketsTheirSeatingChartAndTheDeliveryInfo() throws Exception {
		TmCheckoutPreferences.getInstance().setMember(newMember());
		TmFindTicketsActivity find = screens.findTickets();
		click(find, R.id.plus_btn);
		click(find, R.id.plus_btn);
		TmCheckoutActivity checkout = screens.reserve(find);

		// the tickets: floor seats at $75.00 with their fees
		click(checkout, R.id.checkoutview_layout_ticketinfo);
		TmCartTicketDetailsActivity details = screens.child(checkout, 404);
		assertEquals("FLR", text(details, R.id.cartticketdetailview_textview_section));
		assertEquals("Floor", text(details, R.id.cartticketdetailview_textview_description));
		// 2 x 83.50 for the floor tickets with their fees; the 4.00 processing fee is not part of
		// this screen's total.
		assertEquals("$167.00", text(details, R.id.total_cost));

		// the venue's seating chart, with the cart's time left
		click(checkout, R.id.layout_seatingchart);
		TmCartSeatingChartActivity chart = screens.child(checkout, 406);
		assertEquals("https://127.0.0.1:8443/pages/seatmap", shadowOf((WebView) chart.findViewById(R.id.seatchartview_webimage)).getLastLoadedUrl());
		// Two seconds of main-looper time let the cart timer run, so it has shown itself on the
		// chart.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, chart.findViewById(R.id.checkoutview_textview_timer).getVisibility());

		// more about the delivery methods
		click(checkout, R.id.checkoutview_layout_delivery);
		TmDeliveryOptionsActivity delivery = screens.child(checkout, 405);
		click(delivery, R.id.more_info_btn);
		// The info page is a child started from delivery options, and it loads the local server's
		// delivery page.
		TmCartWebViewActivity info = screens.child(delivery, 0);
		assertEquals("https://127.0.0.1:8443/pages/delivery", shadowOf((WebView) info.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void parkingAddedToTheCart() throws Exception {
		TmCheckoutPreferences.getInstance().setMember(newMember());
		TmFindTicketsActivity find = screens.findTickets();
		click(find, R.id.plus_btn);
		TmCheckoutActivity checkout = screens.reserve(find);
		// With one ticket held, checkout shows the parking upsell row.
		assertEquals(View.VISIBLE, checkout.findViewById(R.id.upsell_section).getVisibility());

		click(checkout, R.id.upsell_section);
		TmUpsellOptionsActivity parking = screens.child(checkout, 411);
		ListView lots = (ListView) parking.findViewById(R.id.upselloption_listview);
		// getChildAt reads the first row view the ListView has laid out, so that lot's own plus
		// button can be pressed.
		View lot = lots.getChildAt(0);
		assertEquals("Lot A", ((android.widget.TextView) lot.findViewById(R.id.description1)).getText().toString());
		lot.findViewById(R.id.plus_btn).performClick();
		// Leaving with back sends the chosen parking to checkout with RESULT_OK.
		parking.onBackPressed();
		assertEquals(TmUpsellOptionsActivity.RESULT_OK, returnResult(parking, checkout));
		// one floor ticket 83.50, processing 4.00, parking 20.00
		assertEquals("$107.50", text(checkout, R.id.total_cost));
	}

	/**
	 * Finds a delivery row by title; a title that is not listed throws an AssertionError that
	 * names it.
	 */
	private static int position(ListView list, String title) {
		for (int i = 0; i < list.getCount(); i++) {
			if (title.equals(((DeliveryOption) list.getAdapter().getItem(i)).getTitle())) return i;
		}
		throw new AssertionError(title);
	}
}
