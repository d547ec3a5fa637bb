/*
 * Checks that the settings screen loads the user's options, sends changes when it is left, and
 * shows them on the next visit. Two checkboxes are toggled. Pausing and stopping the screen then
 * leads to a profile_update post carrying the messaging choice, while the fanwall refresh choice
 * lands in the local preference fanwallAutoRefreshEnabled. A second settings screen then shows
 * both as unchecked. Without Google services it has no push option.
 */
package com.zalralor.app_1588.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.preference.CheckBoxPreference;

import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.app_1588.Screens;
import com.zalralor.useractions.AppUnderTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserSettingsTest {

	@Before
	public void setUp() throws Exception {
		AppUnderTest.start();
		AppUnderTest.signIn();
	}

	@Test
	@SuppressWarnings("deprecation")
	public void changedSettingsAreSavedWhenLeavingAndReadBack() throws Exception {
		ActivityController<UserSettings> controller = Robolectric.buildActivity(UserSettings.class,
				new Intent(App.get(), UserSettings.class)).setup();
		final UserSettings settings = controller.get();
		final CheckBoxPreference messaging = (CheckBoxPreference) settings.findPreference("direct_messaging");
		// Waiting until the box is checked means the served value is in place, so the click flips
		// it from true to false.
		Screens.await(() -> messaging.isChecked());
		messaging.performClick(settings.getPreferenceScreen());
		CheckBoxPreference refresh = (CheckBoxPreference) settings.findPreference("fanwall_auto_refresh");
		refresh.performClick(settings.getPreferenceScreen());
		// The update is awaited only after pause and stop; the clicks alone are not expected to
		// send it.
		controller.pause().stop();

		Map<String, String> update = AppUnderTest.awaitPost("profile_update", 1);
		assertEquals("/profile_update/1588/" + ConfigManager.get().getDeviceId(), update.get("path"));
		assertEquals("false", update.get("direct_messaging"));
		// A default of true makes a missing key fail the check, so the stored value must be an
		// explicit false.
		assertFalse(PreferenceManager.get().getBoolean("fanwallAutoRefreshEnabled", true));

		final UserSettings again = Robolectric.buildActivity(UserSettings.class, new Intent(App.get(), UserSettings.class)).setup().get();
		final CheckBoxPreference geofencing = (CheckBoxPreference) again.findPreference("geofenced_messaging");
		// The geofencing box being checked marks the second screen's data as loaded before the
		// other boxes are read.
		Screens.await(() -> geofencing.isChecked());
		assertFalse(((CheckBoxPreference) again.findPreference("fanwall_auto_refresh")).isChecked());
		assertFalse(((CheckBoxPreference) again.findPreference("direct_messaging")).isChecked());
		assertTrue(again.findPreference("push_notifications") == null); // no Google services: no push
	}
}
