/*
 * Opens the badges screen from its link and checks the earned and available groups with their
 * badges. It then follows an earned badge to its detail screen, opened with the badge's guid,
 * which shows the badge's description.
 */
package com.zalralor.app_1588.badges;

import static com.zalralor.app_1588.Screens.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.zalralor.constants.IntentExtras;
import com.zalralor.useractions.AppUnderTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BadgesTest {

	@Before
	public void setUp() throws Exception {
		AppUnderTest.start();
	}

	@Test
	public void earnedBadgeOpensItsDetail() throws Exception {
		Activity badges = open(link(host(), "moro://MRAchievementViewController"));
		assertEquals(Badges.class, badges.getClass());
		// Earned badges list under EARNED with the date they were earned; the others list under
		// AVAILABLE.
		awaitTexts(badges, "EARNED", "Early bird", "Earned Feb 1, 2024", "AVAILABLE", "Superfan");

		tap(badges, "Early bird");
		Intent intent = started(badges);
		assertEquals(BadgesDetail.class.getName(), intent.getComponent().getClassName());
		// The detail screen loads the badge by this guid, so opening the intent must show that
		// badge's title and text.
		assertEquals("1601", intent.getStringExtra(IntentExtras.get("guid")));
		awaitTexts(open(intent), "Early bird", "Checked in before the doors opened.");
	}
}
