/*
 * Tests the recent activity screen, opened from the host through OnRecentActivityClickListener. In
 * the first test a row opens its news item; in the second the Info menu opens help whose My
 * profile button opens UserAccount. The first test removes the width and height of a served
 * thumbnail to check that rows still show without them, and puts them back afterwards.
 */
package com.zalralor.app_1588.recentactivity;

import static com.zalralor.app_1588.Screens.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.news.NewsDetail;
import com.zalralor.app_1588.user.UserAccount;
import com.zalralor.constants.IntentExtras;
import com.zalralor.useractions.AppUnderTest;
import com.zalralor.useractions.OnRecentActivityClickListener;
import standin.backend.BackendServer;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecentActivityTest {

	@Before
	public void setUp() throws Exception {
		AppUnderTest.start();
	}

	@Test
	public void activityRowOpensWhatItIsAbout() throws Exception {
		BackendServer server = BackendServer.running(); // a picture served without its size
		// Takes the first official row of the recent_activity feed; the thumbnail of its
		// associated content loses K_WIDTH and K_HEIGHT.
		NSDictionary row = (NSDictionary) ((NSArray) server.feed("recent_activity").get("official")).objectAtIndex(0);
		NSDictionary picture = (NSDictionary) ((NSDictionary) row.get(server.key("K_ASSOCIATED_CONTENT"))).get(server.key("K_THUMBNAIL_IMG"));
		NSObject width = picture.remove(server.key("K_WIDTH")), height = picture.remove(server.key("K_HEIGHT"));
		Activity host = host();
		new OnRecentActivityClickListener(host).execute();
		Activity recent = open(started(host));
		// The removed keys are put back in finally, so later tests get the whole feed even if this
		// wait fails.
		try {
			awaitTexts(recent, "App 1588 posted news", "New album announced");
		} finally {
			picture.put(server.key("K_WIDTH"), width);
			picture.put(server.key("K_HEIGHT"), height);
		}

		// Tapping the row's headline starts NewsDetail for guid 101.
		tap(recent, "New album announced");
		Intent intent = started(recent);
		assertEquals(NewsDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals("101", intent.getStringExtra(IntentExtras.get("guid")));
	}

	@Test
	public void infoMenuOpensTheHelpWhoseButtonOpensTheAccount() throws Exception {
		Activity host = host();
		new OnRecentActivityClickListener(host).execute();
		Activity recent = open(started(host));
		AppUnderTest.tap(recent, AppUnderTest.optionsMenu(recent), recent.getString(R.string.info));
		Intent intent = started(recent);
		assertEquals(RecentActivityHelp.class.getName(), intent.getComponent().getClassName());
		Activity help = open(intent);
		// All four help lines must be shown, not just the heading.
		awaitTexts(help, "USING THIS APP", "Sign in to see what other fans are doing.",
				"Invite your friends to see what they are up to.", "Check in at shows and venues to earn points.");

		tap(help, "My profile");
		assertEquals(UserAccount.class.getName(), started(help).getComponent().getClassName());
	}
}
