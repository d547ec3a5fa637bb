/*
 * Drives the home-screen widget of MoroWidgetProvider while Home's player service plays track 201.
 * The test adds a widget and starts MoroWidgetUpdateService from the intent the app asked to
 * start. It checks the track title and the pause, play and next buttons against the player, then
 * the official and fans' activity feeds. WidgetHost, installed as the AppWidgetManager shadow,
 * delivers each update to the test's widget, and widget() re-inflates the latest views at the
 * widget's size.
 */
package com.zalralor.widget;

import static com.zalralor.app_1588.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.zalralor.app_1588.R;
import com.zalralor.app_1588.home.Home;
import com.zalralor.app_1588.home.MediaPlayerTask;
import com.zalralor.app_1588.startup.StartApp;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.mediaplayer.MediaPlayerService;
import com.zalralor.useractions.AppUnderTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MoroWidgetTest.WidgetHost.class)
public class MoroWidgetTest {

	/**
	 * The home screen's widget host: an update for the provider reaches each of its widgets, as Android's widget service
	 * does, and a copy of it (sent as a parcel) is applied on the host's main thread, also when the service's data
	 * thread sends it.
	 */
	@Implements(AppWidgetManager.class)
	public static class WidgetHost extends ShadowAppWidgetManager {
		/**
		 * An update addressed to the provider is split into one per widget id of that provider, so
		 * it reaches the widget the test created.
		 */
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}

		@Implementation
		protected void updateAppWidget(int id, RemoteViews views) {
			// The copy is taken at once, so later changes the sender makes to its RemoteViews
			// don't reach this update. Posting to the main looper applies it on the main thread
			// whichever thread called.
			RemoteViews sent = views.clone();
			new Handler(Looper.getMainLooper()).post(() -> super.updateAppWidget(id, sent));
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
	private ServiceController<MoroWidgetUpdateService> service;
	/**
	 * Id of the widget the test creates; widget() reads its views.
	 */
	private int id;

	@After
	public void closeScreens() {
		StartApp.closeScreens();
	}

	@Test
	public void widgetControlsThePlayerAndShowsTheRecentActivity() throws Exception {
		StartApp.newProcess(); // Home binds the player service; a track played from its detail (the stand-in serves silence)
		AppUnderTest.start();
		for (int track = 201; track <= 202; track++)
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BackendServer.BASE + "/media/" + track + ".mp3"), new ShadowMediaPlayer.MediaInfo(180000, 0));
		StartApp.start(new Intent(app, Home.class));
		await(MediaPlayerTask::isMediaStreamerBound);
		MediaPlayerService player = MediaPlayerTask.getMediaStreamer();
		open(link(host(), "moro://MusicDetailViewController?guid=201"));
		await(player::isPlaying);

		// the home screen adds the widget: the provider's update starts the widget's service
		id = shadowOf(widgets).createWidget(MoroWidgetProvider.class, R.layout.morowidget_provider);
		Intent update;
		// Services the app started earlier are skipped; if the update service was never asked for,
		// the loop ends in a NullPointerException.
		do update = shadowOf(app).getNextStartedService();
		while (!update.getComponent().getClassName().equals(MoroWidgetUpdateService.class.getName()));
		// Robolectric only records a started service, so this creates it and runs its start
		// command (flags 0, start id 1).
		service = Robolectric.buildService(MoroWidgetUpdateService.class, update).create().startCommand(0, 1);
		await(() -> "Port of Call".equals(text(R.id.track_title)));
		assertTrue(onScreen(widget().findViewById(R.id.track_title)));

		tap(widget(), R.id.pause_button, service);
		await(() -> player.getPlayerState() == MediaPlayerStates.PAUSED && shown(R.id.play_button) && !shown(R.id.pause_button));
		tap(widget(), R.id.play_button, service);
		await(player::isPlaying);
		tap(widget(), R.id.next_btn, service);
		// After next, track 202's title shows and the buttons are back in their playing state.
		await(() -> player.isPlaying() && "Time to Live".equals(text(R.id.track_title)) && shown(R.id.pause_button));

		tap(widget(), R.id.official_activity_button, service);
		// The official feed gives one row.
		await(() -> ((ViewGroup) widget().findViewById(R.id.activity_wrapper)).getChildCount() == 1);
		View row = ((ViewGroup) widget().findViewById(R.id.activity_wrapper)).getChildAt(0);
		assertEquals("App 1588 posted news", ((TextView) row.findViewById(R.id.activity_content)).getText().toString());
		assertTrue(onScreen(row) && readable((TextView) row.findViewById(R.id.activity_content))
				&& readable((TextView) widget().findViewById(R.id.official_activity_button))
				&& readable((TextView) widget().findViewById(R.id.user_activity_button)));
		tap(widget(), R.id.user_activity_button, service); // the fans' feed, eight rows at most
		// The expected row count is the number of users in the backend's recent_activity feed,
		// capped at eight: twelve users give 8 rows, five give 5.
		int fans = Math.min(8, ((NSArray) BackendServer.running().feed("recent_activity").objectForKey("users")).count());
		await(() -> ((ViewGroup) widget().findViewById(R.id.activity_wrapper)).getChildCount() == fans);
	}

	/** The widget as the home screen shows it, at its 250x180 dp (morowidget_info). */
	private View widget() {
		// getViewFor answers the views applied last for this id, laid out at 250 by 180 so the
		// on-screen checks have sizes to measure.
		return laidOut(shadowOf(widgets).getViewFor(id), 250, 180);
	}

	private String text(int view) {
		return ((TextView) widget().findViewById(view)).getText().toString();
	}

	private boolean shown(int view) {
		return widget().findViewById(view).getVisibility() == View.VISIBLE;
	}
}
