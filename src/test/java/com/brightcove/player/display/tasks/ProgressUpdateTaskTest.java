/*
 * Runs ProgressUpdateTask with an EventEmitter that records each event type and a copy of its
 * properties, and with a MediaPlayer subclass that reports playing at fixed position and duration.
 * One test expects a progress event carrying position, duration and the same Video object. The
 * other makes getCurrentPosition throw and expects an error event whose message ends with the
 * exception's message.
 */
package com.brightcove.player.display.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProgressUpdateTaskTest {

	private final List<String> types = new ArrayList<String>();
	private final List<Map<String, Object>> properties = new ArrayList<Map<String, Object>>();
	private final EventEmitter emitter = new EventEmitter() {
		public void emit(String eventType, Map<String, Object> props) {
			types.add(eventType);
			// A copy is kept so a later change to the caller's map cannot alter what was recorded.
			properties.add(new HashMap<String, Object>(props));
		}
	};

	/** A player that plays at 1.5 s of 60 s; its position fails with failure, when given. */
	private static MediaPlayer player(final RuntimeException failure) {
		return new MediaPlayer() {
			public boolean isPlaying() {
				return true;
			}

			public int getCurrentPosition() {
				if (failure != null) throw failure;
				return 1500;
			}

			public int getDuration() {
				return 60000;
			}
		};
	}

	/**
	 * Waits for the first event, up to 100 passes of 20 ms with the main looper run each time,
	 * then cancels the task with interruption allowed so it does not keep running into the next
	 * test.
	 */
	private void runUntilAnEvent(ProgressUpdateTask task) throws InterruptedException {
		task.execute();
		for (int i = 0; i < 100 && types.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		task.cancel(true);
	}

	@Test
	public void emitsTheProgressOfThePlayingVideo() throws Exception {
		Video video = new Video();
		runUntilAnEvent(new ProgressUpdateTask(emitter, player(null), video));

		assertEquals("progress", types.get(0));
		assertEquals(1500, properties.get(0).get("playheadPosition"));
		assertEquals(60000, properties.get(0).get("duration"));
		assertSame(video, properties.get(0).get("video"));
	}

	@Test
	public void reportsAPlayerOutOfStateAsAnError() throws Exception {
		// A null video is passed because only the error event is checked.
		runUntilAnEvent(new ProgressUpdateTask(emitter, player(new IllegalStateException("released")), null));

		assertEquals("error", types.get(0));
		assertTrue(String.valueOf(properties.get(0).get("errorMessage")).endsWith("released"));
	}
}
