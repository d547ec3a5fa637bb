package com.zalralor.useractions;

import java.lang.reflect.Field;
import java.net.BindException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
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
import android.view.Window;

import com.android.internal.view.menu.MenuBuilder;

import com.zalralor.config.ConfigHelper;
import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.PreferenceManager;

import standin.backend.BackendServer;

/**
 * Test helper for the user-action tests: the backend stand-in, the configuration fetched as Main fetches it, the
 * app's singletons of an earlier test forgotten (they hold the earlier test's application), and waiting for the
 * app's threads while the main looper runs.
 */
public final class AppUnderTest {

	private AppUnderTest() {
	}

	/** The backend stand-in, running (waits while another build on this machine holds its port). */
	public static BackendServer server() throws Exception {
		for (int i = 0;; i++) {
			try {
				return BackendServer.running();
			} catch (BindException e) {
				if (i == 300) throw e;
				Thread.sleep(1000);
			}
		}
	}

	/** Forgets the singletons that hold an earlier test's application, then fetches the configuration. */
	public static void start() throws Exception {
		server();
		reset("com.zalralor.helpers.PreferenceManager", "instance");
		reset("com.zalralor.helpers.FileSystemAccessor", "instance");
		reset("com.zalralor.dataaccess.ImageAccess", "instance");
		reset("com.zalralor.config.ThemeManager", "INSTANCE");
		reset("com.zalralor.session.SessionTracker", "instance");
		reset("com.zalralor.helpers.LocationHelper", "recentLocation");
		reset("com.zalralor.helpers.LocationHelper", "locMgr");
		ConfigHelper.nullify();
		ConfigManager.nullify();
		ConfigHelper.get().initConfigModel();
	}

	/**
	 * Signs in as the test's own call: the settings that a Twitter sign-in, a passed age gate and the account's read
	 * (UserAccount) leave.
	 */
	public static void signIn() {
		PreferenceManager.get().setBoolean("isLoggedInTwitter", true);
		PreferenceManager.get().setString("age_gate", "passed");
		PreferenceManager.get().setString("userId", ConfigManager.get().getDeviceId());
	}

	/** The action bar's menu as the window asks the screen for it. */
	public static MenuBuilder optionsMenu(Activity activity) {
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	/** Taps the menu item of that title, as the action bar does. */
	public static void tap(Activity activity, MenuBuilder menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.contentEquals(item.getTitle())) {
				if (!menu.performItemAction(item, 0)) activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/** Long-presses the list's row at position (counting headers) and picks the context menu's item of that title. */
	public static void contextMenu(ListView list, int position, String title) {
		list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (title.contentEquals(((MenuItem) items.getAdapter().getItem(i)).getTitle())) {
				items.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no context menu item " + title);
	}

	/** Picks the item at index of the latest dialog's list of choices. */
	public static void choose(int index) {
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		items.performItemClick(null, index, index);
	}

	/** Clicks a button (AlertDialog.BUTTON_*) of the latest dialog. */
	public static void press(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
	}

	/**
	 * Opens a tab of a tab screen (AbstractTabActivityII) and answers its activity. Robolectric's TabHost keeps the
	 * tabs' specs but starts no activity (nor can its LocalActivityManager): this starts the tab's intent as a child
	 * of the screen, as the platform's TabHost does.
	 */
	public static Activity tab(Activity screen, String tag) {
		TabHost host = (TabHost) screen.findViewById(android.R.id.tabhost);
		host.setCurrentTabByTag(tag);
		Intent intent = Shadow.<ShadowTabHost.ShadowTabSpec>extract(Shadow.<ShadowTabHost>extract(host).getSpecByTag(tag))
				.getContentAsIntent();
		ActivityController<? extends Activity> child = Robolectric.buildActivity(activityClass(intent), intent);
		Shadows.shadowOf(child.get()).setParent(screen);
		return child.setup().get();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void reset(String className, String field) throws Exception {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the main looper until done answers true (the app's threads work meanwhile); fails after 10 s. */
	public static void await(String what, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			if (done.call()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/** Waits until the backend has had n requests to route; answers the last one's fields. */
	public static Map<String, String> awaitPost(final String route, final int n) throws Exception {
		await(route, () -> server().posted(route).size() >= n);
		List<Map<String, String>> posts = server().posted(route);
		return posts.get(posts.size() - 1);
	}
}
