/*
 * Checks the ad slot of the Links screen against a local ad server and the backend server's config
 * feed. Each provider test replaces the configured ad data with an entry naming a provider, then
 * starts the app and opens Links from its home tab. The slot is read only once the list has been
 * filled, and the original ad data is put back after the test. The banner test follows the SDK's
 * web page from request to layout and removal; the other providers are expected to hide the slot
 * or only give it a background.
 */
package com.zalralor.adnetwork;

import static com.zalralor.app_1588.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.garvevo.mobilesdk.view.GarvevoBannerView;
import com.garvevo.mobilesdk.view.internal.MRAIDView;
import com.google.ads.AdView;
import com.zalralor.app_1588.Links;
import com.zalralor.app_1588.R;
import com.zalralor.useractions.AppUnderTest;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.ads.AdServer;
import standin.backend.BackendServer;

/** The ad slot of a screen (Links, opened from its home tab) for each ad provider that the configuration names. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdNetworkTest {

	/**
	 * The image URL that the served banner markup has to contain.
	 */
	private static final String AD_IMAGE = "http://127.0.0.1:8181/files/banner.png";

	/**
	 * The ad data the config held before a test replaced it; JUnit builds a new instance for each
	 * test, so this is null in tests that change nothing.
	 */
	private NSObject served;
	/**
	 * Kept so a test can take Links through pause, stop and destroy.
	 */
	private ActivityController<Links> links;

	@BeforeClass
	public static void startAdServer() throws Exception {
		AdServer.startServer();
	}

	@After
	public void serveTheConfigsAdData() throws Exception {
		// Restores the ad data only when a test changed it, so the next test sees the original
		// config.
		if (served != null) config().put(key("K_AD_DATA"), served);
	}

	@Test
	public void withoutAProviderTheSlotStaysEmpty() throws Exception {
		ViewGroup slot = adSlotOfLinks();
		assertEquals(0, slot.getChildCount());
		// With no provider named, the slot gets neither a child view nor a background.
		assertNull(slot.getBackground());
	}

	@Test
	public void garvevoShowsTheServedBannerInTheSlot() throws Exception {
		NSDictionary params = new NSDictionary();
		params.put("networkID", "1588");
		params.put("subNetworkID", "7");
		params.put("alias", "home-banner");
		// The domain points the banner SDK at the local ad server.
		params.put("domain", "127.0.0.1:" + AdServer.PORT);
		NSDictionary ad = adData("garvevo");
		ad.put("parameters", params);
		ViewGroup slot = adSlotOfLinks();

		GarvevoBannerView banner = (GarvevoBannerView) slot.getChildAt(0);
		// A one-element array, because the lambda below cannot assign a local variable.
		MRAIDView[] page = new MRAIDView[1];
		// Waits until the banner has added its web view and that view has been given a URL.
		await(() -> (page[0] = first(banner, MRAIDView.class)) != null && shadowOf(page[0]).getLastLoadedUrl() != null);
		// The request path joins networkID and subNetworkID with a dot, giving 1588.7, and the
		// alias travels as a ;alias= parameter.
		assertTrue(AdServer.get().requests("/adsdk/3.0/1588.7/").stream().anyMatch(r -> r.contains(";alias=home-banner")));
		String url = shadowOf(page[0]).getLastLoadedUrl();
		assertTrue(new String(Files.readAllBytes(Paths.get(url.substring("file://".length())))).contains(AD_IMAGE));
		shadowOf(page[0]).getWebViewClient().onPageFinished(page[0], url); // Robolectric's web view loads nothing
		await(() -> page[0].isShown());
		// on screen, below the list: Robolectric's web view has no content, so the page takes a banner's 50 dp
		page[0].getLayoutParams().height = (int) (50 * page[0].getResources().getDisplayMetrics().density);
		page[0].requestLayout();
		await(() -> !slot.isLayoutRequested());
		assertTrue(slot.getGlobalVisibleRect(new Rect()));
		// The list's bottom edge at or above the slot's top means the slot sits below the list.
		assertTrue(slot.getRootView().findViewById(android.R.id.list).getBottom() <= slot.getTop());

		links.pause().stop().destroy();
		// Destroying the activity makes the banner leave the slot.
		await(() -> slot.getChildCount() == 0);
	}

	@Test
	public void admobDeliversNoAdAndTheSlotIsHiddenAfterThreeTries() throws Exception {
		// Besides its name, this provider needs an identifier in the ad data.
		adData("admob").put(key("K_PROVIDER_SIDE_IDENTIFIER"), "a14f00000000000");
		ViewGroup slot = adSlotOfLinks();
		assertTrue(slot.getChildAt(0) instanceof AdView);
		// The wait covers the repeated tries until the slot is set to GONE.
		await(() -> slot.getVisibility() == View.GONE);
	}

	@Test
	public void smartAdServerOnlyTintsTheSlot() throws Exception {
		adData("smartadserver");
		ViewGroup slot = adSlotOfLinks();
		assertEquals(0, slot.getChildCount());
		// A background with no child view, while the slot stays visible, is all this provider
		// gives.
		assertNotNull(slot.getBackground());
		assertEquals(View.VISIBLE, slot.getVisibility());
	}

	/** Serves ad data naming the provider (the test's own change to the served configuration). */
	private NSDictionary adData(String provider) throws Exception {
		// Saves the current ad data before replacing it. The new dictionary object itself goes
		// into the config, so keys a test adds to the returned entry later, such as parameters,
		// are part of it.
		served = config().objectForKey(key("K_AD_DATA"));
		NSDictionary ad = new NSDictionary();
		ad.put(key("K_PROVIDER"), provider);
		config().put(key("K_AD_DATA"), ad);
		return ad;
	}

	/** Opens Links from its home tab, as the app does, once its list is shown: its ad_container. */
	private ViewGroup adSlotOfLinks() throws Exception {
		AppUnderTest.start();
		// The intent from tab names the home tab's controller, the way the app opens Links.
		links = Robolectric.buildActivity(Links.class, tab("ProfileViewController")).setup();
		// Waits for both texts so the slot is read only after the list is filled.
		awaitTexts(links.get(), "Official site", "Label");
		return (ViewGroup) links.get().findViewById(R.id.ad_container);
	}

	/**
	 * The config feed of the running backend server, which the tests change in place.
	 */
	private static NSDictionary config() throws Exception {
		return BackendServer.running().feed("config");
	}

	/**
	 * Config keys are looked up by name from the server instead of being written out.
	 */
	private static String key(String name) throws Exception {
		return BackendServer.running().key(name);
	}
}
