/*
 * Checks that the photos tab shows a three-item grid, and that tapping the second item starts
 * PhotosGallery with guid 402, whose screen then shows the caption Backstage.
 */
package com.zalralor.app_1588.photos;

import static com.zalralor.app_1588.Screens.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.zalralor.constants.IntentExtras;
import com.zalralor.useractions.AppUnderTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosTest {

	@Before
	public void setUp() throws Exception {
		AppUnderTest.start();
	}

	@Test
	public void gridPhotoOpensInTheGalleryWithItsCaption() throws Exception {
		Activity photos = open(tab("PhotosViewController"));
		GridView grid = first(photos.getWindow().getDecorView(), GridView.class);
		await(() -> grid.getChildCount() == 3);

		// Index 1 is the second grid item, the one whose guid 402 is asserted next.
		tapItem(photos, GridView.class, 1);
		Intent gallery = started(photos);
		assertEquals(PhotosGallery.class.getName(), gallery.getComponent().getClassName());
		assertEquals("402", gallery.getStringExtra(IntentExtras.get("guid")));
		// open builds the started gallery, and awaitTexts waits until the caption is shown.
		awaitTexts(open(gallery), "Backstage");
	}
}
