package com.zalralor.app_1588;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.Intent;

import com.zalralor.app_1588.polls.Polls;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.App;
import com.zalralor.useractions.AppUnderTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationServicePopupTest {

	@Before
	public void setUp() throws Exception {
		AppUnderTest.start();
	}

	@Test
	public void pushMessageIsShownTrackedAndItsActionOpened() throws Exception {
		Intent push = new Intent(App.get(), NotificationServicePopup.class);
		push.putExtra(IntentExtras.get("id"), 7);
		push.putExtra(IntentExtras.get("message"), "Vote for the next single!");
		push.putExtra(IntentExtras.get("queueId"), "42");
		push.putExtra(IntentExtras.get("action"), "moro://MRPollListViewController");
		final NotificationServicePopup popup = Robolectric.buildActivity(NotificationServicePopup.class, push).setup().get();
		AppUnderTest.await("the message", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Vote for the next single!", shadowOf(dialog).getMessage().toString());
		assertEquals("App 1588", shadowOf(dialog).getTitle().toString()); // no title sent: the app's name

		AppUnderTest.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("/track/1588/" + ConfigManager.get().getDeviceId() + "/Push/queue-42", AppUnderTest.awaitPost("track", 1).get("path"));
		assertEquals(Polls.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
		assertTrue(popup.isFinishing());
	}
}
