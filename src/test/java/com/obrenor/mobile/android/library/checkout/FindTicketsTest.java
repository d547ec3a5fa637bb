package com.obrenor.mobile.android.library.checkout;

import static com.obrenor.mobile.android.library.checkout.CheckoutScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.activity.TmCheckoutMainActivity;
import com.obrenor.mobile.android.library.checkout.activity.TmFindTicketsActivity;
import com.zalralor.helpers.App;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import standin.tap.TapServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FindTicketsTest {
	static final String EVENT = "0E00506AB7C1D1A4";

	@BeforeClass
	public static void server() throws Exception {
		TapServer.get().start(TapServer.PORT);
	}

	@Test
	public void findTicketsAndPickAQuantity() throws Exception {
		new Checkout(App.get()).startFindTicketActivity(App.get(), EVENT);
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		TmCheckoutMainActivity main = open(start);
		final TmFindTicketsActivity find = child(main, 3009);
		waitFor(() -> ((android.widget.LinearLayout) find.findViewById(R.id.ticketforms)).getChildCount() > 0);
		assertEquals("THE BAND - WORLD TOUR", ((TextView) find.findViewById(R.id.event_detail_name)).getText().toString());
		find.findViewById(R.id.plus_btn).performClick();
		find.findViewById(R.id.plus_btn).performClick();
		TextView counter = (TextView) ((TextSwitcher) find.findViewById(R.id.counter_switcher)).getCurrentView();
		assertEquals("2", counter.getText().toString());
		Spinner prices = (Spinner) find.findViewById(R.id.price_spinner);
		assertEquals(3, prices.getCount());
	}
}
