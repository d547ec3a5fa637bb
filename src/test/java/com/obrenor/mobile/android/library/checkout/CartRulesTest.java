/*
 * Tests the cart rules through the real checkout screens, which CheckoutScreens opens, follows and
 * closes around each test against TapServer. The first two tests sign up a new member and go from
 * the find-tickets screen through the progress screen. One follows a held cart's timer to its
 * expiry, and the other follows the dead end when no delivery method fits. The third sets delivery
 * options and billing cards directly on TmCartManager and checks which options it offers for each
 * billing country.
 */
package com.obrenor.mobile.android.library.checkout;

import static com.obrenor.mobile.android.library.checkout.CheckoutScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.obrenor.app.DataOperationException;
import com.obrenor.app.model.Address;
import com.obrenor.app.model.Cart;
import com.obrenor.app.model.DeliveryOption;
import com.obrenor.app.model.PaymentMethod;
import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.activity.TmCheckoutActivity;
import com.obrenor.mobile.android.library.checkout.activity.TmCheckoutProgressActivity;
import com.obrenor.mobile.android.library.checkout.activity.TmNoDeliveryOptionsActivity;
import com.obrenor.mobile.android.library.checkout.activity.TmFindTicketsActivity;
import com.obrenor.mobile.android.library.checkout.cart.TmCartManager;
import com.obrenor.mobile.android.library.checkout.dataservices.DataServicesCheckout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The rules a held cart rests on: its timer, and the delivery options offered for the billing country. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CartRulesTest {
	/**
	 * Its before() starts TapServer and Checkout and clears the cart manager. Its after() destroys
	 * the opened screens in reverse order, then the Checkout.
	 */
	@Rule
	public final CheckoutScreens screens = new CheckoutScreens();

	@Test
	public void theCartTimerCountsDownAndItsEndGivesTheTicketsBack() throws Exception {
		// Each test signs up a new member with a unique email, so no cart from an earlier test
		// belongs to it.
		TmCheckoutPreferences.getInstance().setMember(newMember());
		TmFindTicketsActivity find = screens.findTickets();
		click(find, R.id.plus_btn);
		TmCheckoutActivity checkout = screens.reserve(find);

		// the server holds the tickets for 10 minutes; the screen counts down in minutes and seconds
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("Time left:", text(checkout, R.id.checkoutview_textview_timerlabel));
		String left = text(checkout, R.id.checkoutview_textview_timer);
		assertTrue(left, left.matches("8:5\\d"));
		assertTrue(checkout.findViewById(R.id.checkoutview_textview_timer).getWidth() > 0); // beside its label, on screen

		// 61 s plus 9 minutes is 601 s, just past the hold.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
		assertEquals("Time expired", text(checkout, R.id.checkoutview_textview_timerlabel));
		press(dialog("Your time to buy has run out."), AlertDialog.BUTTON_POSITIVE);
		assertTrue(checkout.isFinishing());
		// After the dialog is confirmed, the test expects the checkout to finish with result code
		// 304 and the cart manager to hold no cart.
		assertEquals(304, shadowOf(checkout).getResultCode());
		assertNull(TmCartManager.getInstance().getCart());

		// and the cart was cancelled on the server
		Reply<Cart> reply = new Reply<Cart>();
		// Asks the server for the cart directly. The error code 20004 is expected once the cart is
		// gone.
		DataServicesCheckout.getCartDetails(null, reply);
		assertEquals("20004", ((DataOperationException) reply.await()).getErrorCode());
	}

	@Test
	public void anEventThatDeliversNothingForTheCartGivesTheNumberToCall() throws Exception {
		TmCheckoutPreferences.getInstance().setMember(newMember());
		TmFindTicketsActivity find = screens.findTickets("0E00506AB7C1D1B8"); // the club show: no delivery method
		click(find, R.id.plus_btn);
		click(find, R.id.icon_text_button);
		// The find screen starts the progress screen under request code 410, and that screen
		// starts the no-delivery screen under 218.
		TmCheckoutProgressActivity progress = screens.child(find, 410);
		TmNoDeliveryOptionsActivity none = screens.child(progress, 218);
		assertEquals("No delivery method is available for this order.", text(none, R.id.nodeliveryoptions_msg));
		assertEquals("(800) 555-1234", text(none, R.id.nodeliveryoptions_remediation_number));
		click(none, R.id.back_button);
		// The no-delivery screen's result goes back to the progress screen, which is then expected
		// to finish with ticket-not-found for the find screen.
		returnResult(none, progress);
		assertEquals(TMAbstractCheckout.TM_CHECKOUT_RESULT_CODE_TICKET_NOT_FOUND, returnResult(progress, find));
	}

	@Test
	public void deliveryOptionsFollowTheBillingCountry() {
		TmCartManager cart = TmCartManager.getInstance();
		// The three options carry destination regions 1, 2 and 4.
		cart.setDeliveryOptions(Arrays.asList(delivery("US", 1), delivery("CA", 2), delivery("GB", 4)));

		assertEquals(Arrays.asList("US"), ids(cart.getAvailableDeliveryOptions())); // no card: the app's country, the US
		// With a single card billed to country 124, only the region-2 option "CA" remains; country
		// 998 likewise leaves only "GB".
		billedIn(124);
		assertEquals(Arrays.asList("CA"), ids(cart.getAvailableDeliveryOptions()));
		billedIn(998);
		assertEquals(Arrays.asList("GB"), ids(cart.getAvailableDeliveryOptions()));
		billedIn(36); // another country falls back to the app's default region
		assertEquals(Arrays.asList("US"), ids(cart.getAvailableDeliveryOptions()));
	}

	/**
	 * Replaces the member's billing options with one card whose address holds only the given
	 * country id.
	 */
	private static void billedIn(int country) {
		PaymentMethod card = new PaymentMethod();
		card.setAddress(new Address());
		card.getAddress().setCountryId(country);
		TmCartManager.getInstance().setMemberBillingOptions(new ArrayList<PaymentMethod>(Arrays.asList(card)));
	}

	private static DeliveryOption delivery(String id, int region) {
		DeliveryOption option = new DeliveryOption();
		option.setId(id);
		option.setDestinationRegionId(region);
		return option;
	}

	private static List<String> ids(List<DeliveryOption> options) {
		List<String> ids = new ArrayList<String>();
		for (DeliveryOption option : options) ids.add(option.getId());
		return ids;
	}
}
