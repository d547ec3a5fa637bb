/*
 * Follows a pushed message from delivery to the user's tap. A GCM RECEIVE broadcast reaches the
 * app's receiver, which starts GCMIntentService. The test runs that service by hand and checks the
 * notification it posts. It then opens NotificationServicePopup from the notification's intent and
 * presses the positive button. The popup must clear the notification, post a tracking path built
 * from the device id and queue id, start the screen named by the message's action (Polls for the
 * poll list link), and finish.
 */
package com.zalralor.app_1588;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import com.zalralor.app_1588.gcm.GCMIntentService;
import com.zalralor.app_1588.polls.Polls;
import com.zalralor.config.ConfigManager;
import com.zalralor.useractions.AppUnderTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationServicePopupTest {

	@Before
	public void setUp() throws Exception {
		AppUnderTest.start();
	}

	@Test
	public void pushedMessageIsNotifiedThenShownTrackedAndItsActionOpened() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Google's services deliver a pushed message to the app's GCM receiver, which hands it to the intent service
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("message", "Vote for the next single!").putExtra("queue_id", "42")
				.putExtra("action", "moro://MRPollListViewController"));
		// Idling the main looper runs the broadcast receiver, which starts the service.
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> started = shadowOf(app).getAllStartedServices();
		// The last started service is the one this broadcast caused.
		Intent message = started.get(started.size() - 1);
		assertEquals(GCMIntentService.class.getName(), message.getComponent().getClassName());
		// Robolectric does not run started services, so the intent service is built and its
		// handleIntent is called directly.
		Robolectric.buildIntentService(GCMIntentService.class, message).create().handleIntent();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first posted notification must show the pushed message as its text.
		Notification note = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Vote for the next single!", shadowOf(note).getContentText().toString());

		// the user taps the notification
		Intent push = shadowOf(note.contentIntent).getSavedIntent();
		// The pending intent's saved intent is what a tap on the notification would launch, so the
		// popup is built from it.
		final NotificationServicePopup popup = Robolectric.buildActivity(NotificationServicePopup.class, push).setup().get();
		// The dialog may appear after setup returns, so the test waits until the latest dialog is
		// an AlertDialog.
		Screens.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Vote for the next single!", shadowOf(dialog).getMessage().toString());
		assertEquals("App 1588", shadowOf(dialog).getTitle().toString()); // no title sent: the app's name
		assertEquals(0, shadowOf(notifications).size()); // the popup clears the notification

		AppUnderTest.press(AlertDialog.BUTTON_POSITIVE);
		// The tracking path joins the device id and the queue_id extra, so a queue_id of 42
		// becomes "Push/queue-42".
		assertEquals("/track/1588/" + ConfigManager.get().getDeviceId() + "/Push/queue-42", AppUnderTest.awaitPost("track", 1).get("path"));
		assertEquals(Polls.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
		// After opening the action's screen, the popup finishes itself.
		assertTrue(popup.isFinishing());
	}
}
