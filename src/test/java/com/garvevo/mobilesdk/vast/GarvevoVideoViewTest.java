/*
 * Checks the video view's pre-roll against the local AdServer. The view is configured for one
 * pre-roll, prepared and played, and its ad VideoView must receive the pre-roll URL. The test then
 * plays that ad by hand through a shadow MediaPlayer and waits for the tracking requests to reach
 * the server. A second test parses a wrapper VAST document and checks that the wrapper's click
 * tracking ends up on the inline creative.
 */
package com.garvevo.mobilesdk.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import com.garvevo.mobilesdk.adprovider.UserAgentProvider;
import com.garvevo.mobilesdk.vast.model.VastResponse;
import com.garvevo.mobilesdk.vast.model.creatives.Linear;
import com.garvevo.mobilesdk.vast.request.VastRequester;

import standin.ads.AdServer;

import static com.zalralor.app_1588.Screens.await;
import static com.zalralor.app_1588.Screens.first;

/** The video view's pre-roll: fetched as VAST from the ad server stand-in, played, and tracked. */
@RunWith(RobolectricTestRunner.class)
public class GarvevoVideoViewTest {

	private static final String PREROLL = "http://127.0.0.1:8181/files/preroll.mp4";

	@BeforeClass
	public static void startServer() throws Exception {
		AdServer.startServer();
	}

	@Test
	public void prerollIsParsedPlayedAndItsTrackingEventsAreSent() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GarvevoVideoView video = new GarvevoVideoView(activity);
		activity.setContentView(video);
		GarvevoVideoConfiguration configuration = video.getConfiguration();
		configuration.setDomain("127.0.0.1:" + AdServer.PORT);
		configuration.setNetworkId(1588);
		configuration.setSubnetworkId(1);
		configuration.setAlias("video-ad");
		configuration.setLinearAdTypes(AdType.PRE_ROLL);
		// An array, so the anonymous listener can set the flag and the await lambda can read it.
		boolean[] prepared = new boolean[1];
		video.setVideoViewListener(new VideoViewListener() {
			public void onPrepared() { prepared[0] = true; }
			public void onError() { }
			public void onCompletion() { }
		});
		video.setVideoURI("http://127.0.0.1:8181/files/content.mp4");

		video.prepare();
		await(() -> prepared[0]);
		video.play();
		// The ad's VideoView is looked up inside the view's second child.
		ShadowVideoView ad = shadowOf(first(video.getChildAt(1), VideoView.class));
		await(() -> PREROLL.equals(ad.getVideoURIString()));

		// the media engine plays the pre-roll (a stream: the impression counts once it is prepared) to its end
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PREROLL), new ShadowMediaPlayer.MediaInfo(0, 0));
		// The shadow VideoView plays nothing, so a MediaPlayer is prepared with the pre-roll's
		// data source and handed to the view's own prepared and completion listeners.
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(PREROLL);
		player.prepare();
		ad.getOnPreparedListener().onPrepared(player);
		ad.getOnCompletionListener().onCompletion(player);
		// Each tracking path must be requested exactly once; no midpoint is expected, because
		// playback goes straight from prepared to complete.
		for (String event : List.of("/track/impression", "/track/creativeView", "/track/complete")) {
			await(() -> AdServer.get().requests(event).size() == 1);
		}
		assertTrue(AdServer.get().requests("/track/midpoint").isEmpty());
		// After the ad completes, the view's first child must be visible.
		assertEquals(View.VISIBLE, video.getChildAt(0).getVisibility());
	}

	@Test
	public void aWrappedAdWithoutClicksGetsTheWrappersClickTracking() throws Exception {
		// UserAgentProvider is initialised with an activity before the requester is used.
		UserAgentProvider.init(Robolectric.buildActivity(Activity.class).setup().get());
		VastResponse response = new VastRequester().getVastResponse("http://127.0.0.1:8181/files/wrapper.xml");
		// The wrapper's ad is read as an inline ad whose first creative is Linear; its first click
		// tracking must be the wrapper's URL.
		Linear linear = (Linear) response.getAds().get(0).getInLine().getCreatives().get(0);
		assertEquals("http://127.0.0.1:8181/track/wrapper-click", linear.getVideoClicks().getClickTrackings().get(0).getUri());
	}
}
