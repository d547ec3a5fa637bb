/*
 * Drives the video screen against the local BridalioServer. Each test first looks a channel up by
 * name through ChannelLauncher, passes it in a Bundle to VideoScreen, and then follows the screen
 * into the activity it starts. One test plays the live stream through Robolectric's shadow media
 * player and checks that the full-screen player ends its MediaPlayer on pause and starts a new one
 * on resume. The other checks the channel's details, its clip list and the clip URL given to the
 * recorded-video player.
 */
package com.bridalio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalralor.app_1588.Screens;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.bridalio.BridalioServer;

@RunWith(RobolectricTestRunner.class)
public class VideoScreenTest {

	@BeforeClass
	public static void startChannelServers() throws Exception {
		BridalioServer.INSTANCE.start(BridalioServer.PORT);
		BridalioServer.useAsProxy(true);
	}

	@AfterClass
	public static void clearProxy() {
		BridalioServer.useAsProxy(false);
	}

	/**
	 * Polls up to 250 times 20 ms, running the main looper each time so main-thread callbacks can
	 * fill the slot; on timeout it returns quietly and the caller sees null.
	 */
	private static void waitFor(Object[] value) throws InterruptedException {
		for (int i = 0; i < 250 && value[0] == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String text(Activity screen, String id) {
		return ((TextView) screen.findViewById(ResourseParser.parcelHelper.getItemId(id))).getText().toString();
	}

	/**
	 * Both callbacks write the same slot, so an error makes the cast below throw a
	 * ClassCastException, and a timeout returns null.
	 */
	private static Channel channel(Activity host, String name) throws Exception {
		final Object[] found = new Object[1];
		ChannelLauncher launcher = new ChannelLauncher(host);
		launcher.setDelegate(new ChannelLauncherDelegate() {
			public void channelInformationReceived(Object channelInfo) {
				found[0] = channelInfo;
			}

			public void channelInformationOnError(Exception exception) {
				found[0] = exception;
			}
		});
		launcher.channelInfoRequest(name);
		waitFor(found);
		return (Channel) found[0];
	}

	@Test
	public void theLiveStreamOnceItPlaysOpensFullScreen() throws Exception {
		// the device's player plays the channel's live stream (the stand-in can't serve it)
		String live = "http://xbridal-expox.api.channel.bridalio.com/2.0/live.mp4";
		// Registers the live URL with the shadow media player with a duration of 600000 ms, so a
		// player given that data source can prepare and start without a network.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(live), new ShadowMediaPlayer.MediaInfo(600000, 0));
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Bundle selected = new Bundle();
		// The channel goes into a Bundle under "selectedChannel", and that Bundle into the intent
		// under SELECTED_CHANNEL, so the channel must be Serializable.
		selected.putSerializable("selectedChannel", channel(host, "bridal-expo"));
		VideoScreen screen = Robolectric.buildActivity(VideoScreen.class,
				new Intent(host, VideoScreen.class).putExtra(VideoScreen.SELECTED_CHANNEL, selected)).setup().get();
		// Robolectric creates no real surface, so the surface callback is invoked by hand.
		screen.surfaceCreated(screen.holder); // the window shows the video's surface
		// The thumbnail is clicked only after the flag is set; the next started activity read
		// below must be the full-screen one.
		Screens.await(() -> screen.canGoToFullscreen);
		screen.thumbnail.performClick();

		// Robolectric records started activities instead of launching them, so the recorded intent
		// is used to build the full-screen activity.
		ActivityController<LSFullscreenVideo> fullScreen = Robolectric.buildActivity(LSFullscreenVideo.class, shadowOf(screen).getNextStartedActivity()).setup();
		LSFullscreenVideo full = fullScreen.get();
		full.surfaceCreated(full.holder);
		// Playback is taken as ready once the progress indicator stops being visible; it must then
		// be INVISIBLE, not GONE.
		Screens.await(() -> full.liveStreamLoadProgress.getVisibility() != View.VISIBLE);
		assertEquals(View.INVISIBLE, full.liveStreamLoadProgress.getVisibility());
		assertEquals(DataSource.toDataSource(live), shadowOf(full.mp).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(full.mp).getState());

		// The first player is kept so the test can check that it reaches END on pause and that
		// resume starts a different MediaPlayer.
		MediaPlayer first = full.mp; // the user leaves the screen, then comes back to it
		fullScreen.pause();
		Screens.await(() -> shadowOf(first).getState() == ShadowMediaPlayer.State.END);
		fullScreen.resume();
		Screens.await(() -> full.mp != first && full.mp != null && shadowOf(full.mp).getState() == ShadowMediaPlayer.State.STARTED);
	}

	@Test
	public void showsTheChannelFoundByNameWithItsClips() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals("The Cake Studio", channel(host, "cake_studio").fullName); // its host has a "_"
		Bundle selected = new Bundle();
		selected.putSerializable("selectedChannel", channel(host, "bridal-expo"));
		VideoScreen screen = Robolectric.buildActivity(VideoScreen.class,
				new Intent(host, VideoScreen.class).putExtra(VideoScreen.SELECTED_CHANNEL, selected)).setup().get();
		// Polls until the screen's adapter is set, running the main looper between sleeps, for at
		// most about 5 s.
		for (int i = 0; i < 250 && screen.adapter == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals("Bridal Expo Live", text(screen, "channelfullnameVs"));
		assertEquals("Fashion", text(screen, "channelcategoryItemVs"));
		assertEquals("Videos (2)", screen.videoButton.getText().toString());
		// Row 1 is built outside the list, then clicked with position and id 1, and the recorded
		// intent is used to build the recorded-video activity.
		View clip = screen.adapter.getView(1, null, screen.mList);
		assertEquals("01:02:05", ((TextView) clip.findViewById(ResourseParser.parcelHelper.getItemId("row_channel_shortname_date"))).getText().toString());

		screen.mList.performItemClick(clip, 1, 1);
		RecordedVideoscreenActivity player = Robolectric.buildActivity(RecordedVideoscreenActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		Object[] stream = new Object[1];
		// The video view's URI is read on every pass because it is set later; the loop ends as
		// soon as it is non-null.
		for (int i = 0; i < 250 && stream[0] == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			stream[0] = shadowOf(player.videoView).getVideoURIString();
		}
		assertEquals("http://xbridal-expox.api.channel.bridalio.com/2.0/clip.mp4?id=clip-202", stream[0]);
	}
}
