/*
 * Tests of the ContentUnlock screen for video 502, unlocked by e-mail or by sharing. Each test
 * signs in first and opens the screen with the extras the videos list passes. The app's dialogs
 * are driven through AppUnderTest.press, and the backend's recorded posts are checked.
 * ContentManager reports item state 1 for the locked video and 2 once unlocked.
 * assertUnlockedAndOpened checks that the screen finishes with result 130 and starts VideosDetail
 * for guid 502. For sharing, the share sheet is started for result with request code 203. The
 * chosen SocialShare activity is built by hand, and its result is fed back to the unlock screen.
 */
package com.zalralor.app_1588;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.zalralor.app_1588.user.SocialShare;
import com.zalralor.app_1588.videos.VideosDetail;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.App;
import com.zalralor.helpers.ContentManager;
import com.zalralor.useractions.AppUnderTest;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentUnlockTest {

	@Before
	public void setUp() throws Exception {
		AppUnderTest.start();
		AppUnderTest.signIn();
	}

	/** The unlock screen for video 502, locked the way given, as the videos list opens it. */
	private static ContentUnlock open(String lockType) {
		Intent intent = new Intent(App.get(), ContentUnlock.class);
		intent.putExtra(IntentExtras.get("guid"), "502");
		intent.putExtra(IntentExtras.get("groupId"), "");
		intent.putExtra(IntentExtras.get("lockType"), lockType);
		intent.putExtra(IntentExtras.get("section"), "Videos");
		intent.putExtra(IntentExtras.get("title"), "Live at the Loopback");
		// setup runs the activity through create, start and resume, so its views exist when this
		// returns.
		return Robolectric.buildActivity(ContentUnlock.class, intent).setup().get();
	}

	private static void assertUnlockedAndOpened(final ContentUnlock unlock) throws Exception {
		// The screen finishes only after the backend has answered, so await polls instead of
		// checking once.
		Screens.await(() -> unlock.isFinishing());
		assertEquals(130, shadowOf(unlock).getResultCode());
		Intent video = shadowOf(unlock).getNextStartedActivity();
		assertEquals(VideosDetail.class.getName(), video.getComponent().getClassName());
		assertEquals("502", video.getStringExtra(IntentExtras.get("guid")));
		// A fresh ContentManager reads the state, so state 2 must have been stored and not merely
		// held by the screen.
		assertEquals(2, ContentManager.newInstance().getItemState("502", "", "Videos", "1")); // unlocked, and stays so
	}

	@Test
	public void emailUnlocksTheVideo() throws Exception {
		// State 1 shows the video starts out locked.
		assertEquals(1, ContentManager.newInstance().getItemState("502", "", "Videos", "1"));
		ContentUnlock unlock = open("e4m");
		unlock.findViewById(R.id.unlock_button).performClick();
		// With lock type "e4m", tapping unlock opens an alert dialog with an e-mail field.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.email_edit)).setText("ada@example.org");
		AppUnderTest.press(AlertDialog.BUTTON_NEUTRAL);
		// The submit_email post that the backend records must carry the address typed into the
		// dialog.
		assertEquals("ada@example.org", AppUnderTest.awaitPost("submit_email", 1).get("email"));
		assertUnlockedAndOpened(unlock);
	}

	/** Taps Share on the unlock screen: the share sheet, asked for its result. */
	private static ShadowActivity.IntentForResult shareSheet(ContentUnlock unlock) throws Exception {
		unlock.findViewById(R.id.share_app_button).performClick();
		// The sheet may be started after the click returns, so the test waits until a
		// started-for-result intent appears.
		Screens.await(() -> shadowOf(unlock).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult sheet = shadowOf(unlock).getNextStartedActivityForResult();
		// The result is delivered later against this same intent, so the request code must match
		// what the screen handles.
		assertEquals(203, sheet.requestCode);
		return sheet;
	}

	/**
	 * The user picks a service of the sheet (SocialShare) and posts its message or cancels (the dialog's button);
	 * its result reaches the unlock screen.
	 */
	private static void share(ContentUnlock unlock, ShadowActivity.IntentForResult sheet, Intent service, int button) throws Exception {
		// Robolectric only records started activities and does not launch them, so the chosen
		// service's SocialShare screen is built directly from its intent.
		final SocialShare social = Robolectric.buildActivity(SocialShare.class, service).setup().get();
		AppUnderTest.press(button);
		Screens.await(() -> social.isFinishing());
		// receiveResult matches sheet.intent to its request code and passes SocialShare's result
		// code and data to the unlock screen's onActivityResult.
		shadowOf(unlock).receiveResult(sheet.intent, shadowOf(social).getResultCode(), shadowOf(social).getResultIntent());
		// Idling lets the unlock screen act on that result before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void sharingUnlocksTheVideoOnlyWhenTheShareIsPosted() throws Exception {
		ContentUnlock unlock = open("share");
		ShadowActivity.IntentForResult sheet = shareSheet(unlock);
		// The chooser's EXTRA_INTENT is the Facebook share, and Twitter is the first of its
		// EXTRA_INITIAL_INTENTS.
		Intent facebook = sheet.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("facebook", facebook.getStringExtra(IntentExtras.get("accountType")));
		share(unlock, sheet, facebook, AlertDialog.BUTTON_POSITIVE); // not signed in to Facebook: refused
		assertEquals("", AppUnderTest.awaitPost("share", 2).get("fbuid"));
		assertEquals(1, ContentManager.newInstance().getItemState("502", "", "Videos", "1")); // still locked

		// Twitter picked, then Cancel: the share is not opened again
		sheet = shareSheet(unlock);
		Intent twitter = (Intent) sheet.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		assertEquals("twitter", twitter.getStringExtra(IntentExtras.get("accountType")));
		share(unlock, sheet, twitter, AlertDialog.BUTTON_NEGATIVE);
		// After Cancel, no new share sheet is started and the screen stays open.
		assertNull(shadowOf(unlock).peekNextStartedActivityForResult());
		assertFalse(unlock.isFinishing());

		sheet = shareSheet(unlock);
		share(unlock, sheet, twitter, AlertDialog.BUTTON_POSITIVE); // signed in to Twitter
		assertUnlockedAndOpened(unlock);
		// neither the refused nor the cancelled share counted as an e-mail share
		List<Map<String, String>> shares = BackendServer.running().posted("share");
		// postsSinceStart counts the share posts made since this test started. Only those last
		// posts are checked, and earlier posts on the running server are skipped.
		for (Map<String, String> post : shares.subList(shares.size() - AppUnderTest.postsSinceStart("share"), shares.size()))
			assertFalse(post.toString(), "email".equals(post.get("post_type")));
	}
}
