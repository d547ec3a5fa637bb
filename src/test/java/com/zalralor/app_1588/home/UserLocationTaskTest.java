/*
 * Checks that the Home screen reports where the device is to the backend. The test starts the app
 * and opens Home in a new process. It then pushes a GPS fix into the location manager held by
 * LocationHelper and waits for a new "location_logger" post. That post must carry the fix's
 * coordinates, the device id and band id "1588". The @After hook closes the screens StartApp
 * opened, so the next test doesn't find them.
 */
package com.zalralor.app_1588.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.zalralor.app_1588.startup.StartApp;
import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.App;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.app_1588.Screens;
import com.zalralor.useractions.AppUnderTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserLocationTaskTest {

	@After
	public void closeScreens() {
		StartApp.closeScreens();
	}

	@Test
	public void homeLogsWhereTheDeviceIs() throws Exception {
		AppUnderTest.start();
		// Counting the earlier posts first lets the wait below tell the post this test causes from
		// any that start-up already sent.
		int before = BackendServer.running().posted("location_logger").size();
		StartApp.newProcess(); // Home binds the player
		StartApp.start(new Intent(App.get(), Home.class));

		// a GPS fix (the provider that a device has on; LocationHelper listens to it)
		Field manager = LocationHelper.class.getDeclaredField("locMgr");
		// The manager is read with get(null), so locMgr must be a static field; setAccessible is
		// needed because the field is not public.
		manager.setAccessible(true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(45.764);
		fix.setLongitude(4.8357);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		// simulateLocation hands the fix to the listeners registered on that manager; the
		// assertions below expect the same strings "45.764" and "4.8357" back.
		shadowOf((LocationManager) manager.get(null)).simulateLocation(fix);

		Screens.await(() -> BackendServer.running().posted("location_logger").size() > before);
		List<Map<String, String>> logged = BackendServer.running().posted("location_logger");
		// Only the newest post is checked, so earlier posts with other values can't fail the test.
		Map<String, String> posted = logged.get(logged.size() - 1);
		assertEquals("45.764", posted.get("lat"));
		assertEquals("4.8357", posted.get("lon"));
		assertEquals(ConfigManager.get().getDeviceId(), posted.get("device_id"));
		assertEquals("1588", posted.get("band_id"));
	}
}
