/*
 * Covers the account screen as a list of rows that depends on the user's state. A signed-in user
 * sees a header row with a name built from the device id and can post a status through a dialog. A
 * signed-out user who has passed the age gate sees the service sign-in rows, each starting
 * SocialAccounts for a result. With no stored age gate, the account first starts AgeGate, and a
 * cancelled gate closes the account.
 */
package com.zalralor.app_1588.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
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
public class UserAccountTest {

	@Before
	public void setUp() throws Exception {
		AppUnderTest.start();
	}

	/**
	 * Each call builds a fresh account screen through create, start and resume.
	 */
	private static UserAccount open() {
		return Robolectric.buildActivity(UserAccount.class, new Intent(App.get(), UserAccount.class)).setup().get();
	}

	@Test
	public void statusIsPostedAndShownOnTheAccount() throws Exception {
		AppUnderTest.signIn();
		UserAccount account = open();
		final ListView list = (ListView) account.findViewById(R.id.user_info_list);
		final String update = account.getString(R.string.update_my_status);
		Screens.await(() -> AppUnderTest.rowShowing(list, update) > 0);
		// The header row sits at index 0 and reads "Fan " followed by the first four characters of
		// the device id.
		assertTrue(AppUnderTest.rowShowing(list, "Fan " + ConfigManager.get().getDeviceId().substring(0, 4)) == 0);
		// A click on the header must neither crash nor start an activity, so
		// getNextStartedActivity stays null.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0)); // the header row: no crash, nothing opens
		assertEquals(null, shadowOf(account).getNextStartedActivity());

		AppUnderTest.tapRow(list, update);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.status_edit)).setText("On my way to Lyon");
		AppUnderTest.press(AlertDialog.BUTTON_POSITIVE);
		// The text goes out in the "status" field of the first status_post request. The list shows
		// it only after the reply arrives, hence the wait.
		assertEquals("On my way to Lyon", AppUnderTest.awaitPost("status_post", 1).get("status"));
		Screens.await(() -> AppUnderTest.rowShowing(list, "On my way to Lyon") > 0);
	}

	@Test
	public void signedOutAccountOffersTheSignIns() throws Exception {
		// With the gate passed and no sign-in, the screen skips AgeGate and lists the sign-in
		// services.
		PreferenceManager.get().setString("age_gate", "passed");
		UserAccount account = open();
		final ListView list = (ListView) account.findViewById(R.id.user_info_list);
		Screens.await(() -> AppUnderTest.rowShowing(list, "Twitter") > 0);
		assertTrue(AppUnderTest.rowShowing(list, "Facebook") > 0);
		AppUnderTest.tapRow(list, "Twitter");
		ShadowActivity.IntentForResult signIn = shadowOf(account).getNextStartedActivityForResult();
		assertEquals(SocialAccounts.class.getName(), signIn.intent.getComponent().getClassName());
		assertEquals("twitter", signIn.intent.getStringExtra(IntentExtras.get("accountType")));
		// The test pins request code 211, so changing the code the account screen uses breaks this
		// check.
		assertEquals(211, signIn.requestCode);
	}

	@Test
	public void theAgeGateComesFirstAndAFailedOneClosesTheAccount() throws Exception {
		UserAccount account = open();
		// This test stores no "age_gate" value, so opening the account first starts AgeGate for a
		// result.
		ShadowActivity.IntentForResult gate = shadowOf(account).getNextStartedActivityForResult();
		assertEquals(AgeGate.class.getName(), gate.intent.getComponent().getClassName());
		// Handing back RESULT_CANCELED, as a gate left without passing would, makes the account
		// finish.
		shadowOf(account).receiveResult(gate.intent, Activity.RESULT_CANCELED, null);
		assertTrue(account.isFinishing());
	}
}
