/*
 * Tests startup.Main through StartApp's helpers. A normal start reaches Home, whose launcher shows
 * the served config's tab labels in order, and starts the media notification service. Without
 * network, Main offers a retry that does nothing until the network returns. With app_id 1219, Main
 * shows a login form once the CMS page loads and passes the entered credentials to
 * MoroConnectGallery. AppIdResources is installed as a shadow so that the app_id string can be
 * swapped, and each test's screens are destroyed afterwards.
 */
package com.zalralor.app_1588.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.zalralor.app_1588.R;
import com.zalralor.app_1588.Screens;
import com.zalralor.app_1588.home.Home;
import com.zalralor.app_1588.moroconnect.MoroConnectGallery;
import com.zalralor.constants.IntentExtras;
import com.zalralor.mediaplayer.MediaPlayerNotificationService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartApp.AppIdResources.class)
public class MainTest {

	/**
	 * Destroys the screens that StartApp built, so that Home's music task leaves no binding in
	 * static fields for the next test.
	 */
	@After
	public void closeScreens() {
		StartApp.closeScreens();
	}

	@Test
	public void theStartReachesHomeWithTheTabsOfTheServedConfig() throws Exception {
		Activity home = StartApp.startToHome().get();

		BackendServer server = BackendServer.running();
		List<String> served = new ArrayList<String>();
		// Collects ICON_TEXT from each K_TAB_DATA entry of the served config, lower-cased with
		// Locale.ROOT so that label case does not count.
		for (NSObject tab : ((NSArray) server.feed("config").objectForKey(server.key("K_TAB_DATA"))).getArray()) {
			served.add(((NSDictionary) tab).objectForKey(server.key("ICON_TEXT")).toString().toLowerCase(Locale.ROOT));
		}
		List<String> shown = new ArrayList<String>();
		// texts returns the shown TextViews in tree order, so the equality also checks the order
		// of the tabs.
		for (String text : StartApp.texts(home.findViewById(R.id.launcher))) shown.add(text.toLowerCase(Locale.ROOT));
		assertEquals(served, shown);
		// Home's music player task got the player service's binder and started its notification service
		List<String> started = new ArrayList<String>();
		// Lists every service started in the application by class name.
		for (Intent service : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			started.add(service.getComponent().getClassName());
		}
		assertTrue(started.contains(MediaPlayerNotificationService.class.getName()));
	}

	@Test
	public void withoutNetworkNorSavedConfigMainOffersToRetry() throws Exception {
		BackendServer.running();
		// Resets the static state of earlier tests before Main is built offline.
		StartApp.newProcess();
		StartApp.setNetwork(false);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertTrue(StartApp.visibleTexts(main).contains(main.getString(R.string.unable_connect)));
		assertTrue(Screens.readable((TextView) main.findViewById(R.id.no_init_title)) && Screens.readable((TextView) main.findViewById(R.id.no_init_body)));

		main.findViewById(R.id.splash_image).performClick();
		// 3.5 s of looper time and real time pass; with no network nothing is started, and the
		// progress bar is GONE again.
		StartApp.idle(3500);
		assertNull(StartApp.nextStarted());
		assertEquals(View.GONE, main.findViewById(R.id.progress_bar).getVisibility());

		StartApp.setNetwork(true);
		main.findViewById(R.id.splash_image).performClick();
		// Once the network is back, a second tap must reach Home within 10 s.
		StartApp.follow(Home.class.getName(), 10000);
	}

	@Test
	public void aMoroConnectAppAsksForItsLoginFirst() throws Exception {
		// Sets the app_id string through the shadow; it is reset in finally so that later tests
		// get the app's own id.
		StartApp.AppIdResources.appId = "1219";
		try {
			StartApp.newProcess();
			Main main = Robolectric.buildActivity(Main.class).setup().get();
			// The form stays hidden until the page load is played.
			assertEquals(View.GONE, main.findViewById(R.id.login_form).getVisibility());
			StartApp.cmsLoginPageLoaded(main);
			assertEquals(View.VISIBLE, main.findViewById(R.id.login_form).getVisibility());
			assertTrue(main.findViewById(R.id.login_button).isEnabled());

			((EditText) main.findViewById(R.id.username)).setText("fan");
			((EditText) main.findViewById(R.id.password)).setText("secret");
			main.findViewById(R.id.login_button).performClick();
			Intent gallery = StartApp.nextStarted();
			assertEquals(MoroConnectGallery.class.getName(), gallery.getComponent().getClassName());
			// Username and password reach the gallery as intent extras.
			assertEquals("fan", gallery.getStringExtra(IntentExtras.get("username")));
			assertEquals("secret", gallery.getStringExtra(IntentExtras.get("password")));
		} finally {
			StartApp.AppIdResources.appId = null;
		}
	}
}
