package com.zalralor.app_1588.sports;

import static com.zalralor.app_1588.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.useractions.AppUnderTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SportsTest {

	private static String deviceId() {
		return ConfigManager.get().getDeviceId();
	}

	@Before
	public void setUp() throws Exception {
		AppUnderTest.start();
	}

	@Test
	public void rosterPlayerOpensTheirPage() throws Exception {
		Activity roster = open(link(host(), "moro://MRSRosterViewController"));
		awaitTexts(roster, "Sam Socket", "8");
		// The number and title views must be on screen and readable, not merely present.
		assertTrue(onScreen(roster.findViewById(R.id.number)) && readable((TextView) roster.findViewById(R.id.number))
				&& onScreen(roster.findViewById(R.id.title)) && readable((TextView) roster.findViewById(R.id.title)));

		// Item 1 is the second player, whose id 1702 the athlete page receives.
		tapItem(roster, CoverFlow.class, 1);
		Intent intent = started(roster);
		assertEquals(SportsAthleteDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals("1702", intent.getStringExtra(IntentExtras.get("id")));
		Activity player = open(intent);
		// The athlete path joins app 1588, the device id, player 1702 and a trailing 1.
		assertEquals(BackendServer.BASE + "/athlete_detail/1588/" + deviceId() + "/1702/1", page(player));
		assertTrue(served(player).contains("Pat Packet, #14")); // the tapped player, from the roster's data
	}

	@Test
	public void scheduleGameLinkOpensTheGame() throws Exception {
		Activity schedule = open(link(host(), "moro://MRSGameScheduleViewController"));
		WebView web = first(schedule.getWindow().getDecorView(), WebView.class);
		assertEquals(BackendServer.BASE + "/sports_schedule/1588/" + deviceId() + "/1", page(schedule));
		// The served HTML links game-1802, while the tap below uses game-1801: the id comes from
		// the loaded URL's game-N ending.
		assertTrue(served(schedule).contains("<a href=\"game-1802\">Oct 27: Port 80 United v App 1588</a>"));

		// the user taps the page's link to a game
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BackendServer.BASE + "/game-1801");
		Intent intent = started(schedule);
		assertEquals(SportsGameDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals("1801", intent.getStringExtra(IntentExtras.get("id")));
	}

	@Test
	public void standingsShowTheirPageWhoseLinksLeadNowhere() throws Exception {
		Activity standings = open(link(host(), "moro://MRSStandingsViewController"));
		assertEquals(SportsStandings.class, standings.getClass());
		assertEquals(BackendServer.BASE + "/sports_standings/1588/" + deviceId() + "/1", page(standings));
		assertTrue(served(standings).contains("<td>Port 80 United</td><td>5-3</td>"));
		WebView web = first(standings.getWindow().getDecorView(), WebView.class);
		// shouldOverrideUrlLoading returns true, so the WebView skips the link, and no activity is
		// started either.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BackendServer.BASE + "/game-1801"));
		assertNull(shadowOf(standings).getNextStartedActivity());
	}
}
