/*
 * Checks the lightshow update check against the local lightshow server. The controller's startup
 * check downloads the show page, writes it into the engine's score folder and stores its version
 * in shared preferences. The engine skips the download when that version is already stored. The
 * server starts once for the class.
 */
package com.sellelor.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import standin.StandInServer;
import standin.sellelor.LightshowServer;

@RunWith(RobolectricTestRunner.class)
public class WhamControllerTest {

	private Context app;

	@BeforeClass
	public static void startLightshowServer() throws Exception {
		LightshowServer.INSTANCE.start(LightshowServer.PORT);
	}

	/** A fresh controller and engine for this test's application. */
	@Before
	public void newApplication() throws Exception {
		// Setting each private static instance field to null by reflection makes the next
		// getInstance build a new object for the current application.
		for (Class<?> singleton : new Class<?>[] { WhamController.class, FFTEngine.class }) {
			Field instance = singleton.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		app = RuntimeEnvironment.getApplication();
	}

	private File page() {
		return new File(FFTEngine.getInstance(app).getScoreFolder(), "index.html");
	}

	@Test
	public void theStartupCheckFetchesTheCurrentShow() throws Exception {
		WhamController.getInstance(app).checkForLightshowUpdates();
		SharedPreferences prefs = app.getSharedPreferences("updateCheckPrefs", Context.MODE_PRIVATE);
		// Polls for up to 250 x 20 ms, about five seconds, because the version is stored only
		// after the check has finished; the loop stops as soon as it appears.
		for (int i = 0; i < 250 && prefs.getString("scoreVersion", null) == null; i++) {
			Thread.sleep(20);
		}

		assertEquals("1", prefs.getString("scoreVersion", null));
		assertArrayEquals(StandInServer.data("sellelor/files/index.html"), Files.readAllBytes(page().toPath()));
		// The analytics request has to carry the app bundle, the version, the device type and the
		// platform release.
		assertTrue(LightshowServer.INSTANCE.analytics.contains("bundle=com.zalralor.app_1588&version=1.0&device="
				+ new UpdateCheckBridgeImpl(app).getDeviceType() + "&os=" + android.os.Build.VERSION.RELEASE));
	}

	@Test
	public void aShowAlreadyHeldIsNotFetchedAgain() {
		// Storing version 1 beforehand matches the served show, so updateNow writes no page.
		DDUtil.setUserPropertyStatic(app, "scoreVersion", "1".getBytes());
		FFTEngine.getInstance(app).updateNow();

		assertFalse(page().exists());
	}
}
