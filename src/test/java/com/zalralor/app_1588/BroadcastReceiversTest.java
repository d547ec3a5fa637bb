/*
 * Tests that the app reacts to system broadcasts. A connectivity change pauses the bound
 * MediaPlayerService and hides Home's player, and a network return shows the player again. A
 * headset unplug pauses playback, while a plug-in does not. A low-storage broadcast empties the
 * cache directory. Broadcasts are sent through the Robolectric application, and the main looper is
 * idled or Screens.await is polled so the receivers have run before each assert.
 * StartApp.closeScreens runs after each test.
 */
package com.zalralor.app_1588;

import static com.zalralor.app_1588.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.zalralor.app_1588.home.Home;
import com.zalralor.app_1588.home.MediaPlayerTask;
import com.zalralor.app_1588.startup.StartApp;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.mediaplayer.MediaPlayerService;
import com.zalralor.useractions.AppUnderTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BroadcastReceiversTest {

	/**
	 * This application is used to send the broadcasts and to read strings and the cache directory.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void closeScreens() {
		StartApp.closeScreens();
	}

	@Test
	public void networkLossAndHeadsetUnplugPauseThePlayer() throws Exception {
		StartApp.newProcess(); // Home binds the player service
		AppUnderTest.start();
		// ShadowMediaPlayer can only prepare a data source that has media info registered. This
		// registers a duration of 180000 ms and a preparation delay of 0 for the track's URL.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BackendServer.BASE + "/media/201.mp3"), new ShadowMediaPlayer.MediaInfo(180000, 0));
		Activity home = StartApp.start(new Intent(app, Home.class)).get();
		// Home binds the service asynchronously, so the test waits until MediaPlayerTask reports
		// it bound before taking the service.
		await(MediaPlayerTask::isMediaStreamerBound);
		MediaPlayerService player = MediaPlayerTask.getMediaStreamer();
		// Opening the detail link for guid 201 is what starts playback here, and the next line
		// waits for it.
		open(link(host(), "moro://MusicDetailViewController?guid=201"));
		await(player::isPlaying);
		View homePlayer = home.findViewById(R.id.media_player);
		assertEquals(View.VISIBLE, homePlayer.getVisibility());

		// the network goes: the player hears of it, Home's player pauses it and hides
		StartApp.setNetwork(false);
		// setNetwork(false) changes what connectivity reports, and the broadcast makes the app's
		// receivers check it again.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		await(() -> player.getPlayerState() == MediaPlayerStates.PAUSED && homePlayer.getVisibility() == View.INVISIBLE);
		assertFalse(player.isNetworkUp());
		assertEquals(app.getString(R.string.no_network_connectivity), ShadowToast.getTextOfLatestToast());
		StartApp.setNetwork(true);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		await(() -> player.isNetworkUp() && homePlayer.getVisibility() == View.VISIBLE);

		// Playback is resumed explicitly so that the headset checks below have something playing
		// to pause.
		player.resume();
		await(player::isPlaying);
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1)); // plugged in: plays on
		// Idling runs the headset receiver before the assert. State 1 means plugged in, which must
		// leave playback running.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(player.isPlaying());
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		// State 0 means unplugged, and only then does the player pause.
		await(() -> player.getPlayerState() == MediaPlayerStates.PAUSED);
	}

	@Test
	public void lowStorageClearsTheImageCache() throws Exception {
		AppUnderTest.start();
		String image = BackendServer.BASE.replace("//", "//mblrd@") + "/i/64-64/ca/bmV3cy5wbmc,";
		// Fetching the image through ImageAccess stores it under the cache directory, which the
		// next assert requires to be non-empty.
		ImageAccess.get().getImage(image);
		File cache = app.getCacheDir();
		assertTrue(cache.list().length > 0);

		app.sendBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The assert passes whether the receiver deletes the directory or only empties it.
		assertFalse(cache.exists() && cache.list().length > 0);
	}
}
