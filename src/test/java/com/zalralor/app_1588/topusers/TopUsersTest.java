package com.zalralor.app_1588.topusers;

import static com.zalralor.app_1588.Screens.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.user.UserProfile;
import com.zalralor.constants.IntentExtras;
import com.zalralor.useractions.AppUnderTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopUsersTest {

	@Before
	public void setUp() throws Exception {
		AppUnderTest.start();
	}

	@Test
	public void leaderboardRowOpensTheUsersProfile() throws Exception {
		Activity top = open(link(host(), "moro://TopUsersViewController"));
		awaitTexts(top, "ALL TIME", "MONTHLY", "WEEKLY", "DAILY", "Ada", "1200 Points", "Linus", "950 Points");

		tap(top, "Linus");
		Intent intent = started(top);
		assertEquals(UserProfile.class.getName(), intent.getComponent().getClassName());
		assertEquals("d2", intent.getStringExtra(IntentExtras.get("userId")));
	}

	@Test
	public void infoMenuOpensTheHelp() throws Exception {
		Activity top = open(link(host(), "moro://TopUsersViewController"));
		AppUnderTest.tap(top, AppUnderTest.optionsMenu(top), top.getString(R.string.info));
		Intent intent = started(top);
		assertEquals(TopUsersHelp.class.getName(), intent.getComponent().getClassName());
		awaitTexts(open(intent), "USING THIS APP", "Earn points each time you comment, check in or share.",
				"Earn badges for checking in, commenting and sharing.");
	}
}
