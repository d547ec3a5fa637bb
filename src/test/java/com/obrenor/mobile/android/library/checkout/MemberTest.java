/*
 * Drives signing in and signing up from the find-tickets screen in Robolectric. With no member
 * stored, asking for a ticket opens the sign-in screen, and sign-up is reached from there. A
 * successful sign-in or sign-up passes 301 back to find tickets, which then starts the reservation
 * unless sign-in was opened from the header. The stored member is read from TmCheckoutPreferences.
 */
package com.obrenor.mobile.android.library.checkout;

import static com.obrenor.mobile.android.library.checkout.CheckoutScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.Spinner;

import com.obrenor.app.model.Country;
import com.obrenor.app.model.Member;
import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.activity.TmCheckoutProgressActivity;
import com.obrenor.mobile.android.library.checkout.activity.TmFindTicketsActivity;
import com.obrenor.mobile.android.library.checkout.activity.TmSignInActivity;
import com.obrenor.mobile.android.library.checkout.activity.TmSignUpActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** Signing in and signing up from find tickets; once signed in, the reservation starts. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MemberTest {
	@Rule
	public final CheckoutScreens screens = new CheckoutScreens();

	/**
	 * Picks one ticket and presses find; no member is set in these tests, so this opens sign-in as
	 * a child of find tickets.
	 */
	private TmSignInActivity signInScreen(TmFindTicketsActivity find) throws Exception {
		click(find, R.id.plus_btn);
		click(find, R.id.icon_text_button);
		return screens.child(find, 210);
	}

	@Test
	public void signInWithAWrongPasswordThenTheRightOne() throws Exception {
		Member member = newMember();
		TmFindTicketsActivity find = screens.findTickets();
		TmSignInActivity signIn = signInScreen(find);

		type(signIn, R.id.email_field, member.getEmail());
		type(signIn, R.id.password_field, "wrong1");
		click(signIn, R.id.member_button_submit);
		// The error dialog is dismissed before the form is used again, and the failed try leaves
		// no member stored.
		press(dialog("The email or password is not correct."), AlertDialog.BUTTON_POSITIVE);
		assertNull(TmCheckoutPreferences.getInstance().getMember());

		// Only the password is retyped, since the email typed earlier stays in its field; secret1
		// is the password the server accepts for the member from newMember.
		type(signIn, R.id.password_field, "secret1");
		click(signIn, R.id.member_button_submit);
		assertEquals(301, returnResult(signIn, find));
		assertEquals(member.getEmail(), TmCheckoutPreferences.getInstance().getMember().getEmail());
		TmCheckoutProgressActivity progress = screens.child(find, 410);
		// The reservation starting is seen through the progress screen's label.
		assertEquals("Reserving your tickets...", text(progress, R.id.searching_label));
	}

	@Test
	public void signingInFromTheHeaderReservesNothing() throws Exception {
		Member member = newMember();
		TmFindTicketsActivity find = screens.findTickets();
		TmSignInActivity first = signInScreen(find); // asked to sign in by Find tickets, the user backs out
		// The first sign-in screen is finished and its result handed back, so find tickets is no
		// longer waiting on it when the header opens a second one.
		first.finish();
		returnResult(first, find);
		find.getRightTextButton().performClick(); // the header's "Sign in"
		// Idling the main looper runs what the click posted, so the started activity is there to
		// collect.
		shadowOf(Looper.getMainLooper()).idle();
		// The header starts sign-in for a result, so the intent is read with
		// getNextStartedActivityForResult.
		TmSignInActivity signIn = screens.open(shadowOf(find).getNextStartedActivityForResult().intent);
		type(signIn, R.id.email_field, member.getEmail());
		type(signIn, R.id.password_field, "secret1");
		click(signIn, R.id.member_button_submit);
		assertEquals(301, returnResult(signIn, find));
		// 300 rounds of idling and a 10 ms sleep, about three seconds, give any reservation time
		// to start before the check that none did.
		for (int i = 0; i < 300; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); }
		assertNull(shadowOf(find).getNextStartedActivityForResult()); // no reservation (410)
	}

	@Test
	public void signUp() throws Exception {
		TmFindTicketsActivity find = screens.findTickets();
		TmSignInActivity signIn = signInScreen(find);
		click(signIn, R.id.signin_button_signup);
		final TmSignUpActivity signUp = screens.child(signIn, 209);
		// The country spinner is enabled once the countries have loaded; filling the form sooner
		// would race that load.
		waitFor(() -> ((Spinner) signUp.findViewById(R.id.memberform_spinner_country)).isEnabled());
		// The preselected country is checked first because the postal-code rule below depends on
		// it.
		assertEquals("840", ((Country) ((Spinner) signUp.findViewById(R.id.memberform_spinner_country)).getSelectedItem()).getId());

		String email = newEmail();
		type(signUp, R.id.first_name_field, "Bea");
		type(signUp, R.id.email_field, email);
		type(signUp, R.id.password_field, "secret2");
		type(signUp, R.id.postcode_field, "12"); // too short for the US
		click(signUp, R.id.member_button_submit);
		assertEquals("Please enter a valid postal code.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		type(signUp, R.id.postcode_field, "10001");
		click(signUp, R.id.member_button_submit);
		// The confirmation dialog is pressed before results pass up: 301 goes from sign-up to
		// sign-in, then 301 from sign-in to find tickets.
		press(dialog("Your account was created."), AlertDialog.BUTTON_POSITIVE);
		assertEquals(301, returnResult(signUp, signIn));
		assertEquals(301, returnResult(signIn, find));
		assertEquals(email, TmCheckoutPreferences.getInstance().getMember().getEmail());
		// Only the start of the reservation screen is checked here, not its content.
		screens.child(find, 410);
	}
}
