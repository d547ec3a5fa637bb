/*
 * Covers the music screens. The first test builds MediaPlayerService itself and registers its
 * binder with the shadow application, so Home's bind gets this instance. It then opens a track
 * from the Music list, waits for the service to play it, and checks the player bar and the header
 * page. Last, it opens the playing track again from the bar of a new list screen. The other tests
 * open an album from the discography list and the help screen from the options menu.
 */
package com.zalralor.app_1588.music;

import static com.zalralor.app_1588.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.app_1588.ImageDetail;
import com.zalralor.app_1588.R;
import com.zalralor.app_1588.home.Home;
import com.zalralor.app_1588.home.MediaPlayerTask;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.mediaplayer.MediaPlayerService;
import com.zalralor.useractions.AppUnderTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicTest {

	@Before
	public void setUp() throws Exception {
		AppUnderTest.start();
	}

	@Test
	public void trackTappedInTheListPlaysInItsDetail() throws Exception {
		// Home binds the player service (Robolectric hands bindService the binder of a service it built)
		Application app = RuntimeEnvironment.getApplication();
		// The service is created but never started; only its binder is handed out, so the test can
		// ask it for the player state directly.
		MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
		// The binder is matched by this intent, so Home must bind with an intent for
		// MediaPlayerService to get the instance above.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MediaPlayerService.class),
				new ComponentName(app, MediaPlayerService.class), service.onBind(null));
		// the stand-in serves no audio: the media of the track is three minutes of silence
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BackendServer.BASE + "/media/201.mp3"), new ShadowMediaPlayer.MediaInfo(180000, 0));
		// Home is built only after the binder and the media info are registered, because binding
		// happens while it starts.
		Activity home = Robolectric.buildActivity(Home.class).setup().get();
		// The Music tap waits until Home's bind has completed.
		await(MediaPlayerTask::isMediaStreamerBound);
		tap(home, "Music");
		Activity music = open(started(home));
		awaitTexts(music, "Loopback", "Handshake", "Port of Call", "Time to Live", "First Light");

		tap(music, "Port of Call");
		Intent detail = started(music);
		assertEquals(MusicDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("201", detail.getStringExtra(IntentExtras.get("guid")));
		Activity track = open(detail);
		// The MediaInfo above has a duration of 180000 ms and a preparation delay of 0, so the
		// shadow player prepares at once and can reach PLAYING.
		await(() -> service.getPlayerState() == MediaPlayerStates.PLAYING);
		assertEquals("Port of Call", service.getCurrentPlayingItem().getValue("title"));
		TextView playerTitle = (TextView) track.findViewById(R.id.media_player).findViewById(R.id.song_title);
		await(() -> "Port of Call".equals(playerTitle.getText().toString()) && onScreen(playerTitle));
		// its header shows the track's page (title, album, picture); the picture opens in full
		ViewGroup pager = track.findViewById(R.id.music_detail);
		View page = pager.getChildAt(0);
		// The pager holds several pages as children; the last child found on screen is taken as
		// the current page, and child 0 is the fallback.
		for (int i = 0; i < pager.getChildCount(); i++) if (onScreen(pager.getChildAt(i))) page = pager.getChildAt(i);
		assertEquals("Port of Call", ((TextView) page.findViewById(R.id.title_text)).getText().toString());
		tap(page.findViewById(R.id.album_image));
		assertEquals(ImageDetail.class.getName(), started(track).getComponent().getClassName());

		// on another screen with the bar, a tap on its handle opens it on the playing track, whose tap opens it
		tap(home, "Music");
		Activity list = open(started(home));
		View bar = list.findViewById(R.id.media_player), handle = bar.findViewById(R.id.media_player_handle);
		TextView barTitle = (TextView) bar.findViewById(R.id.song_title);
		await(() -> onScreen(handle));
		// The bar starts closed; clicking its handle opens it so the title becomes visible.
		handle.performClick();
		await(() -> onScreen(barTitle));
		assertEquals("Port of Call", barTitle.getText().toString());
		barTitle.performClick();
		// Tapping the title starts the detail of the playing track, guid "201".
		assertEquals("201", started(list).getStringExtra(IntentExtras.get("guid")));
	}

	@Test
	public void discographyListOpensTheTappedAlbum() throws Exception {
		Activity albums = open(tab("DiscViewController"));
		assertEquals(DiscographyList.class, albums.getClass()); // K_ITEM_VIEW_DEFAULT is "list"
		awaitTexts(albums, "Loopback", "Handshake");

		tap(albums, "Handshake");
		Intent detail = started(albums);
		assertEquals(DiscographyDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("302", detail.getStringExtra(IntentExtras.get("guid")));
		Activity album = open(detail);
		awaitTexts(album, "Handshake", "2019 Localhost Records");
		await(() -> page(album).contains("The first album.")); // the detail feed answers after the list's
	}

	@Test
	public void infoMenuOpensTheHelp() throws Exception {
		Activity music = open(tab("MusicViewController"));
		// optionsMenu returns the activity's menu, and tap picks the item whose label matches.
		AppUnderTest.tap(music, AppUnderTest.optionsMenu(music), music.getString(R.string.info));
		Intent intent = started(music);
		assertEquals(MusicHelp.class.getName(), intent.getComponent().getClassName());
		awaitTexts(open(intent), "USING THIS APP",
				"Songs in your music library are matched to this list.\n\nA check mark shows a matched song.");
	}
}
