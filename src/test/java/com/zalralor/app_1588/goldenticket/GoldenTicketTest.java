/*
 * Tests the dialog GoldenTicketHelper raises for reward 1501. An invalid email is refused with a
 * toast and no claim post. A valid one posts the claim, closes the dialog and starts the reward's
 * screen. Closing the dialog only posts a tracking event. postsSinceStart returning 0 shows no
 * claim reached the backend.
 */
package com.zalralor.app_1588.goldenticket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.polls.Polls;
import com.zalralor.config.ConfigManager;
import com.zalralor.app_1588.Screens;
import com.zalralor.useractions.AppUnderTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoldenTicketTest {

	@Before
	public void setUp() throws Exception {
		AppUnderTest.start();
	}

	@Test
	public void rewardIsClaimedWithAValidEmailThenOpened() throws Exception {
		Activity home = Screens.host();
		// The helper fetches the reward asynchronously before showing it, so the test waits for
		// the latest dialog to be a GoldenTicketDialog.
		new GoldenTicketHelper(home).execute("1501");
		Screens.await(() -> ShadowDialog.getLatestDialog() instanceof GoldenTicketDialog);
		final GoldenTicketDialog ticket = (GoldenTicketDialog) ShadowDialog.getLatestDialog();
		assertEquals("You found a golden ticket!", ((TextView) ticket.findViewById(R.id.reward_title)).getText().toString());
		assertEquals("Two backstage passes for Lyon.", ((TextView) ticket.findViewById(R.id.reward_body)).getText().toString());

		EditText email = (EditText) ticket.findViewById(R.id.email);
		email.setText("not-an-address");
		ticket.findViewById(R.id.collect_reward_button).performClick();
		// The address is checked in the app before any request, and the refusal is the app's own
		// invalid-email string in a toast.
		Screens.await(() -> home.getString(R.string.error_invalid_email).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, AppUnderTest.postsSinceStart("goldenticket_post"));

		email.setText("ada@example.org");
		ticket.findViewById(R.id.collect_reward_button).performClick();
		Map<String, String> claim = AppUnderTest.awaitPost("goldenticket_post", 1);
		// The claim path holds the app id, the device id and the reward id; the address goes in
		// the posted email field.
		assertEquals("/goldenticket_post/1588/" + ConfigManager.get().getDeviceId() + "/1501", claim.get("path"));
		assertEquals("ada@example.org", claim.get("email"));
		Screens.await(() -> !ticket.isShowing());
		Intent reward = shadowOf(home).getNextStartedActivity();
		// After a successful claim the dialog closes and the reward's screen, here the polls
		// screen, is started from the host activity.
		assertEquals(Polls.class.getName(), reward.getComponent().getClassName());
	}

	@Test
	public void closingIsTracked() throws Exception {
		Activity home = Screens.host();
		new GoldenTicketHelper(home).execute("1501");
		Screens.await(() -> ShadowDialog.getLatestDialog() instanceof GoldenTicketDialog);
		final GoldenTicketDialog ticket = (GoldenTicketDialog) ShadowDialog.getLatestDialog();
		ticket.findViewById(R.id.close_button).performClick();
		// The tracking path holds the device id, the event name and the reward id.
		assertEquals("/track/1588/" + ConfigManager.get().getDeviceId() + "/GoldenTicket-Dismissed/1501",
				AppUnderTest.awaitPost("track", 1).get("path"));
		Screens.await(() -> !ticket.isShowing());
		assertEquals(0, AppUnderTest.postsSinceStart("goldenticket_post"));
	}
}
