/*
 * Follows a feature banner from the features screen to its sections screen, opened with the
 * feature's guid, and from a section on to that section's screen. It then opens a feature guid the
 * backend does not know and checks that only the action bar title remains once loading ends.
 */
package com.zalralor.app_1588.features;

import static com.zalralor.app_1588.Screens.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.tour.Tour;
import com.zalralor.constants.IntentExtras;
import com.zalralor.useractions.AppUnderTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeaturesTest {

	@Before
	public void setUp() throws Exception {
		AppUnderTest.start();
	}

	@Test
	public void featureBannerLeadsThroughItsSectionsToTheirScreens() throws Exception {
		Activity features = open(link(host(), "moro://FeaturesViewController"));
		awaitTexts(features, "The autumn tour", "Handshake, the first album");

		tap(features, "The autumn tour");
		Intent intent = started(features);
		assertEquals(FeaturesCategories.class.getName(), intent.getComponent().getClassName());
		assertEquals("1401", intent.getStringExtra(IntentExtras.get("guid")));
		Activity feature = open(intent);
		// The sections screen shows the feature's title in upper case above its section names.
		awaitTexts(feature, "THE AUTUMN TOUR", "Dates and tickets", "Photos from the road");

		tap(feature, "Dates and tickets");
		assertEquals(Tour.class.getName(), started(feature).getComponent().getClassName());

		Activity unknown = open(link(host(), "moro://FeaturesDetailViewController?guid=1499")); // not found
		// The large progress view turning GONE marks the end of loading, after which the screen's
		// texts can be compared.
		await(() -> unknown.findViewById(R.id.progress_component_large).getVisibility() == View.GONE);
		assertEquals(Arrays.asList("App 1588"), texts(unknown)); // the action bar's title, no feature nor sections
	}
}
