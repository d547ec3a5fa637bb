/*
 * Exercises the offline bulk download from start to finish. The test narrows the served
 * configuration to the news tab with full offline mode, starts at Home and accepts the caching
 * question. It then follows the download through its notification until a preference flag marks it
 * finished, and checks that feeds and images are on disk. Last, it reopens news with the network
 * off. The @After method undoes every change to the served configuration and the network, so later
 * tests start from the usual setup.
 */
package com.zalralor.batchdownload;

import static com.zalralor.app_1588.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.zalralor.app_1588.R;
import com.zalralor.app_1588.startup.StartApp;
import com.zalralor.config.ConfigManager;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.useractions.AppUnderTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.BackendServer;

/** "Download everything" for offline use, offered by Home to an app whose configuration sets an offline mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatchDownloadTest {

	/**
	 * The configuration's original tab list, saved before the test narrows it; while it stays
	 * null, restore leaves the tabs alone.
	 */
	private NSObject tabs;

	@After
	public void restore() throws Exception {
		BackendServer server = BackendServer.running();
		// Offline mode goes back to "none" so later app starts are not offered the download.
		server.feed("config").put(server.key("K_OFFLINE_MODE"), "none");
		if (tabs != null) server.feed("config").put(server.key("K_TAB_DATA"), tabs);
		StartApp.setNetwork(true);
		StartApp.closeScreens();
	}

	@Test
	public void acceptedDownloadCachesTheFeedsAndImagesThatANewsScreenReadsOffline() throws Exception {
		// an offline mode, and the news as the one section (each section is downloaded level by level)
		BackendServer server = BackendServer.running();
		NSDictionary config = server.feed("config");
		tabs = config.objectForKey(server.key("K_TAB_DATA"));
		// Replaces the tab list with a one-element array holding the news tab; if no tab has that
		// controller, the full list stays.
		for (NSObject tab : ((NSArray) tabs).getArray())
			if ("NewsViewController".equals(((NSDictionary) tab).objectForKey(server.key("K_TAB_CONTROLLER")).toString()))
				config.put(server.key("K_TAB_DATA"), new NSArray(tab));
		config.put(server.key("K_OFFLINE_MODE"), "full");

		Activity home = StartApp.startToHome().get();
		// The dialog must be showing and its text must include the caching question, so an
		// unrelated dialog shown first does not count.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& StartApp.visibleTexts(home).contains(home.getString(R.string.offline_caching_question)));
		AppUnderTest.press(AlertDialog.BUTTON_POSITIVE);
		// The notification is posted asynchronously once the download starts, so the test polls
		// before reading it.
		await(() -> notification() != null);
		assertEquals(home.getString(R.string.downloading_all_content), notification().extras.getString(Notification.EXTRA_TEXT));
		assertTrue(notification().extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));

		// Polls once a second for at most 60 seconds; after the limit the loop just ends, and the
		// next assertion fails instead.
		for (int s = 0; s < 60 && !PreferenceManager.get().getBoolean("batchDownloadFinished"); s++) StartApp.idle(1000);
		// A short extra idle gives the finished notification time to be posted after the flag is
		// set.
		StartApp.idle(200);
		assertEquals(home.getString(R.string.downloading_content_finished), notification().extras.getString(Notification.EXTRA_TEXT));
		ConfigManager conf = ConfigManager.get();
		// Page 1 of the root news feed and the detail feed of article 102 must both be on disk.
		assertTrue(DataAccess.isOnDisk(conf.getNewsUrl(1, ConfigManager.ROOT_CATEGORY_ID)));
		assertTrue(DataAccess.isOnDisk(conf.getNewsDetailUrl("102")));
		// Image keys are the backend base with user info inserted after the scheme, followed by
		// the image path.
		assertTrue(ImageAccess.exists(BackendServer.BASE.replace("//", "//mblrd@") + "/i/200-200/ca/bmV3czIuanBn"));
		assertTrue(ImageAccess.exists(BackendServer.BASE.replace("//", "//mblrd@") + "/i/48-48/ca/YXZhdGFyMS5wbmc,"));

		// without network, the news screen reads its feed from the disk
		StartApp.setNetwork(false);
		// With the fetch times forgotten, the screen tries the network, which is off, so the disk
		// copy is its only source.
		forgetFetchTimes();
		Activity news = open(tab("NewsViewController"));
		awaitTexts(news, "New album announced", "Autumn tour dates", "Review: a band worth the trip");
	}

	/**
	 * Returns the notification whose id is the hash code of BatchDownloadManager.TAG, or null
	 * while none has been posted.
	 */
	private static Notification notification() {
		NotificationManager manager = (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(BatchDownloadManager.TAG.hashCode());
	}
}
