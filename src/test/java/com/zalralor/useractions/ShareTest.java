/*
 * Follows a show's share from the tour detail screen to the server. It checks the share request
 * the Share menu item posts and the chooser it opens with a mail app plus Facebook, Twitter and
 * calendar entries. It then checks the edited Twitter message posted through SocialShare, with
 * setup starting the app with a signed-in user and a mail app for the chooser to offer.
 */
package com.zalralor.useractions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.os.Parcelable;
import android.app.AlertDialog;
import android.provider.CalendarContract;
import android.widget.EditText;

import com.zalralor.app_1588.Screens;
import com.zalralor.app_1588.R;
import com.zalralor.app_1588.tour.TourDetail;
import com.zalralor.app_1588.user.SocialShare;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.App;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

	@Before
	public void setUp() throws Exception {
		AppUnderTest.start();
		AppUnderTest.signIn();
		AppUnderTest.installMailApp();
	}

	@Test
	public void showIsSharedThroughTheSheet() throws Exception {
		Intent intent = new Intent(App.get(), TourDetail.class);
		intent.putExtra(IntentExtras.get("guid"), "601");
		intent.putExtra(IntentExtras.get("initiator"), "Tour");
		final TourDetail show = Robolectric.buildActivity(TourDetail.class, intent).setup().get();
		// The show has loaded once its place, Lyon, FR, is on screen.
		Screens.await(() -> AppUnderTest.findText(show.getWindow().getDecorView(), "Lyon, FR") != null);
		AppUnderTest.tap(show, AppUnderTest.optionsMenu(show), show.getString(R.string.share));
		// Counting starts at AppUnderTest.start, so 1 is this test's first share request, and its
		// fields are returned.
		Map<String, String> asked = AppUnderTest.awaitPost("share", 1);
		// This first request's path ends in /1, unlike the Twitter post's below.
		assertEquals("/share/1588/" + ConfigManager.get().getDeviceId() + "/1", asked.get("path"));
		assertEquals("show", asked.get("share_type"));
		assertEquals("601", asked.get("item_guid"));
		String title = asked.get("item_title");
		// Only the start is fixed; the title may carry more after the date.
		assertTrue(title, title.startsWith("Lyon, FR - Le Loopback - Oct 12, 2030"));

		// the sheet: the mail app with the server's text, the social services, the show for the calendar
		Screens.await(() -> shadowOf(show).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(show).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The message joins the title from the first request with the share link at the backend's
		// /s/601.
		String text = "Check out " + title + " " + BackendServer.BASE + "/s/601";
		assertEquals("com.example.mail", mail.getPackage());
		assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Shared from App 1588", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		Parcelable[] more = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		// The order is fixed: Facebook, then Twitter through SocialShare, then the calendar
		// insert.
		assertEquals(3, more.length);
		assertEquals("facebook", ((Intent) more[0]).getStringExtra(IntentExtras.get("accountType")));
		Intent twitter = (Intent) more[1];
		assertEquals(SocialShare.class.getName(), twitter.getComponent().getClassName());
		assertEquals("twitter", twitter.getStringExtra(IntentExtras.get("accountType")));
		Intent calendar = (Intent) more[2];
		assertEquals(Intent.ACTION_INSERT, calendar.getAction());
		// The calendar title has no comma, unlike the place shown on screen.
		assertEquals("Lyon FR", calendar.getStringExtra(CalendarContract.Events.TITLE));

		// the user picks Twitter: the message, edited, is posted to the share service
		final SocialShare social = Robolectric.buildActivity(SocialShare.class, twitter).setup().get();
		AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText message = (EditText) shadowOf(edit).getView();
		// The edit dialog starts with the same text the mail app got.
		assertEquals(text, message.getText().toString());
		message.setText("See you in Lyon! " + BackendServer.BASE + "/s/601");
		AppUnderTest.press(AlertDialog.BUTTON_POSITIVE);
		// The second share request since start is the Twitter post.
		Map<String, String> posted = AppUnderTest.awaitPost("share", 2);
		assertEquals("/share/1588/" + ConfigManager.get().getDeviceId(), posted.get("path"));
		assertEquals("twitter", posted.get("post_type"));
		assertEquals("See you in Lyon! " + BackendServer.BASE + "/s/601", posted.get("message"));
		Screens.await(() -> social.isFinishing());
		// SocialShare finishes with result code 125 after posting.
		assertEquals(125, shadowOf(social).getResultCode());
	}
}
