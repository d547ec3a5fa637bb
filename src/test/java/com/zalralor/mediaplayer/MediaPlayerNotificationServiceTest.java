package com.zalralor.mediaplayer;

import static com.zalralor.app_1588.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.home.Home;
import com.zalralor.app_1588.home.MediaPlayerTask;
import com.zalralor.app_1588.startup.StartApp;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.useractions.AppUnderTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaPlayerNotificationServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<MediaPlayerNotificationService> service;

	@After
	public void closeScreens() {
		StartApp.closeScreens();
	}

	@Test
	public void notificationControlsThePlayer() throws Exception {
		StartApp.newProcess(); // Home binds the player service
		AppUnderTest.start();
		// Registers tracks 201 and 202 at the backend's media URLs with the shadow player, each
		// 180000 ms (three minutes) long and prepared without delay, so playing and skipping to
		// the next track can succeed.
		for (int track = 201; track <= 202; track++)
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BackendServer.BASE + "/media/" + track + ".mp3"), new ShadowMediaPlayer.MediaInfo(180000, 0));
		StartApp.start(new Intent(app, Home.class));
		await(MediaPlayerTask::isMediaStreamerBound);
		MediaPlayerService player = MediaPlayerTask.getMediaStreamer();
		// once bound, Home's player task starts the notification service
		Intent started;
		// Services the app started earlier are skipped; if the notification service was never
		// asked for, the loop ends in a NullPointerException.
		do started = shadowOf(app).getNextStartedService();
		while (!started.getComponent().getClassName().equals(MediaPlayerNotificationService.class.getName()));
		// Robolectric only records a started service, so it is created and given its start command
		// here (flags 0, start id 1).
		service = Robolectric.buildService(MediaPlayerNotificationService.class, started).create().startCommand(0, 1);

		open(link(host(), "moro://MusicDetailViewController?guid=201"));
		// posted() is checked first, as text() fails while nothing is posted.
		await(() -> posted() != null && "Port of Call".equals(text(R.id.track)));
		assertEquals("App 1588", text(R.id.artist));
		assertTrue(onScreen(notification().findViewById(R.id.track)));
		await(() -> shown(R.id.pause_button) && !shown(R.id.play_button) && shown(R.id.next_button));

		tap(notification(), R.id.pause_button, service);
		await(() -> player.getPlayerState() == MediaPlayerStates.PAUSED && shown(R.id.play_button) && !shown(R.id.pause_button));
		tap(notification(), R.id.play_button, service);
		await(() -> player.isPlaying() && shown(R.id.pause_button));
		tap(notification(), R.id.next_button, service);
		await(() -> player.isPlaying() && "Time to Live".equals(text(R.id.track)));
		tap(notification(), R.id.cancel_button, service);
		// Cancelling pauses the player rather than stopping it, and removes the notification.
		await(() -> player.getPlayerState() == MediaPlayerStates.PAUSED && posted() == null);
	}

	private Notification posted() {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The service posts under the id TAG.hashCode(); the shadow answers null when no
		// notification has that id.
		return shadowOf(notifications).getNotification(MediaPlayerNotificationService.TAG.hashCode());
	}

	/** The notification's player as the status bar shows it (a notification's 64 dp high). */
	private View notification() {
		return laidOut(posted().contentView.apply(app, new FrameLayout(app)), 360, 64);
	}

	private String text(int view) {
		return ((TextView) notification().findViewById(view)).getText().toString();
	}

	private boolean shown(int view) {
		return notification().findViewById(view).getVisibility() == View.VISIBLE;
	}
}
