/*
 * Runs the video screens against the running BackendServer and, in two tests, local Brightcove and
 * bridalio servers used as proxies. setUp starts the app, keeps its ShadowPackageManager and
 * registers a player activity for http view intents. Tests open screens with the Screens helpers
 * (tab, link, open, started, awaitStarted) and check the intents each screen starts. The paths
 * covered are list to VideosDetail, detail to GenericVideo, BrightCove or YouTube, playlist rows,
 * the livestream channel and the Ustream archive. Other tests cover a row's context menu, the
 * unlock result and a pre-roll ad. Tests that switch a proxy, an app id or a feed value set them
 * back in finally.
 */
package com.zalralor.app_1588.videos;

import static com.zalralor.app_1588.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.ListView;
import android.widget.VideoView;

import com.bridalio.VideoScreen;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.zalralor.app_1588.ContentUnlock;
import com.zalralor.app_1588.R;
import com.zalralor.app_1588.startup.StartApp;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.App;
import com.zalralor.models.DataRow;
import com.zalralor.useractions.AppUnderTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import standin.backend.BackendServer;
import standin.bridalio.BridalioServer;
import standin.brightcove.BrightcoveServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideosTest {

	/**
	 * Set in setUp: server holds the posts the app made, packages lets tests add activities and
	 * installed packages.
	 */
	private BackendServer server;
	private ShadowPackageManager packages;

	@Before
	public void setUp() throws Exception {
		server = AppUnderTest.start();
		// The shadow of the application's package manager, kept for the Ustream and YouTube tests.
		packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// the device has a player for http links
		ComponentName player = new ComponentName("org.example.player", "org.example.player.Play");
		packages.addActivityIfNotPresent(player);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		packages.addIntentFilterForActivity(player, filter);
	}

	@Test
	public void videoTappedInTheListPlaysFromItsDetail() throws Exception {
		// tab opens the screen configured for the VideosViewController tab.
		Activity videos = open(tab("VideosViewController"));
		awaitTexts(videos, "RECENT", "POPULAR", "FEATURED", "Port of Call (video)", "Live at the Loopback");

		ListView recent = first(videos.getWindow().getDecorView(), ListView.class);
		// rowShowing gives -1 when no visible row shows the text.
		assertEquals(-1, AppUnderTest.rowShowing(recent, "Backstage in Lyon")); // paywalled ("Live in Lyon", unpaid)
		recent.setSelection(AppUnderTest.rowShowing(recent, "Live at the Loopback")); // scrolled to, as a user would
		// Lets the list lay out the selected row before it is tapped.
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		tap(videos, "Live at the Loopback");
		// The next activity the list started; its guid extra names the video, 502 here.
		Intent intent = started(videos);
		assertEquals(VideosDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals("502", intent.getStringExtra(IntentExtras.get("guid")));
		Activity detail = open(intent);
		awaitTexts(detail, "Live at the Loopback", "DESCRIPTION", "COMMENTS");
		// Counted before the tap so the wait below looks for exactly one new play post.
		int plays = server.posted("videos_play").size();

		// Tapping the picture plays the video.
		detail.findViewById(R.id.media_image).performClick();
		Intent play = awaitStarted(detail);
		assertEquals(GenericVideo.class.getName(), play.getComponent().getClassName());
		// GenericVideo gets the media file of guid 502 on the backend.
		assertEquals(BackendServer.BASE + "/media/502.mp4", play.getStringExtra(IntentExtras.get("url")));
		await(() -> server.posted("videos_play").size() == plays + 1);
		// The new play post is at index plays, and its path names the video's guid.
		assertTrue(server.posted("videos_play").get(plays).get("path").contains("/502"));
	}

	@Test
	public void brightcoveVideoPlaysTheUrlOfBrightcovesApi() throws Exception {
		// Starts the Brightcove server on its port and sends the app's requests through it;
		// finally turns the proxy off.
		BrightcoveServer.INSTANCE.start(BrightcoveServer.PORT);
		BrightcoveServer.useAsProxy(true);
		try {
			Activity videos = open(tab("VideosViewController"));
			awaitTexts(videos, "Encore in the Rain");
			tap(videos, "Encore in the Rain");
			Activity detail = open(started(videos));
			awaitTexts(detail, "Encore in the Rain", "DESCRIPTION");
			detail.findViewById(R.id.media_image).performClick();
			Intent play = awaitStarted(detail);
			assertEquals(BrightCove.class.getName(), play.getComponent().getClassName());

			VideoView player = first(open(play).getWindow().getDecorView(), VideoView.class);
			// The video URL arrives asynchronously, so the test waits until the player has one.
			await(() -> shadowOf(player).getVideoURIString() != null);
			// The player gets the URL the Brightcove API returns for this video's id.
			assertEquals("http://brightcove.media.example/1588/1588000105.mp4", shadowOf(player).getVideoURIString());

			// a video that Brightcove doesn't have: the screen says so and closes
			play.putExtra(IntentExtras.get("bcVideoId"), "1588999999");
			Activity unknown = open(play);
			// The screen closes itself and shows the cannot-play toast.
			await(() -> unknown.isFinishing());
			assertEquals(unknown.getString(R.string.error_cannot_play_video), ShadowToast.getTextOfLatestToast());
		} finally {
			BrightcoveServer.useAsProxy(false);
		}
	}

	@Test
	@Config(shadows = StartApp.AppIdResources.class)
	public void afterItsPreRollTheVideoPlaysFromItsPicture() throws Exception {
		// Through the AppIdResources shadow the start uses app id 4412; finally sets it back to
		// null and closes the screens.
		StartApp.AppIdResources.appId = "4412"; // the app whose videos play misavo's pre-roll
		try {
			// Starts the app to Home, which shows its own tabs, one of them Videos.
			Activity home = StartApp.startToHome().get(); // with its own configuration: a Videos tab
			tap(home, "Videos");
			Activity videos = open(started(home));
			awaitTexts(videos, "Live at the Loopback");
			tap(videos, "Live at the Loopback");
			Activity detail = open(started(videos));
			awaitTexts(detail, "Live at the Loopback");
			await(() -> first(detail.getWindow().getDecorView(), VideoView.class) != null); // the ad, loaded, starts
			ShadowVideoView ad = shadowOf(first(detail.getWindow().getDecorView(), VideoView.class));
			// The ad is played out by hand, onPrepared then onCompletion, after which the detail
			// starts GenericVideo.
			ad.getOnPreparedListener().onPrepared(null);
			ad.getOnCompletionListener().onCompletion(null);
			assertEquals(GenericVideo.class.getName(), awaitStarted(detail).getComponent().getClassName());
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // the ad's view goes

			detail.findViewById(R.id.media_image).performClick();
			// After the ad, tapping the picture plays the video itself.
			Intent play = awaitStarted(detail);
			assertEquals(BackendServer.BASE + "/media/502.mp4", play.getStringExtra(IntentExtras.get("url")));

			// on the detail opened again, the ad's stream never starts: its stopped player leaves the screen
			tap(videos, "Live at the Loopback");
			Activity again = open(started(videos));
			await(() -> first(again.getWindow().getDecorView(), VideoView.class) != null);
			// Thirty seconds of looper time pass; the ad's stopped player must then be gone,
			// leaving no VideoView.
			ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
			assertNull(first(again.getWindow().getDecorView(), VideoView.class));
		} finally {
			StartApp.AppIdResources.appId = null;
			StartApp.closeScreens();
		}
	}

	@Test
	public void rowMenuActsOnTheShownTabsRowOnly() throws Exception {
		Activity videos = open(tab("VideosViewController"));
		awaitTexts(videos, "RECENT", "POPULAR", "Encore in the Rain");
		// Counted before, so only the favorite posts this test makes are counted.
		int before = server.posted("favorites").size();
		ListView recent = first(videos.getWindow().getDecorView(), ListView.class);
		// Picks Favorite from the long-press menu of the row showing Encore in the Rain.
		AppUnderTest.contextMenu(recent, AppUnderTest.rowShowing(recent, "Encore in the Rain"), "Favorite");
		await(() -> server.posted("favorites").size() > before);
		// Waits a little longer, so a second post made for another tab's row would have arrived
		// before the count.
		Thread.sleep(300);
		assertEquals(1, server.posted("favorites").size() - before); // not the POPULAR tab's row too
		// 505 is the guid of the video in that row.
		assertEquals("505", server.posted("favorites").get(before).get("guid"));
	}

	@Test
	public void comingBackFromAnUnlockedVideoRefreshesEveryTab() throws Exception {
		Activity videos = open(tab("VideosViewController"));
		awaitTexts(videos, "RECENT", "POPULAR", "FEATURED", "Encore in the Rain");
		Intent unlock = new Intent(videos, ContentUnlock.class);
		// Started for a result with request code 214, as a locked row would start it.
		videos.startActivityForResult(unlock, 214); // as a locked row opens it
		// Result code 130 comes back with the same intent as data; the tabs must then reload.
		shadowOf(videos).receiveResult(unlock, 130, unlock); // unlocked
		// All three tabs show their rows again after the reload.
		awaitTexts(videos, "RECENT", "POPULAR", "FEATURED", "Encore in the Rain");
	}

	@Test
	public void helperPicksThePlayerByTheVideosKind() throws Exception {
		Activity host = host();
		VideosHelper helper = new VideosHelper(host);

		// No url but a token and a video id: the helper starts BrightCove with both as extras.
		helper.playVideo(video("", "token1", "bc42"));
		Intent brightcove = awaitStarted(host);
		assertEquals(BrightCove.class.getName(), brightcove.getComponent().getClassName());
		assertEquals("bc42", brightcove.getStringExtra(IntentExtras.get("bcVideoId")));
		assertEquals("token1", brightcove.getStringExtra(IntentExtras.get("bcToken")));

		helper.playVideo(video(BackendServer.BASE + "/media/live.m3u8", "", ""));
		Intent stream = awaitStarted(host);
		assertEquals(Intent.ACTION_VIEW, stream.getAction());
		assertEquals("video/*", stream.getType());

		// a service url is resolved through its redirect first
		helper.playVideo(video(BackendServer.BASE + "/services/videos/501", "", ""));
		// The service url redirects to the media file, and GenericVideo gets that file's url.
		assertEquals(BackendServer.BASE + "/media/501.mp4", awaitStarted(host).getStringExtra(IntentExtras.get("url")));

		// the YouTube app (newer than version 4216) plays YouTube embeds
		PackageInfo youtube = new PackageInfo();
		// Installs the YouTube package with versionCode 5000, above 4216.
		youtube.packageName = "com.google.android.youtube";
		youtube.versionCode = 5000;
		packages.installPackage(youtube);
		// A ytembed url whose last segment is the video id.
		new VideosHelper(host).playVideo(video(BackendServer.BASE + "/services/videos/ytembed/dQw4w9", "", ""));
		Intent tube = awaitStarted(host);
		assertEquals(YouTube.class.getName(), tube.getComponent().getClassName());
		// The YouTube screen gets that last path segment as its videoId.
		assertEquals("dQw4w9", tube.getStringExtra(IntentExtras.get("videoId")));
	}

	@Test
	public void playlistRowsPlayAtOnce() throws Exception {
		// link opens a moro link, here the playlists controller with guid 90, which gives the
		// Playlist screen.
		Activity playlist = open(link(host(), "moro://PlaylistsViewController?guid=90"));
		assertEquals(Playlist.class, playlist.getClass());
		awaitTexts(playlist, "Port of Call (video)", "Live at the Loopback");

		tap(playlist, "Port of Call (video)");
		// A row tap starts GenericVideo straight away, with no detail screen in between.
		Intent play = awaitStarted(playlist);
		assertEquals(GenericVideo.class.getName(), play.getComponent().getClassName());
		assertEquals(BackendServer.BASE + "/media/501.mp4", play.getStringExtra(IntentExtras.get("url")));
	}

	@Test
	public void livestreamOpensTheAppsChannelAsItIsNow() throws Exception {
		BridalioServer.INSTANCE.start(BridalioServer.PORT);
		BridalioServer.useAsProxy(true);
		// The first livestream entry of the backend's feed; its channel is changed below and set
		// back to bridal_expo in finally.
		NSDictionary served = (NSDictionary) ((NSArray) server.feed("livestream_channel").objectForKey("livestream")).objectAtIndex(0);
		try {
			Activity livestream = open(link(host(), "moro://LivestreamViewController"));
			Intent channel = awaitStarted(livestream);
			assertEquals(VideoScreen.class.getName(), channel.getComponent().getClassName());
			// The channel screen shows the name the bridalio server gives bridal_expo.
			awaitTexts(open(channel), "Bridal Expo Live");

			// the app's channel changed: only its new channel opens (not the one on disk too)
			served.put("channel", "altar_tv");
			// So the next open fetches the changed channel rather than reusing the earlier fetch.
			forgetFetchTimes();
			Activity again = open(link(host(), "moro://LivestreamViewController"));
			awaitTexts(open(awaitStarted(again)), "Altar TV");
			// After half a second and an idle, no second channel screen has been started.
			Thread.sleep(500);
			ShadowLooper.idleMainLooper();
			assertNull(shadowOf(again).getNextStartedActivity());

			// a channel that bridalio doesn't know: the link is dead, the spinner goes with the screen
			served.put("channel", "no_such_channel");
			forgetFetchTimes();
			Activity unknown = open(link(host(), "moro://LivestreamViewController"));
			// An unknown channel closes the screen with the dead-link toast and starts nothing.
			await(() -> unknown.isFinishing());
			assertEquals(unknown.getString(R.string.link_dead), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(unknown).getNextStartedActivity());
		} finally {
			served.put("channel", "bridal_expo");
			BridalioServer.useAsProxy(false);
		}
	}

	@Test
	public void ustreamRecordingOpensInTheUstreamApp() throws Exception {
		ComponentName app = new ComponentName("tv.ustream.ustream", "tv.ustream.ustream.Main");
		// Registers a launcher activity under the Ustream package so the app sees that app
		// installed.
		packages.addActivityIfNotPresent(app);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(app, launcher);

		Activity ustream = open(link(host(), "moro://UstreamViewController"));
		awaitTexts(ustream, "CHANNEL", "Rehearsal room, live", "ARCHIVE", "Lyon 2023, full show");

		tap(ustream, "Lyon 2023, full show");
		// The recording opens the Ustream mobile page for recording 4402.
		assertEquals("http://www.ustream.tv/mobile/view/recorded/4402", started(ustream).getDataString());
	}

	private static DataRow video(String url, String bcToken, String bcVideoId) {
		// guid is always 501; an empty string leaves the url, token or video id blank, which is
		// how each test picks the kind of video.
		return new DataRow(Arrays.asList("guid", "url", "bc_token", "bc_video_id"), Arrays.asList("501", url, bcToken, bcVideoId));
	}
}
