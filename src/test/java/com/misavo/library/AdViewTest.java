/*
 * Tests AdView under Robolectric against MisavoAdServer, which is started once for the whole
 * class. Before each test a fresh AdView gets one listener that records the AdLoaded, AdStarted,
 * AdStopped and AdError events, plus a second AdLoaded listener that calls startAd. A test
 * therefore only asks for an ad and then drives the shadowed VideoView's callbacks and the
 * main-looper clock. It then checks the recorded sequence of event types and the error codes.
 */
package com.misavo.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.VideoView;

import com.misavo.library.core.AdError;
import com.misavo.library.core.ErrorCode;
import com.misavo.library.events.VPAIDEvent;
import com.misavo.library.events.VPAIDEventListener;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import standin.misavo.MisavoAdServer;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {

	/**
	 * Filled only when the main looper is idled, by initAd and the idleFor calls, so reads between
	 * those points see a stable list.
	 */
	private final List<VPAIDEvent> events = new ArrayList<VPAIDEvent>();
	private AdView adView;

	@BeforeClass
	public static void startAdServer() throws Exception {
		MisavoAdServer.INSTANCE.start(MisavoAdServer.PORT);
	}

	@Before
	public void listen() {
		adView = new AdView(Robolectric.buildActivity(Activity.class).setup().get());
		VPAIDEventListener record = new VPAIDEventListener() {
			public void onEvent(VPAIDEvent event) {
				events.add(event);
			}
		};
		for (String type : new String[] { "AdLoaded", "AdStarted", "AdStopped", "AdError" }) {
			adView.addEventListener(type, record);
		}
		// Because the ad is started from inside the load event, the tests see AdStarted without
		// ever calling startAd themselves.
		adView.addEventListener("AdLoaded", new VPAIDEventListener() {
			public void onEvent(VPAIDEvent event) {
				adView.startAd();
			}
		});
	}

	/** Asks for the publisher's ad as VideosDetail does (which starts it once loaded) and waits for count events. */
	private void initAd(String publisher, int count) throws InterruptedException {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("LR_PUBLISHER_ID", publisher);
		parameters.put("LR_PARTNERS", "710658");
		parameters.put("LR_SCHEMA", "vast2");
		parameters.put("LR_FORMAT", "video/mp4");
		adView.initAd(parameters);
		// Waits at most 250 rounds of 20 ms, about five seconds, and leaves early once count
		// events are recorded. Each round idles the main looper so events posted there get
		// delivered. A timeout does not fail here; the assertions that follow catch it.
		for (int i = 0; i < 250 && events.size() < count; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private List<String> types() {
		List<String> types = new ArrayList<String>();
		for (VPAIDEvent event : events) types.add(event.type);
		return types;
	}

	@Test
	public void playsTheServedAdFromLoadedToStopped() throws Exception {
		initAd("2443", 2);
		// The test expects the ad's video to be the AdView's first child.
		ShadowVideoView video = shadowOf((VideoView) adView.getChildAt(0));
		assertEquals("http://127.0.0.1:8184/media/2443-1.mp4", video.getVideoURIString());

		// Passing null fakes the player becoming ready. The 30 seconds of looper time that follow
		// let the ad's timers run before completion ends it with AdStopped.
		video.getOnPreparedListener().onPrepared(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		video.getOnCompletionListener().onCompletion(null);

		assertEquals(Arrays.asList("AdLoaded", "AdStarted", "AdStopped"), types());
	}

	@Test
	public void reportsNoAdAndAStreamThatNeverStarts() throws Exception {
		// Publisher 999 is expected to get no ad, so AdError is the only event.
		initAd("999", 1);
		assertEquals(Arrays.asList("AdError"), types());
		assertEquals(ErrorCode.NoAd, ((AdError) events.get(0).data).getCode());

		// Clearing resets the indices used below, and the same AdView is asked again.
		events.clear();
		initAd("2443", 2);
		// onPrepared is never called here, so 30 seconds pass with a stream that never starts. The
		// third event must then be an AdError with LinearFileTimeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(Arrays.asList("AdLoaded", "AdStarted", "AdError"), types());
		assertEquals(ErrorCode.LinearFileTimeout, ((AdError) events.get(2).data).getCode());
	}
}
