/*
 * Exercises another fan's profile for a signed-in user: following and unfollowing, direct
 * messages, and blocking. openAda opens the profile for user id "d11" and waits until its info
 * shows the fan's name. button returns a button's label, or "" when the button is hidden. Each
 * flow moves on to the screen where its result appears, such as the following list or the message
 * inbox and thread. It checks the backend requests by path and fields alongside what the screens
 * show.
 */
package com.zalralor.app_1588.user;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.App;
import com.zalralor.app_1588.Screens;
import com.zalralor.useractions.AppUnderTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserProfileTest {

	/**
	 * The device id read after sign-in, used to build every expected request path.
	 */
	private String device;

	@Before
	public void setUp() throws Exception {
		AppUnderTest.start();
		AppUnderTest.signIn();
		device = ConfigManager.get().getDeviceId();
	}

	/** Ada's profile (she commented on the fan wall), opened as her avatar opens it. */
	private static UserProfile openAda() throws Exception {
		Intent intent = new Intent(App.get(), UserProfile.class).putExtra(IntentExtras.get("userId"), "d11");
		final UserProfile profile = Robolectric.buildActivity(UserProfile.class, intent).setup().get();
		// The profile loads asynchronously; the name appearing in its wrapper marks the data as
		// applied.
		Screens.await(() -> AppUnderTest.findText(profile.findViewById(R.id.userinfo_wrapper), "Ada") != null);
		return profile;
	}

	private static String button(UserProfile profile, int id) {
		View b = profile.findViewById(id);
		// A hidden or gone button reads as "", so one string comparison checks both the visibility
		// and the label.
		return b.getVisibility() == View.VISIBLE ? ((android.widget.TextView) b).getText().toString() : "";
	}

	@Test
	public void followedFanIsListedAndUnfollowedFromTheList() throws Exception {
		final UserProfile ada = openAda();
		assertEquals(ada.getString(R.string.follow), button(ada, R.id.follow_button));
		ada.findViewById(R.id.follow_button).performClick();
		// Following posts friends_add with the followed id at the end of the path. The button
		// turns to Unfollow only once the reply arrives.
		assertEquals("/friends_add/1588/" + device + "/d11", AppUnderTest.awaitPost("friends_add", 1).get("path"));
		Screens.await(() -> ada.getString(R.string.unfollow).equals(button(ada, R.id.follow_button)));

		// the account counts her among those followed; the list of them lets her go
		UserAccount account = Robolectric.buildActivity(UserAccount.class, new Intent(App.get(), UserAccount.class)).setup().get();
		final ListView rows = (ListView) account.findViewById(R.id.user_info_list);
		// The following row appears once the account data loads. Tapping it starts FriendsList for
		// a result, and the list is built from that intent.
		Screens.await(() -> AppUnderTest.rowShowing(rows, account.getString(R.string.friends_following)) > 0);
		AppUnderTest.tapRow(rows, account.getString(R.string.friends_following));
		ShadowActivity.IntentForResult open = shadowOf(account).getNextStartedActivityForResult();
		final FriendsList following = Robolectric.buildActivity(FriendsList.class, open.intent).setup().get();
		final ListView friends = following.getListView();
		Screens.await(() -> AppUnderTest.rowShowing(friends, "Ada") >= 0);
		// Edit mode is switched on first; select-all and delete are tapped only after it.
		Screens.tap(following.findViewById(R.id.edit_friends_button));
		Screens.tap(following.findViewById(R.id.select_all_button));
		Screens.tap(following.findViewById(R.id.delete_button));
		// Confirms the delete dialog, which sends friends_delete with the selected ids in
		// "delete_ids", here only "d11".
		AppUnderTest.press(AlertDialog.BUTTON_POSITIVE);
		Map<String, String> deleted = AppUnderTest.awaitPost("friends_delete", 1);
		assertEquals("/friends_delete/1588/" + device, deleted.get("path"));
		assertEquals("d11", deleted.get("delete_ids"));
		Screens.await(() -> friends.getAdapter().getCount() == 0);
		// After the delete the list is empty, and the test pins result code 132 on it.
		assertEquals(132, shadowOf(following).getResultCode());
	}

	@Test
	public void messageIsSentReadRepliedToAndDeleted() throws Exception {
		UserProfile ada = openAda();
		ada.findViewById(R.id.message_button).performClick();
		AlertDialog write = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) write.findViewById(R.id.post_comment_text)).setText("Coming to Lyon?");
		AppUnderTest.press(AlertDialog.BUTTON_POSITIVE);
		Map<String, String> sent = AppUnderTest.awaitPost("messages_post", 1);
		// A new message ends its path with 0, while the reply below ends with the thread's parent
		// id.
		assertEquals("/messages_post/1588/" + device + "/d11/0", sent.get("path"));
		assertEquals("Coming to Lyon?", sent.get("body"));
		Screens.await(() -> ada.getString(R.string.message_sent_successfully).equals(ShadowToast.getTextOfLatestToast()));

		Messages inbox = Robolectric.buildActivity(Messages.class, new Intent(App.get(), Messages.class)).setup().get();
		AppUnderTest.optionsMenu(inbox);
		final ListView threads = inbox.getListView();
		Screens.await(() -> AppUnderTest.rowShowing(threads, "Coming to Lyon?") >= 0);
		AppUnderTest.tapRow(threads, "Coming to Lyon?");
		Intent thread = shadowOf(inbox).getNextStartedActivity();
		// The parent id from the thread intent ties the reply and delete requests to this thread.
		String parent = thread.getStringExtra(IntentExtras.get("parentId"));
		MessagesReplies replies = Robolectric.buildActivity(MessagesReplies.class, thread).setup().get();
		final ListView messages = replies.getListView();
		Screens.await(() -> AppUnderTest.rowShowing(messages, "Coming to Lyon?") >= 0);
		// Reply is reached through the thread's options menu, by the item labelled with the
		// comment string.
		AppUnderTest.tap(replies, AppUnderTest.optionsMenu(replies), replies.getString(R.string.comment));
		AlertDialog reply = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) reply.findViewById(R.id.post_comment_text)).setText("Front row!");
		AppUnderTest.press(AlertDialog.BUTTON_POSITIVE);
		// This is the second messages_post request; its path must end in the parent id.
		assertTrue(AppUnderTest.awaitPost("messages_post", 2).get("path").endsWith("/" + parent));
		Screens.await(() -> AppUnderTest.rowShowing(messages, "Front row!") >= 0);

		// the thread is deleted from the inbox
		AppUnderTest.contextMenu(threads, AppUnderTest.rowShowing(threads, "Coming to Lyon?"), inbox.getString(R.string.delete));
		// The delete targets the inbox row by the position it had before the delete, and the
		// request path ends in the thread's parent id.
		assertEquals("/messages_delete/1588/" + device + "/" + parent, AppUnderTest.awaitPost("messages_delete", 1).get("path"));
		// rowShowing returns a negative number once no row shows the text.
		Screens.await(() -> AppUnderTest.rowShowing(threads, "Coming to Lyon?") < 0);
	}

	@Test
	public void blockedFanCanNeitherBeFollowedNorMessagedUntilUnblocked() throws Exception {
		final UserProfile ada = openAda();
		final ListView info = (ListView) ada.findViewById(R.id.user_info_list);
		// The block entry is a text in the profile's info list that appears only after loading.
		Screens.await(() -> AppUnderTest.findText(info, ada.getString(R.string.block)) != null);
		View block = AppUnderTest.findText(info, ada.getString(R.string.block));
		block.performClick();
		assertEquals("/friends_block/1588/" + device + "/d11", AppUnderTest.awaitPost("friends_block", 1).get("path"));
		Screens.await(() -> AppUnderTest.findText(info, ada.getString(R.string.unblock)) != null);
		// While the fan is blocked, both the follow and the message buttons are hidden.
		assertEquals("", button(ada, R.id.follow_button));
		assertEquals("", button(ada, R.id.message_button));
		assertEquals(ada.getString(R.string.friend_blocked_successfully), ShadowToast.getTextOfLatestToast());

		AppUnderTest.findText(info, ada.getString(R.string.unblock)).performClick();
		assertEquals("/friends_unblock/1588/" + device + "/d11", AppUnderTest.awaitPost("friends_unblock", 1).get("path"));
		// Unblocking posts friends_unblock and brings back the follow button with its Follow
		// label.
		Screens.await(() -> ada.getString(R.string.follow).equals(button(ada, R.id.follow_button)));
	}
}
