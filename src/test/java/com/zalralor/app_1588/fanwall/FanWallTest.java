/*
 * Robolectric tests of the fan wall against the test backend: the bubble-style recent list and
 * posting from the options menu, the photos grid and gallery, a fan's profile counts, the
 * simple-style list, the map markers, and flagging a post that the list loads through its
 * next-page footer. Each test opens the FanWallViewController tab and reaches inner tabs by their
 * labels. Tests that change backend feeds put them back, the style key in the @After method and
 * the comments list in a finally block, so later tests see the stock data.
 */
package com.zalralor.app_1588.fanwall;

import static com.zalralor.app_1588.Screens.open;
import static com.zalralor.app_1588.Screens.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.google.android.gms.maps.model.Marker;
import com.zalralor.app_1588.R;
import com.zalralor.app_1588.photos.PhotosGallery;
import com.zalralor.app_1588.startup.StartApp;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.app_1588.Screens;
import com.zalralor.useractions.AppUnderTest;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FanWallTest {

	/**
	 * Runs before each test, so each starts a fresh app with a signed-in member.
	 */
	@Before
	public void setUp() throws Exception {
		AppUnderTest.start();
		AppUnderTest.signIn();
	}

	/**
	 * Runs after every test, not only the simple-style one, removing K_FANWALL_STYLE so the next
	 * test gets the bubble style.
	 */
	@After
	public void bubbleStyle() throws Exception {
		BackendServer server = BackendServer.running();
		server.feed("config").remove(server.key("K_FANWALL_STYLE"));
	}

	/**
	 * Position of the row whose K_BODY field equals body, negative when absent; the awaits poll it
	 * until the post has loaded.
	 */
	private static int row(ListView list, String body) {
		return AppUnderTest.position(list, R.string.K_BODY, body);
	}

	@Test
	public void wallShowsEveryPostAndTheOnePostedFromItsMenu() throws Exception {
		FanWall wall = open(tab("FanWallViewController"));
		Activity wallTab = AppUnderTest.tab(wall, wall.getString(R.string.wall));
		// no fanwall_style in the configuration: the speech bubbles
		Activity recentTab = AppUnderTest.tab(wallTab, wall.getString(R.string.recent));
		assertEquals(FanWallListBubbles.class, recentTab.getClass());
		final ListView recent = ((FanWallListAbstract) recentTab).getListView();
		// The list fills asynchronously, so the test waits for one post before asserting another
		// from the same feed.
		Screens.await(() -> row(recent, "Can't wait for the new album!") >= 0);
		assertTrue(row(recent, "Front row in Lyon.") >= 0);

		AppUnderTest.tap(wall, AppUnderTest.optionsMenu(wall), wall.getString(R.string.comment));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.post_comment_text)).setText("Hello wall");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// awaitPost waits for the comments_post request; its path ends with the device id from
		// ConfigManager.
		assertEquals("/comments_post/1588/fanwall/1588/0/" + ConfigManager.get().getDeviceId(),
				AppUnderTest.awaitPost("comments_post", 1).get("path"));
		// The new post then has to appear in the same list without reopening the screen.
		Screens.await(() -> row(recent, "Hello wall") >= 0);

		// the photos tab: the posts with a photo
		Activity photosTab = AppUnderTest.tab(wall, wall.getString(R.string.photos));
		Activity grid = AppUnderTest.tab(photosTab, wall.getString(R.string.recent));
		final GridView photos = (GridView) grid.findViewById(R.id.photos_grid);
		Screens.await(() -> photos.getAdapter().getCount() > 0);
		// Only one post in the feed carries a photo, so the grid has exactly one cell.
		assertEquals(1, photos.getAdapter().getCount());

		// a photo opens in the gallery with its post's text
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		Intent gallery = shadowOf(grid).getNextStartedActivity();
		assertEquals(PhotosGallery.class.getName(), gallery.getComponent().getClassName());
		// 803 is the post with the photo, the same post that
		// aPostOnTheSecondPageIsFlaggedFromItsMenu flags.
		assertEquals("803", gallery.getStringExtra(IntentExtras.get("commentId")));
		final Activity shown = open(gallery);
		Screens.await(() -> AppUnderTest.findText(shown.getWindow().getDecorView(), "Front row in Lyon.") != null);
	}

	@Test
	public void fansPictureOpensThatFansProfileWithTheirCounts() throws Exception {
		FanWall wall = open(tab("FanWallViewController"));
		Activity wallTab = AppUnderTest.tab(wall, wall.getString(R.string.wall));
		Activity recent = AppUnderTest.tab(wallTab, wall.getString(R.string.recent));
		final ListView list = ((FanWallListAbstract) recent).getListView();
		Screens.await(() -> row(list, "Can't wait for the new album!") >= 0);
		// Builds the row through the adapter instead of looking among the list's children, so the
		// row need not be laid out on screen.
		list.getAdapter().getView(row(list, "Can't wait for the new album!"), null, list).findViewById(R.id.avatar).performClick();
		final Activity ada = open(shadowOf(recent).getNextStartedActivity());
		final ListView info = (ListView) ada.findViewById(R.id.user_info_list);
		// A fan_wall_posts row at a position above 0 means the profile's counts have arrived.
		Screens.await(() -> AppUnderTest.rowShowing(info, ada.getString(R.string.fan_wall_posts)) > 0);
		assertEquals("Ada", ((TextView) ada.findViewById(R.id.nickname)).getText().toString());
		// her comments (one on the wall, one under the news), her wall posts, her likes and shares (none)
		assertEquals("2", AppUnderTest.rowValue(info, ada.getString(R.string.comments)));
		assertEquals("1", AppUnderTest.rowValue(info, ada.getString(R.string.fan_wall_posts)));
		assertEquals("0", AppUnderTest.rowValue(info, ada.getString(R.string.likes)));
		assertEquals("0", AppUnderTest.rowValue(info, ada.getString(R.string.shares)));
		assertEquals("1200", AppUnderTest.rowValue(info, ada.getString(R.string.points))); // as Top users ranks her
	}

	@Test
	public void simpleStyleListsThePostsInRowsThatOpenTheirReplies() throws Exception {
		BackendServer server = BackendServer.running();
		// The style is read from the config feed at start, so the app is started again after the
		// key is set.
		server.feed("config").put(server.key("K_FANWALL_STYLE"), "SimpleStyle");
		AppUnderTest.start();
		FanWall wall = open(tab("FanWallViewController"));
		Activity recent = AppUnderTest.tab(AppUnderTest.tab(wall, wall.getString(R.string.wall)), wall.getString(R.string.recent));
		assertEquals(FanWallListSimple.class, recent.getClass());
		final ListView list = ((FanWallListSimple) recent).getListView();
		Screens.await(() -> row(list, "Can't wait for the new album!") >= 0);

		AppUnderTest.tapRow(list, "Can't wait for the new album!");
		Intent replies = shadowOf(recent).getNextStartedActivity();
		assertEquals(CommentsReplies.class.getName(), replies.getComponent().getClassName());
		// 801 is the id of the post "Can't wait for the new album!", handed to its replies screen.
		assertEquals("801", replies.getStringExtra(IntentExtras.get("commentId")));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void mapMarksThePostsWithAPlaceAndOpensTheirReplies() throws Exception {
		FanWall wall = open(tab("FanWallViewController"));
		final FanWallMaps map = (FanWallMaps) AppUnderTest.tab(wall, wall.getString(R.string.map));
		// Reads the private markers list by reflection; it is the live list, so the await sees
		// markers as the map adds them.
		Field field = FanWallMaps.class.getDeclaredField("markers");
		field.setAccessible(true);
		final List<Marker> markers = (List<Marker>) field.get(map);
		Screens.await(() -> markers.size() >= 2);
		Marker ada = null;
		// Picks the marker titled with the fan's nickname; null entries are skipped.
		for (Marker m : markers) if (m != null && "Ada".equals(m.getTitle())) ada = m;
		assertEquals("Can't wait for the new album!", ada.getSnippet());

		ada.showInfoWindow(); // tapped
		View title = AppUnderTest.findText(map.map.getView(), "Ada");
		while (!title.hasOnClickListeners()) title = (View) title.getParent();
		title.performClick();
		Intent replies = shadowOf(map).getNextStartedActivity();
		assertEquals(CommentsReplies.class.getName(), replies.getComponent().getClassName());
		assertEquals("801", replies.getStringExtra(IntentExtras.get("commentId")));
	}

	@Test
	public void aPostOnTheSecondPageIsFlaggedFromItsMenu() throws Exception {
		BackendServer server = BackendServer.running();
		NSDictionary feed = server.feed("comments");
		NSArray before = (NSArray) feed.get("comments");
		List<NSObject> more = new ArrayList<NSObject>(Arrays.asList(before.getArray()));
		// Thirty clones of the second stored post with ids 900 to 929 and bodies "Post 0" to "Post
		// 29"; as the newest posts they fill the first page and push the originals to the second.
		for (int i = 0; i < 30; i++) { // newer posts than those there: the first page
			NSDictionary post = ((NSDictionary) before.objectAtIndex(1)).clone();
			post.put(server.key("K_ID"), String.valueOf(900 + i));
			post.put(server.key("K_BODY"), "Post " + i);
			more.add(post);
		}
		// Replaces the feed's list; the finally block restores the original array even when an
		// assertion fails.
		feed.put("comments", new NSArray(more.toArray(new NSObject[0])));
		try {
			FanWall wall = open(tab("FanWallViewController"));
			Activity recentTab = AppUnderTest.tab(AppUnderTest.tab(wall, wall.getString(R.string.wall)), wall.getString(R.string.recent));
			final ListView recent = ((FanWallListAbstract) recentTab).getListView();
			Screens.await(() -> row(recent, "Post 29") >= 0);
			// Scrolling to the last row and idling lets the footer button for the next page be
			// laid out before it is tapped.
			recent.setSelection(recent.getCount() - 1);
			StartApp.idle(100);
			Screens.tap(recentTab.findViewById(R.id.footer_button));
			// The original post shows only after the next page has loaded.
			Screens.await(() -> row(recent, "Front row in Lyon.") >= 0);
			AppUnderTest.contextMenu(recent, row(recent, "Front row in Lyon."), wall.getString(R.string.flag));
			AppUnderTest.press(AlertDialog.BUTTON_POSITIVE);
			// The flag path ends with the band id and the id 803 of the flagged post.
			assertEquals("/flag_comment/1588/803", AppUnderTest.awaitPost("flag_comment", 1).get("path"));
		} finally {
			feed.put("comments", before);
		}
	}
}
