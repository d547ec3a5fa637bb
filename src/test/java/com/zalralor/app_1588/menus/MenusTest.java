/*
 * Follows the menus link through the menu screens. The section list opens one section, which shows
 * its items and prices. A tapped item opens its detail. A context-menu favourite on an item is
 * posted to the backend and then shows on the Favorites screen under the item's name.
 */
package com.zalralor.app_1588.menus;

import static com.zalralor.app_1588.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.zalralor.app_1588.Favorites;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.App;
import com.zalralor.useractions.AppUnderTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenusTest {

	@Before
	public void setUp() throws Exception {
		AppUnderTest.start();
	}

	@Test
	public void menuSectionListsItsItemsWithPricesAndOpensOne() throws Exception {
		Activity menus = open(link(host(), "moro://MenusViewController"));
		awaitTexts(menus, "Drinks", "At the bar", "Merch");

		tap(menus, "Drinks");
		Intent intent = started(menus);
		assertEquals(MenusSection.class.getName(), intent.getComponent().getClassName());
		assertEquals("1501", intent.getStringExtra(IntentExtras.get("guid")));
		Activity section = open(intent);
		awaitTexts(section, "Port lemonade", "$3.50", "Loopback cola", "$3.00");
		// texts returns every text shown on the screen, so this check proves no item from another
		// section appears.
		assertFalse(texts(section).contains("Tour shirt")); // Merch's

		tap(section, "Loopback cola");
		Intent item = started(section);
		assertEquals(MenusItemDetail.class.getName(), item.getComponent().getClassName());
		assertEquals("1512", item.getStringExtra(IntentExtras.get("guid")));
		// The detail shows the title in upper case, so "LOOPBACK COLA" is expected instead of the
		// list's spelling.
		awaitTexts(open(item), "LOOPBACK COLA", "Served cold.", "$3.00");

		ListView rows = first(section.getWindow().getDecorView(), ListView.class);
		// rowShowing gives the index of the row whose view shows that title, so the menu acts on
		// that item.
		AppUnderTest.contextMenu(rows, AppUnderTest.rowShowing(rows, "Loopback cola"), "Favorite");
		// Waiting for the post makes sure the favourite is stored before Favorites opens.
		AppUnderTest.awaitPost("favorites", 1);
		awaitTexts(open(new Intent(App.get(), Favorites.class)), "Loopback cola"); // the favourite titled by its name
	}
}
