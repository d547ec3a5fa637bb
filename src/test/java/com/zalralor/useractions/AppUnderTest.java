package com.zalralor.useractions;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.view.Window;

import com.android.internal.view.menu.MenuBuilder;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.Screens;
import com.zalralor.config.ConfigHelper;
import com.zalralor.config.ConfigManager;
import com.zalralor.events.MoroLocationListener;
import com.zalralor.helpers.App;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.models.DataRow;

import standin.backend.BackendServer;

/**
 * Test helper for the user-action tests: the backend stand-in, the configuration fetched as Main fetches it, the
 * app's singletons of an earlier test forgotten (they hold the earlier test's application), and waiting for the
 * app's threads while the main looper runs.
 */
public final class AppUnderTest {

	/**
	 * Static helpers only; no instances.
	 */
	private AppUnderTest() {
	}

	/**
	 * Forgets the singletons that hold an earlier test's application and the feeds it fetched, then fetches the
	 * configuration as Main does; answers the backend.
	 */
	public static BackendServer start() throws Exception {
		// The server lives for the JVM, so the counts taken below mark where this test starts.
		BackendServer server = BackendServer.running();
		// Each static is nulled so its next get() builds it again with this test's application.
		reset("com.zalralor.helpers.PreferenceManager", "instance");
		reset("com.zalralor.helpers.FileSystemAccessor", "instance");
		reset("com.zalralor.dataaccess.ImageAccess", "instance");
		reset("com.zalralor.session.SessionTracker", "instance");
		reset("com.zalralor.helpers.LocationHelper", "recentLocation");
		Screens.forgetFetchTimes(); // an earlier test's feeds are not on this test's disk
		// Both configuration singletons are dropped before the configuration is fetched again from
		// this test's backend.
		ConfigHelper.nullify();
		ConfigManager.nullify();
		ConfigHelper.get().initConfigModel();
		// Counted after the reset, so awaitPost and postsSinceStart see only this test's requests.
		for (String route : ROUTES) counted.put(route, server.posted(route).size());
		return server;
	}

	/**
	 * Signs in as the test's own call: the settings that a Twitter sign-in, a passed age gate and the account's read
	 * (UserAccount) leave.
	 */
	public static void signIn() {
		// The keys as the app reads them; no sign-in screen is run.
		PreferenceManager.get().setBoolean("isLoggedInTwitter", true);
		PreferenceManager.get().setString("twitter_username", "ada1588");
		PreferenceManager.get().setString("twitter_pass", "secret");
		PreferenceManager.get().setString("age_gate", "passed");
		// The user id is the device id, as the account's read leaves it.
		PreferenceManager.get().setString("userId", ConfigManager.get().getDeviceId());
	}

