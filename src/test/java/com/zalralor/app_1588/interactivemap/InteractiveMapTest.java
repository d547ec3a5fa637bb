/*
 * Checks that the static map link opens InteractiveMapPreload, which shows the "feature not
 * supported" toast and finishes itself at once.
 */
package com.zalralor.app_1588.interactivemap;

import static com.zalralor.app_1588.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalralor.app_1588.R;
import com.zalralor.useractions.AppUnderTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InteractiveMapTest {

	@Test
	public void interactiveMapSaysItIsNotSupportedAndCloses() throws Exception {
		AppUnderTest.start();
		Activity map = open(link(host(), "moro://MRStaticMapViewController"));
		assertEquals(InteractiveMapPreload.class, map.getClass());
		assertEquals(map.getString(R.string.feature_not_supported), ShadowToast.getTextOfLatestToast());
		// isFinishing is true once finish() has been called, so the screen closes itself instead
		// of staying open.
		assertTrue(map.isFinishing());
	}
}
