/*
 * Robolectric tests of the home screen and what it starts: launcher buttons and the intents they
 * fire, a paywalled section, the modal pop-up from the home feed, push registration with GCM and
 * the backend, the chain of start-up prompts, the reload offer after a configuration change while
 * away, and geofence alerts. Most tests change the test backend's feeds or the shadowed system
 * services, start the app with StartApp.startToHome, then drive time with StartApp.idle and poll
 * with Screens.await. Feed changes are undone in finally blocks, and the screens are closed after
 * each test.
 */
package com.zalralor.app_1588.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.zalralor.app_1588.Biography;
import com.zalralor.app_1588.InAppPurchaseList;
import com.zalralor.app_1588.Links;
import com.zalralor.app_1588.R;
import com.zalralor.app_1588.Screens;
import com.zalralor.app_1588.gcm.GCMIntentService;
import com.zalralor.app_1588.startup.StartApp;
import com.zalralor.app_1588.tour.Tour;
import com.zalralor.app_1588.videos.Livestream;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

	/**
	 * Closes the screens a test opened so they do not linger into the next one.
	 */
	@After
	public void closeScreens() {
		StartApp.closeScreens();
	}

	@Test
	public void aTabOfHomeOpensItsScreen() throws Exception {
		Activity home = StartApp.startToHome().get();
		launcherButton(home, "Biography").performClick();

		Intent opened = StartApp.nextStarted();
		assertEquals(Biography.class.getName(), opened.getComponent().getClassName());
		// The launcher hands its label on as the title extra.
		assertEquals("Biography", opened.getStringExtra(IntentExtras.get("title")));
		Activity bio = StartApp.start(opened).get();
		// Gives the page time to load before the WebView's last loaded data is read.
		StartApp.idle(1000);
		WebView page = Screens.first(bio.getWindow().getDecorView(), WebView.class);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("App 1588 is a band"));
	}

	/** Each launcher entry, tapped on its page of the 3x3 grid, opens its screen; so does the live stream's Links row. */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void everyLauncherEntryOpensItsScreenFromItsPage() throws Exception {
		Activity home = StartApp.startToHome().get();
		HorizontalScrollView launcher = home.findViewById(R.id.launcher);
		List<String> opened = new ArrayList<String>();
		Intent links = null;
		int i = 0;
		for (View button : launcher.getTouchables()) {
			if (!(button instanceof LauncherButton)) continue;
			// Nine buttons per page of the 3x3 grid: i from 0 to 8 scrolls to x 0, i 9 to 17 to
			// one launcher width, e.g. i 9 gives 9 / 9 * width = width; i counts only
			// LauncherButtons.
			launcher.scrollTo(i++ / 9 * launcher.getWidth(), 0);
			Rect seen = new Rect();
			// The button must be wholly visible on its page, so its visible rectangle is as wide
			// as the button.
			assertTrue(button.getGlobalVisibleRect(seen) && seen.width() == button.getWidth());
			button.performClick();
			Intent intent = StartApp.nextStarted();
			// Keeps the Links intent so the screen can be opened after the loop.
			if (intent.getComponent().getClassName().equals(Links.class.getName())) links = intent;
			// Records the simple class name by dropping everything up to the last dot.
			opened.add(intent.getComponent().getClassName().replaceAll(".*\\.", ""));
		}
		// The launcher's order; ItemsList appears twice because two entries open that screen.
		assertEquals(Arrays.asList("News", "Music", "DiscographyList", "Photos", "Videos", "Tour", "FanWall", "Locations",
				"Polls", "ItemsList", "Links", "Biography", "MailingList", "About", "UserAccount", "Favorites", "Store",
				"Commerce", "InAppPurchaseList", "TipCalculator", "Sessions", "InteractiveMapPreload", "Roster",
				"SportsSchedule", "SportsStandings", "Attendees", "Menus", "DirectoryList", "ItemsList", "Features",
				"Categories", "TopUsers", "Badges", "WhamActivity"), opened);

		Activity linksScreen = StartApp.start(links).get();
		Screens.awaitTexts(linksScreen, "Live stream");
		Screens.tap(linksScreen, "Live stream");
		assertEquals(Livestream.class.getName(), StartApp.nextStarted().getComponent().getClassName());
	}

	@Test
	public void thePaywalledSectionMeetsThePaywall() throws Exception {
		Activity home = StartApp.startToHome().get();
		launcherButton(home, "Live in Lyon").performClick();   // billing answers unpaid: the section stays locked
		Intent opened = StartApp.nextStarted();
		assertEquals(InAppPurchaseList.class.getName(), opened.getComponent().getClassName());
		// The purchase list shows the locked concert as the item to buy.
		Screens.awaitTexts(StartApp.start(opened).get(), "Live in Lyon (full concert)");
	}

	/**
	 * Takes the first view showing the label and climbs to its enclosing LauncherButton, since the
	 * text may sit in a child of it.
	 */
	private static View launcherButton(Activity home, String label) {
		ArrayList<View> found = new ArrayList<View>();
		home.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		View button = found.get(0);
		while (!(button instanceof LauncherButton)) button = (View) button.getParent();
		return button;
	}

	/** The home data's modal pop-up: its action button opens its link, its close button closes it. */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void theModalsActionOpensItsLink() throws Exception {
		Dialog modal = modal();
		assertTrue(Screens.readable((TextView) modal.findViewById(R.id.title_text)));
		assertTrue(Screens.readable((TextView) modal.findViewById(R.id.detail_text)));
		Screens.tap(modal.findViewById(R.id.action_button));
		Screens.await(() -> !modal.isShowing());
		assertEquals(Tour.class.getName(), StartApp.nextStarted().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void theModalsCloseButtonClosesIt() throws Exception {
		Dialog modal = modal();
		TextView close = (TextView) modal.findViewById(R.id.close_button);
		assertEquals("Close", close.getText().toString());   // a word on the bar colour, where the art was blank
		assertTrue(Screens.readable(close));
		Screens.tap(close);
		Screens.await(() -> !modal.isShowing());
	}

	/** Starts the app with the home data holding a modal, until Home shows it. */
	private static Dialog modal() throws Exception {
		BackendServer server = BackendServer.running();
		// The modal entry: id, title, text, action title and link, and an image the backend serves
		// on its port.
		NSDictionary home = server.feed("home"), modal = new NSDictionary();
		modal.put(server.key("K_ID"), "1");
		modal.put(server.key("K_TITLE"), "New dates");
		modal.put(server.key("K_DETAIL_TEXT"), "The autumn shows are on sale.");
		modal.put(server.key("K_ACTION_TITLE"), "See the dates");
		modal.put(server.key("K_ACTION_URL"), "moro://TourBusViewController");
		modal.put(server.key("K_ONE_X"), "http://mblrd@127.0.0.1:" + BackendServer.PORT + "/i/200-200/ca/bW9kYWwuanBn");
		home.put("modal", modal);
		// The modal is removed in finally whether or not Home shows it, so later tests start with
		// a home feed without one.
		try {
			StartApp.startToHome();
			// Waits until Home has shown the modal as an ActionModalDialog.
			Screens.await(() -> ShadowDialog.getLatestDialog() instanceof ActionModalDialog);
		} finally {
			home.remove("modal");
		}
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void acceptedPushIsRegisteredWithGcmAndTheBackend() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo googleServices = new PackageInfo();
		googleServices.packageName = "com.google.android.gsf";
		// Installs a package named com.google.android.gsf in the shadow package manager, so checks
		// for Google's services find it.
		shadowOf(app.getPackageManager()).installPackage(googleServices);
		BackendServer server = BackendServer.running();
		// Counts the earlier saves so the test reads only the one this start causes.
		int before = server.posted("push_service_save").size();
		StartApp.startToHome();
		StartApp.idle(6000);   // Home's ordered tasks start after 5 s: the push prompt
		// Accepts the push prompt.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartApp.idle(200);

		Intent register = startedService("com.google.android.c2dm.intent.REGISTER");
		assertEquals("YOUR_GCM_SENDER_ID", register.getStringExtra("sender"));
		// Google's services answer with a registration id, through the app's GCM receiver and intent service
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory(app.getPackageName())
				.putExtra("registration_id", "gcm-id-1588"));
		StartApp.idle(200);
		// Robolectric does not run started intent services on its own, so the test builds
		// GCMIntentService with the intent the receiver started and handles it directly.
		Robolectric.buildIntentService(GCMIntentService.class, startedService(GCMIntentService.class.getName())).create().handleIntent();
		// Polls up to 50 times, 100 ms apart (about 5 s), until the backend has a new
		// push_service_save call.
		for (int i = 0; i < 50 && server.posted("push_service_save").size() == before; i++) Thread.sleep(100);
		// Index before is the first save beyond those counted at the start.
		Map<String, String> saved = server.posted("push_service_save").get(before);
		assertEquals("gcm-id-1588", saved.get("token"));
		assertEquals("1588", saved.get("band_id"));
	}

	@Test
	public void backOnThePromptsGoesOnToTheNextTask() throws Exception {
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With the network provider enabled, the geofencing task can ask for location updates.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		StartApp.startToHome();
		// Stored before the ordered tasks start at 5 s, so a golden-ticket reward prompt follows
		// the mailing-list one.
		PreferenceManager.get().setString("golden_ticket", "1501"); // found meanwhile
		StartApp.idle(6000);
		ShadowAlertDialog.getLatestAlertDialog().cancel(); // Back
		StartApp.idle(2000);   // the geofencing task fetches the fences and listens to the location
		// A registered location listener shows the geofencing task ran after Back dismissed the
		// push prompt.
		assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());

		// Back on the mailing list's prompt: on to the golden ticket
		Screens.await(() -> ShadowDialog.getLatestDialog().isShowing() && PreferenceManager.get().getBoolean("mailingListPromptShown"));
		ShadowDialog.getLatestDialog().cancel();
		// The golden-ticket dialog is recognised by its reward_title view.
		Screens.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.reward_title) != null);
	}

	@Test
	public void backFromAnotherAppANewConfigurationOffersAReload() throws Exception {
		ActivityController<? extends Activity> home = StartApp.startToHome();
		ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
		launcher.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		ActivityManager tasks = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		// A running task topped by the launcher while Home pauses and stops is how the test stands
		// for leaving to another app.
		shadowOf(tasks).setTasks(Arrays.asList(launcher));
		home.pause().stop(); // the user went to another app
		NSDictionary config = BackendServer.running().feed("config");
		String changed = BackendServer.running().key("K_CUSTOM_MESSAGE");
		// put returns the earlier value, restored in the finally block.
		NSObject before = config.put(changed, "New tour dates!");
		try {
			shadowOf(tasks).setTasks(new ArrayList<ActivityManager.RunningTaskInfo>());
			home.restart().resume();
			String reload = home.get().getString(R.string.reload_content_message);
			// The changed custom message makes the fetched configuration differ, so the reload
			// prompt appears on return.
			Screens.await(() -> StartApp.visibleTexts(home.get()).contains(reload));
			assertNotNull(ShadowDialog.getLatestDialog().getWindow().getAttributes().token); // a window of the screen's
		} finally {
			config.put(changed, before);
		}
	}

	/** The last service started with that action or class. */
	private static Intent startedService(String actionOrClass) {
		// Keeps the last match on action or component class name; null when nothing matched.
		Intent found = null;
		for (Intent service : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			if (actionOrClass.equals(service.getAction())
					|| service.getComponent() != null && actionOrClass.equals(service.getComponent().getClassName())) found = service;
		}
		return found;
	}

	@Test
	public void enteringAGeofenceShowsItsMessageAndIsTracked() throws Exception {
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		BackendServer server = BackendServer.running();
		StartApp.startToHome();
		StartApp.idle(6000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // no push
		StartApp.idle(2000);   // the geofencing task fetches the fences and listens to the location

		Location venue = new Location(LocationManager.GPS_PROVIDER);
		venue.setLatitude(45.764);
		venue.setLongitude(4.8355);
		venue.setTime(System.currentTimeMillis());
		// A GPS fix at one of the fetched fences, stamped with the current time.
		shadowOf(locations).simulateLocation(venue);
		StartApp.idle(500);

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("You are near Le Loopback: the show starts at 20:00.", shadowOf(alert).getMessage().toString());
		List<String> tracked = new ArrayList<String>();
		// Polls the track_logger calls up to 50 times, 100 ms apart, for the fence's alert-fired
		// event, rebuilding the list of paths each time.
		for (int i = 0; i < 50 && !tracked.toString().contains("alert-fired-1301"); i++) {
			Thread.sleep(100);
			tracked.clear();
			for (Map<String, String> call : server.posted("track_logger")) tracked.add(call.get("path"));
		}
		// The tracked paths serve as the failure message.
		assertTrue(tracked.toString(), tracked.toString().contains("alert-fired-1301"));
	}
}
