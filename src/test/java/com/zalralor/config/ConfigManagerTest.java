/*
 * Compares URLs built by ConfigManager with strings assembled from the backend base, app id 1588
 * and the device id. setUp starts the app and prepares a format template with a slot for the
 * route; url() fills that slot and appends the rest. The cases cover category "0" left out versus
 * carried, null coordinates, an unknown controller, and negative comment pages that select named
 * paths.
 */
package com.zalralor.config;

import static com.zalralor.app_1588.Screens.*;
import static org.junit.Assert.assertEquals;

import com.zalralor.useractions.AppUnderTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.backend.BackendServer;

/** The backend URLs that the screens fetch, from the app's settings, its id and the device id. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfigManagerTest {

	private ConfigManager config;
	private String app;

	@Before
	public void setUp() throws Exception {
		AppUnderTest.start();
		config = ConfigManager.get();
		// For example, url("music", "/5") gives BASE/music/1588/<device>/5.
		app = BackendServer.BASE + "/%s/1588/" + config.getDeviceId();
	}

	private String url(String route, String rest) {
		return String.format(app, route) + rest;
	}

	@Test
	public void sectionUrlsCarryTheCategoryUnlessItIsTheRoot() {
		// Category "0" is the root and adds nothing after the page, while "9" follows page 1.
		assertEquals(url("news_page", "/plist/2"), config.getNewsUrl(2, "0"));
		assertEquals(url("news_page", "/plist/1/9"), config.getNewsUrl(1, "9"));
		assertEquals(url("music", ""), config.getMusicUrl("0"));
		assertEquals(url("music", "/5"), config.getMusicUrl("5"));
		assertEquals(url("links", "/plist"), config.getLinksUrl("0"));
		assertEquals(url("locations", "/45.7/4.8"), config.getLocationsUrl("45.7", "4.8", "0"));
		// Null latitude and longitude leave only the category in the path.
		assertEquals(url("locations", "/7"), config.getLocationsUrl(null, null, "7"));
		assertEquals(url("items", "/6/3"), config.getCategorizedSectionUrl("DirectoryViewController", "3"));
		// An unknown controller gives an empty string, not an exception.
		assertEquals("", config.getCategorizedSectionUrl("NoSuchViewController", "3"));
	}

	@Test
	public void pagedAndActionUrlsNameTheirPageOrAction() {
		String device = config.getDeviceId();
		String comments = BackendServer.BASE + "/comments/1588/news/101/0/";
		assertEquals(comments + "2/" + device, config.getCommentsUrl("News", "101", "0", 2));
		// A positive page is written as its number, while -3 and -1 select the photos and location
		// paths.
		assertEquals(comments + "photos/" + device, config.getCommentsUrl("News", "101", "0", -3));
		assertEquals(comments + "location/" + device, config.getCommentsUrl("News", "101", "0", -1));
		assertEquals(BackendServer.BASE + "/menus/section/1588/1501", config.getMenusUrl("section", "1501"));
		// The three-argument menus URL puts the device id before the category.
		assertEquals(BackendServer.BASE + "/menus/index/1588/" + device + "/0", config.getMenusUrl("index", null, "0"));
		assertEquals(url("top_users", "/3/weekly"), config.getTopUsersUrl("weekly", 3));
	}
}
