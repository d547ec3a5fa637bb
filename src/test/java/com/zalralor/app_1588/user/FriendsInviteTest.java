/*
 * Follows the invite-friends flow for a signed-in user, from the account list to the friend search
 * and the invite request. The account screen's invite row raises a chooser whose second entry
 * starts the invite list for that service. The list fetches matches from the backend and shows
 * three rows. After select-all and add, it posts their ids and closes with a success toast.
 * AppUnderTest.awaitPost returns what the backend received, so the test checks both the screen and
 * the request path and fields.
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
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.App;
import com.zalralor.app_1588.Screens;
import com.zalralor.useractions.AppUnderTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendsInviteTest {

	@Before
	public void setUp() throws Exception {
		AppUnderTest.start();
		AppUnderTest.signIn();
	}

	@Test
	public void twitterFriendsAreFoundAndInvited() throws Exception {
		UserAccount account = Robolectric.buildActivity(UserAccount.class, new Intent(App.get(), UserAccount.class)).setup().get();
		final ListView rows = (ListView) account.findViewById(R.id.user_info_list);
		final String invite = account.getString(R.string.invite_friends);
		// The invite row only appears once the account data has loaded, so the test waits before
		// tapping it.
		Screens.await(() -> AppUnderTest.rowShowing(rows, invite) > 0);
		AppUnderTest.tapRow(rows, invite);
		// Index 1 picks the second choice of the dialog, and the extra check below confirms it is
		// Twitter.
		AppUnderTest.choose(1); // Facebook, Twitter
		Intent intent = shadowOf(account).getNextStartedActivity();
		assertEquals("twitter", intent.getStringExtra(IntentExtras.get("accountType")));

		final FriendsInviteList list = Robolectric.buildActivity(FriendsInviteList.class, intent).setup().get();
		final ListView friends = list.getListView();
		// Waiting for exactly three rows means the search reply has been applied before its
		// request is inspected.
		Screens.await(() -> friends.getAdapter().getCount() == 3);
		Map<String, String> find = AppUnderTest.awaitPost("friends_find", 1);
		// The path carries the app number 1588, this device's id and the service name.
		assertEquals("/friends_find/1588/" + ConfigManager.get().getDeviceId() + "/twitter", find.get("path"));
		assertEquals("ada1588", find.get("username"));
		assertTrue(AppUnderTest.rowShowing(friends, "Grace") >= 0);
		assertTrue(Screens.readable((TextView) list.findViewById(R.id.tab_desc_text)));

		Screens.tap(list.findViewById(R.id.select_all_button));
		Screens.tap(list.findViewById(R.id.add_button));
		Map<String, String> invited = AppUnderTest.awaitPost("friends_invite", 1);
		// The ids come in the list's row order, not sorted, so a change in the adapter's order
		// changes this expected string.
		assertEquals("13,11,12", invited.get("friend_list"));
		// Once the list is finishing, the invite reply has been handled, so the success toast is
		// the latest one.
		Screens.await(() -> list.isFinishing());
		assertEquals(list.getString(R.string.additions_invite_success), ShadowToast.getTextOfLatestToast());
	}
}
