package com.zalralor.app_1588.fanwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.App;
import com.zalralor.useractions.AppUnderTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FanWallTest {

	@Before
	public void setUp() throws Exception {
		AppUnderTest.start();
		AppUnderTest.signIn();
	}

	private static int row(ListView list, String body) {
		return AppUnderTest.position(list, R.string.K_BODY, body);
	}

	@Test
	public void wallShowsEveryPostAndTheOnePostedFromItsMenu() throws Exception {
		FanWall wall = Robolectric.buildActivity(FanWall.class, new Intent(App.get(), FanWall.class)).setup().get();
		Activity wallTab = AppUnderTest.tab(wall, wall.getString(R.string.wall));
		final ListView recent = ((FanWallListAbstract) AppUnderTest.tab(wallTab, wall.getString(R.string.recent))).getListView();
		AppUnderTest.await("the wall", () -> row(recent, "Can't wait for the new album!") >= 0);
		assertTrue(row(recent, "Front row in Lyon.") >= 0);

		AppUnderTest.tap(wall, AppUnderTest.optionsMenu(wall), wall.getString(R.string.comment));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.post_comment_text)).setText("Hello wall");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("/comments_post/1588/fanwall/1588/0/" + ConfigManager.get().getDeviceId(),
				AppUnderTest.awaitPost("comments_post", 1).get("path"));
		AppUnderTest.await("the post on the wall", () -> row(recent, "Hello wall") >= 0);

		// the photos tab: the posts with a photo
		Activity photosTab = AppUnderTest.tab(wall, wall.getString(R.string.photos));
		final GridView photos = (GridView) AppUnderTest.tab(photosTab, wall.getString(R.string.recent)).findViewById(R.id.photos_grid);
		AppUnderTest.await("the photos", () -> photos.getAdapter().getCount() > 0);
		assertEquals(1, photos.getAdapter().getCount());
	}
}
