package com.zalralor.app_1588.categories;

import static com.zalralor.app_1588.Screens.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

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
		awaitTexts(categories, "On stage", "In the studio"); // no "All": the app has in-app purchases

		tap(categories, "On stage");
		Intent intent = started(categories);
		assertEquals(Photos.class.getName(), intent.getComponent().getClassName());
		assertEquals("21", intent.getStringExtra(IntentExtras.get("categoryId")));
		assertEquals("On stage", intent.getStringExtra(IntentExtras.get("title")));
	}
}