	/** A mail app on the device, one the share sheet offers (package com.example.mail). */
	public static void installMailApp() {
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "com.example.mail";
		mail.activityInfo.name = "com.example.mail.Compose";
		// The mail app answers only an ACTION_SEND of text/plain; the share sheet offers it for
		// that.
		Shadows.shadowOf(App.get().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
	}

	/**
	 * The device finds itself at lat, lon: a GPS fix as LocationHelper's GPS listener gets it (straight, as the
	 * location manager of the sandbox's first test delivers no second fix within the listener's 20 minutes).
	 */
	public static void locate(double lat, double lon) throws Exception {
		LocationHelper.init();
		// The listener is a private static, reached by reflection and read with a null target.
		Field f = LocationHelper.class.getDeclaredField("GPS_LISTENER");
		f.setAccessible(true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		// A 20 m fix stamped now, so it counts as recent.
		fix.setAccuracy(20);
		fix.setTime(System.currentTimeMillis());
		((MoroLocationListener) f.get(null)).onLocationChanged(fix);
		// Lets the work the listener posted to the main thread run.
		ShadowLooper.idleMainLooper();
	}

	/** The action bar's menu as the window asks the screen for it. */
	public static MenuBuilder optionsMenu(Activity activity) {
		MenuBuilder menu = new MenuBuilder(activity);
		// Created, then prepared, as the window does; without the prepare step, items keep the
		// state they were created with.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	/** Taps the menu item of that title, as the action bar does. */
	public static void tap(Activity activity, MenuBuilder menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.contentEquals(item.getTitle())) {
				// When the menu does not handle the item itself, the activity's onMenuItemSelected
				// gets it.
				if (!menu.performItemAction(item, 0)) activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
				return;
			}
		}
		// A missing title fails here rather than in a later assertion.
		throw new AssertionError("no menu item " + title);
	}

	/**
	 * Long-presses the list's row at position (counting headers), scrolled to first when out of view, and picks the
	 * context menu's item of that title.
	 */
	public static void contextMenu(ListView list, int position, String title) {
		// getChildAt counts from the first visible row, so the row must be on screen first.
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the list lays its rows out again
		}
		// The child index is the position less the first visible position, e.g. position 12 with
		// row 10 first is child 2.
		list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
		// The context menu shows as the latest dialog.
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (title.contentEquals(((MenuItem) items.getAdapter().getItem(i)).getTitle())) {
				// No view is passed; the position doubles as the id.
				items.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no context menu item " + title);
	}

	/** Picks the item at index of the latest dialog's list of choices. */
	public static void choose(int index) {
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// The index doubles as the id; the dialog must be a list of choices.
		items.performItemClick(null, index, index);
	}

	/** Clicks a button (AlertDialog.BUTTON_*) of the latest dialog, and lets its handler run. */
	public static void press(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Opens a tab of a tab screen (AbstractTabActivityII) and answers its activity. Robolectric's TabHost keeps the
	 * tabs' specs but starts no activity (nor can its LocalActivityManager): this starts the tab's intent as a child
	 * of the screen, as the platform's TabHost does.
	 */
	public static Activity tab(Activity screen, String tag) {
		TabHost host = (TabHost) screen.findViewById(android.R.id.tabhost);
		// The tab is made current first; the spec, not the host, holds the tab's intent.
		host.setCurrentTabByTag(tag);
		Intent intent = Shadow.<ShadowTabHost.ShadowTabSpec>extract(Shadow.<ShadowTabHost>extract(host).getSpecByTag(tag))
				.getContentAsIntent();
		ActivityController<? extends Activity> child = Robolectric.buildActivity(activityClass(intent), intent);
		// The parent is set before setup so the child's getParent() answers the tab screen from
		// onCreate on.
		Shadows.shadowOf(child.get()).setParent(screen);
		return child.setup().get();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// The intent must name its class explicitly; a component-less intent cannot be started
			// this way.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The first view under root that shows exactly that text, or null; a list's rows and headers are looked at through
	 * its adapter, laid out or not.
	 */
	public static TextView findText(View root, String text) {
		// The whole text must match, not part of it.
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
		// A list is searched only through its adapter, never through its laid-out children.
		if (root instanceof ListView && ((ListView) root).getAdapter() != null) {
			ListView list = (ListView) root;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// A fresh row is built for each position, so rows off screen are found too.
				View row = list.getAdapter().getView(i, null, list);
				TextView found = row == null ? null : findText(row, text);
				if (found != null) return found;
			}
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static void reset(String className, String field) throws Exception {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		// A static field, so the target is null.
		f.set(null, null);
	}

	/** The routes whose requests the tests count; their counts are taken at start (the server lives for the JVM). */
	private static final String[] ROUTES = { "comments_post", "comments_delete", "flag_comment", "likes", "favorites",
			"post_going", "remove_going", "post_show_photos", "share", "share_picture", "polls_post", "checkin_checkin", "mailing_list_post",
			"submit_email", "goldenticket_post", "messages_post", "status_post", "checkin_locations", "track",
			"friends_add", "friends_delete", "friends_block", "friends_find", "friends_invite", "messages_delete",
			"profile_update", "twitter_verify", "twitter_reset", "friends_unblock", "weibo_verify", "renren_verify",
			"foursquare_verify" };
	/**
	 * Shared by all tests in the JVM; each start() takes the counts again.
	 */
	private static final Map<String, Integer> counted = new HashMap<String, Integer>();

	/** Waits until the backend has had n requests to route since the test started; answers the n-th one's fields. */
	public static Map<String, String> awaitPost(final String route, final int n) throws Exception {
		final Integer before = counted.get(route);
		// A route outside ROUTES had no count taken, so there is no start to count from.
		if (before == null) throw new IllegalArgumentException("route not in AppUnderTest.ROUTES: " + route);
		Screens.await(() -> BackendServer.running().posted(route).size() >= before + n);
		// The n-th request counts from 1: with 3 before and n = 2, it is the request at index 4.
		return BackendServer.running().posted(route).get(before + n - 1);
	}

	/** How many requests the backend has had to route since the test started. */
	public static int postsSinceStart(String route) throws Exception {
		// The route must be in ROUTES and start() must have run; otherwise there is no count to
		// subtract.
		return BackendServer.running().posted(route).size() - counted.get(route);
	}

	/** The position of the list's first row (counting headers) that shows text; -1 when none. */
	public static int rowShowing(ListView list, String text) {
		// A list with no adapter shows nothing, so the answer is -1.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row != null && findText(row, text) != null) return i;
		}
		return -1;
	}

	/** The value (R.id.action_value) of the list's row that shows label (a profile's or an account's). */
	public static String rowValue(ListView list, String label) {
		// The label must be shown; otherwise the position is -1 and no row is built.
		View row = list.getAdapter().getView(rowShowing(list, label), null, list);
		return ((TextView) row.findViewById(R.id.action_value)).getText().toString();
	}

	/** Taps the list's row that shows text. */
	public static void tapRow(ListView list, String text) {
		int row = rowShowing(list, text);
		if (row < 0) throw new AssertionError("no row showing " + text);
		// The row is built afresh and clicked with the adapter's own id, then its handler runs.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
		ShadowLooper.idleMainLooper();
	}

	/** The position of the list's first row (a DataRow) whose value of the key is value; -1 when none. */
	public static int position(ListView list, int key, String value) {
		if (list.getAdapter() == null) return -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			// Only DataRow items are compared; value must not be null.
			if (row instanceof DataRow && value.equals(((DataRow) row).getValue(key))) return i;
		}
		return -1;
	}
}
