/*
 * Checks the context menu of a news row and the action bar's home item, after starting and signing
 * in. openNews builds a News activity and waits until some list shows the article. rowMenu
 * long-presses that row, reads the titles of the dialog's menu and dismisses it. The first test
 * favourites the row and checks the post. It then turns commenting off in the served
 * configuration, reloads it and clears ConfigManager, so a fresh News leaves out Comment.
 */
package com.zalralor.helpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.home.Home;
import com.zalralor.app_1588.news.News;
import com.zalralor.config.ConfigHelper;
import com.zalralor.config.ConfigManager;
import com.zalralor.app_1588.Screens;
import com.zalralor.useractions.AppUnderTest;

import com.android.internal.view.menu.MenuBuilder;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuHelperTest {

	/**
	 * The title of the article row that every menu check targets.
	 */
	private static final String ARTICLE = "New album announced";

	@Before
	public void setUp() throws Exception {
		AppUnderTest.start();
		AppUnderTest.signIn();
	}

	/**
	 * Depth-first search for the first ListView with a row showing the text; gives null while none
	 * does, which openNews waits on.
	 */
	private static ListView listShowing(View root, String text) {
		if (root instanceof ListView && AppUnderTest.rowShowing((ListView) root, text) >= 0) return (ListView) root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			ListView found = listShowing(((ViewGroup) root).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	/** The titles of the context menu that a long press on the article's row shows. */
	private static List<String> rowMenu(ListView list) {
		// rowShowing gives an adapter position, so subtracting the first visible position turns it
		// into a child index.
		list.showContextMenuForChild(list.getChildAt(AppUnderTest.rowShowing(list, ARTICLE) - list.getFirstVisiblePosition()));
		// The context menu shows as an alert dialog whose list items are the MenuItems.
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < items.getAdapter().getCount(); i++) titles.add(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString());
		// Dismissed so the next call finds its own dialog as the latest.
		ShadowDialog.getLatestDialog().dismiss();
		return titles;
	}

	private static ListView openNews() throws Exception {
		final News news = Robolectric.buildActivity(News.class, new Intent(App.get(), News.class)).setup().get();
		Screens.await(() -> listShowing(news.getWindow().getDecorView(), ARTICLE) != null);
		return listShowing(news.getWindow().getDecorView(), ARTICLE);
	}

	@Test
	public void rowMenuActsOnTheRowAndOffersOnlyWhatTheConfigurationAllows() throws Exception {
		ListView list = openNews();
		assertEquals("[Share, Comment, Favorite]", rowMenu(list).toString());
		AppUnderTest.contextMenu(list, AppUnderTest.rowShowing(list, ARTICLE), "Favorite");
		// Waits for one post to favorites and reads its parameters.
		Map<String, String> favourite = AppUnderTest.awaitPost("favorites", 1);
		assertEquals("101", favourite.get("guid"));
		assertEquals("NewsDetailViewController", favourite.get("controller"));
		// The pause gives any extra favorites post time to arrive before the count.
		Thread.sleep(300);
		assertEquals(1, AppUnderTest.postsSinceStart("favorites")); // the shown tab's row only

		// with commenting switched off in the app's configuration, the row offers no comment
		NSDictionary config = BackendServer.running().feed("config");
		// put returns the earlier value, which the finally block restores.
		NSObject was = config.put(BackendServer.running().key("K_COMMENTS_ENABLED"), "0");
		try {
			// The config is reloaded and the ConfigManager singleton cleared, so the new News
			// reads commenting as off.
			ConfigHelper.get().initConfigModel();
			ConfigManager.nullify();
			assertEquals("[Share, Favorite]", rowMenu(openNews()).toString());
		} finally {
			config.put(BackendServer.running().key("K_COMMENTS_ENABLED"), was);
		}
	}

	@Test
	public void theActionBarsHomeGoesBackHome() throws Exception {
		News news = Robolectric.buildActivity(News.class, new Intent(App.get(), News.class)).setup().get();
		MenuBuilder menu = AppUnderTest.optionsMenu(news);
		// An item with android.R.id.home stands for the action bar's home, selected through the
		// options panel.
		MenuItem home = menu.add(0, android.R.id.home, 0, "Home");
		news.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, home);
		Intent back = shadowOf(news).getNextStartedActivity();
		assertEquals(Home.class.getName(), back.getComponent().getClassName());
		// CLEAR_TOP with SINGLE_TOP returns to an existing Home instead of stacking a new one.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
	}
}
