/*
 * Checks the categories screens opened from links. A photos category opens the photos screen
 * filtered by the id and title extras it carries, and the shows categories list holds only its own
 * entries.
 */
package com.zalralor.app_1588.categories;

import static com.zalralor.app_1588.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.zalralor.app_1588.photos.Photos;
import com.zalralor.constants.IntentExtras;
import com.zalralor.useractions.AppUnderTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CategoriesTest {

	@Before
	public void setUp() throws Exception {
		AppUnderTest.start();
	}

	@Test
	public void categoryOpensItsSectionWithTheCategory() throws Exception {
		Activity categories = open(link(host(), "moro://PhotosCategoriesViewController"));
		assertEquals(Categories.class, categories.getClass());
		awaitTexts(categories, "On stage", "Off stage"); // no "All": the app has in-app purchases

		tap(categories, "On stage");
		Intent intent = started(categories);
		assertEquals(Photos.class.getName(), intent.getComponent().getClassName());
		// The category travels as id and title extras; the grid below counts its child views to
		// check that the photos screen filtered on them.
		assertEquals("21", intent.getStringExtra(IntentExtras.get("categoryId")));
		assertEquals("On stage", intent.getStringExtra(IntentExtras.get("title")));
		Activity photos = open(intent);
		GridView grid = first(photos.getWindow().getDecorView(), GridView.class);
		await(() -> grid.getChildCount() == 2); // On stage's 2 of the 3 photos

		// A categories link with another controller name lists another section's categories, so
		// none of the photo categories show there.
		Activity shows = open(link(host(), "moro://ShowsCategoriesViewController"));
		awaitTexts(shows, "Concerts", "Sessions");
		assertFalse(texts(shows).contains("On stage"));
	}
}
