package com.zalralor.app_1588;

import static com.zalralor.app_1588.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.zalralor.constants.IntentExtras;
import com.zalralor.useractions.AppUnderTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.backend.BackendServer;

/** The app's own single screens: Links, About (with ImageDetail), Store, Commerce, WebActivity (Biography: HomeTest). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppScreensTest {

	@Before
	public void setUp() throws Exception {
		AppUnderTest.start();
	}

	@Test
	public void linkOpensInTheInAppBrowser() throws Exception {
		// tab finds the tab whose controller is ProfileViewController in the config's tab data and
		// returns the intent its launcher starts. It fails with "no tab" when the config has no
		// such tab.
		Activity links = open(tab("ProfileViewController"));
		awaitTexts(links, "Official site", "Label");

		tap(links, "Label");
		// started takes the next activity started from links and fails if tapping "Label" started
		// nothing.
		Intent intent = started(links);
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(BackendServer.BASE + "/label", intent.getStringExtra(IntentExtras.get("url")));
		// Opening the started WebActivity shows that it loads the URL it was handed, because page
		// falls back to the web view's last loaded URL when no HTML was given.
		assertEquals(BackendServer.BASE + "/label", page(open(intent)));
	}

	@Test
	public void aboutShowsTheAppAndItsImageInFull() throws Exception {
		Activity about = open(tab("AboutViewController"));
		awaitTexts(about, "App 1588", "Active since 2012", "Version 1.0");
		assertTrue(page(about).contains("All rights reserved."));
		// onScreen requires both views and all their parents to be visible, with some part within
		// the screen, so merely being in the layout is not enough.
		assertTrue(onScreen(about.findViewById(R.id.app_powered_by_label)) && onScreen(about.findViewById(R.id.webview_wrapper)));

		about.findViewById(R.id.app_image).performClick();
		Intent intent = started(about);
		assertEquals(ImageDetail.class.getName(), intent.getComponent().getClassName());
		Activity image = open(intent);
		ImageView view = image.findViewById(R.id.imageView);
		// The image is not there as soon as the activity opens, so await keeps idling the main
		// looper for up to 10 s until the view holds a drawable.
		await(() -> view.getDrawable() != null);
	}

	@Test
	public void storeAndCommerceShowTheirPages() throws Exception {
		Activity store = open(link(host(), "moro://StoreViewController"));
		// The store's URL is set asynchronously, so the test waits for it. Because Robolectric's
		// WebView fetches nothing, served then reads that URL directly to check the listing.
		await(() -> page(store).equals(BackendServer.BASE + "/shop"));
		assertTrue(served(store).contains("Loopback (CD) 12.00")); // the store's goods
		Activity commerce = open(link(host(), "moro://CommerceViewController"));
		assertEquals(BackendServer.BASE + "/commerce/1588", page(commerce));
	}
}
