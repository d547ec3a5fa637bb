package com.zalralor.app_1588.moroconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.Screens;
import com.zalralor.app_1588.home.Home;
import com.zalralor.app_1588.startup.Main;
import com.zalralor.app_1588.startup.StartApp;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.IntentExtras;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartApp.AppIdResources.class)
public class MoroConnectGalleryTest {

	@After
	public void closeScreens() {
		// The app id lives in a static field, so it is cleared after each test, or later tests in
		// the same run would start as app 1219.
		StartApp.AppIdResources.appId = null;
		StartApp.closeScreens();
	}

	/** The gallery as Main's login form starts it (MainTest) with the username and password typed. */
	private static MoroConnectGallery login(String username, String password) throws Exception {
		// Set before the new process starts, so startup reads this app id.
		StartApp.AppIdResources.appId = "1219";
		BackendServer.running();
		StartApp.newProcess();
		Intent login = new Intent(RuntimeEnvironment.getApplication(), MoroConnectGallery.class)
				.putExtra(IntentExtras.get("username"), username).putExtra(IntentExtras.get("password"), password);
		return Robolectric.buildActivity(MoroConnectGallery.class, login).setup().get();
	}

	@Test
	public void aWrongLoginIsRefused() throws Exception {
		MoroConnectGallery gallery = login("fan", "wrong");
		TextView message = (TextView) gallery.findViewById(R.id.message);
		Screens.await(() -> message.getVisibility() == View.VISIBLE);
		assertEquals(gallery.getString(R.string.no_apps), message.getText().toString());
		assertTrue(Screens.readable(message));
		assertEquals(0, ((Gallery) gallery.findViewById(R.id.gallery)).getAdapter().getCount());
	}

	@Test
	public void theLoginsAppsAreListedAndThePickedOneStarts() throws Exception {
		MoroConnectGallery gallery = login("fan", "secret");
		BackendServer server = BackendServer.running();
		TextView appName = (TextView) gallery.findViewById(R.id.app_name);
		Screens.await(() -> "App 1588".equals(appName.getText().toString()));
		List<Map<String, String>> asked = server.posted("moro_connect");
		// The latest post is checked, since earlier logins in the run may have posted too.
		assertEquals("fan", asked.get(asked.size() - 1).get("email"));
		assertEquals("secret", asked.get(asked.size() - 1).get("password"));

		Gallery apps = (Gallery) gallery.findViewById(R.id.gallery);
		assertEquals(2, apps.getAdapter().getCount());
		// Picking the second app must update the name shown under the gallery.
		apps.setSelection(1);
		Screens.await(() -> "Localhost Live".equals(appName.getText().toString()));
		View dots = gallery.findViewById(R.id.page_control);
		assertTrue(Screens.onScreen(dots) && Screens.readable(dots, Color.WHITE) && Screens.readable(appName));
		Screens.tap(gallery.findViewById(R.id.launch_btn));
		// Launching restarts Main with the picked app id rather than opening the app directly.
		Intent restart = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Main.class.getName(), restart.getComponent().getClassName());
		assertEquals("2077", restart.getStringExtra(IntentExtras.get("appId")));

		// the app starts again as the picked one
		StartApp.start(restart);
		// Waits up to 10000 ms for startup to reach Home.
		Activity home = StartApp.follow(Home.class.getName(), 10000).get();
		// After the restart the configuration belongs to the picked app, not app 1588.
		assertEquals("2077", ConfigManager.get().getAppId());
		Screens.await(() -> Arrays.asList("Gigs", "Streams").equals(StartApp.texts(home.findViewById(R.id.launcher)))); // its own tabs
		Screens.tap(home, "Gigs"); // on the screen (its configuration has no player bar)
	}
}
