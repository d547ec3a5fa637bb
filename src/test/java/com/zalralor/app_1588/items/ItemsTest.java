/*
 * Exercises the items screens against the backend that setUp starts. The list opens an item's
 * detail. An extra on that detail goes through a proxy screen, which then starts either the
 * extra's page or a list of its children. A directory row's context menu posts a favourite. Each
 * step opens the intent the step before it started, so the order of taps matters.
 */
package com.zalralor.app_1588.items;

import static com.zalralor.app_1588.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.zalralor.app_1588.tour.Tour;
import com.zalralor.constants.IntentExtras;
import com.zalralor.useractions.AppUnderTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemsTest {

	/**
	 * Holds the server that AppUnderTest.start returns, so tests can read what the app posted to
	 * it.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = AppUnderTest.start();
	}

	@Test
	public void itemOpensWithItsExtraPage() throws Exception {
		Activity items = open(tab("ItemsViewController"));
		assertEquals(ItemsList.class, items.getClass()); // K_ITEM_VIEW_DEFAULT is "list"
		awaitTexts(items, "The Loopback Songbook", "Sheet music", "Tour Diary", "Photo book");

		tap(items, "The Loopback Songbook");
		Intent intent = started(items);
		assertEquals(ItemsDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals("1101", intent.getStringExtra(IntentExtras.get("guid")));
		Activity item = open(intent);
		awaitTexts(item, "The Loopback Songbook", "Sample page", "INFO", "COMMENTS");

		tap(item, "Sample page");
		// Tapping an extra starts a proxy activity, and the proxy then starts the real
		// destination; awaitStarted waits for that second intent.
		Activity proxy = open(started(item));
		Intent extra = awaitStarted(proxy);
		assertEquals(ExtrasDetail.class.getName(), extra.getComponent().getClassName());
		Activity page = open(extra);
		awaitTexts(page, "Sample page");
		// page(page) doubles as the failure message, so a failing check prints the page's text.
		assertTrue(page(page), page(page).contains("Port of Call, bars 1-16."));
	}

	@Test
	public void extraWithChildrenListsThemAndOpensEach() throws Exception {
		Activity items = open(tab("ItemsViewController"));
		awaitTexts(items, "Tour Diary");
		tap(items, "Tour Diary");
		Activity item = open(started(items));
		awaitTexts(item, "Chapters");
		tap(item, "Chapters");
		Activity proxy = open(started(item));
		Intent children = awaitStarted(proxy);
		assertEquals(ExtrasChildrenList.class.getName(), children.getComponent().getClassName());
		Activity list = open(children);
		awaitTexts(list, "Chapters", "Spring", "Tour dates");

		tap(list, "Tour dates"); // a child with a link opens the link's screen
		// The tour intent is only checked and not opened, so the same list screen takes the next
		// tap.
		assertEquals(Tour.class.getName(), started(list).getComponent().getClassName());
		tap(list, "Spring");
		Activity childProxy = open(started(list));
		Intent extra = awaitStarted(childProxy);
		assertEquals(ExtrasDetail.class.getName(), extra.getComponent().getClassName());
		Activity page = open(extra);
		assertTrue(page(page), page(page).contains("Eight cities in April."));
	}

	@Test
	public void directoryRowMenuActsOnItsItemAndNotOnAGroupsHeader() throws Exception {
		Activity directory = open(link(host(), "moro://DirectoryViewController"));
		assertEquals(DirectoryList.class, directory.getClass());
		awaitTexts(directory, "Ana Port", "Lee Router");
		ListView list = first(directory.getWindow().getDecorView(), ListView.class);
		int before = server.posted("favorites").size();
		// Row 0 of the flat list is the "Band" header; the exact count of one checked below proves
		// a favourite on it posts nothing.
		AppUnderTest.contextMenu(list, 0, "Favorite"); // the Band group's header row
		AppUnderTest.contextMenu(list, AppUnderTest.rowShowing(list, "Lee Router"), "Favorite");
		await(() -> server.posted("favorites").size() > before);
		// The sleep gives an unwanted second post time to arrive, so the count check can catch it.
		Thread.sleep(300);
		assertEquals(1, server.posted("favorites").size() - before);
		// get(before) is the first post of this test; guid "1603" is Lee Router's, as
		// DirectoryListTest also expects.
		assertEquals("1603", server.posted("favorites").get(before).get("guid"));
	}
}
