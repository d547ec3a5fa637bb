/*
 * Drives the banner view against the local AdServer and records each callback as a word in events.
 * loadBanner configures and attaches a new banner, loads it and returns the hidden MRAIDView whose
 * page is a file URL. pageLoaded then fires the web view client's start and finish by hand. The
 * tests cover a placement with no ad, MRAID expand, close and resize through the JavaScript
 * bridge, and an offline load served from the ad cache, with a click kept until the device is
 * connected again.
 */
package com.garvevo.mobilesdk.view;

import static com.zalralor.app_1588.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;

import com.garvevo.mobilesdk.cache.CacheServer;
import com.garvevo.mobilesdk.mraid.MRAIDUtilityController;
import com.garvevo.mobilesdk.persistence.PersistenceClient;
import com.garvevo.mobilesdk.view.internal.MRAIDView;
import com.garvevo.mobilesdk.view.internal.ViewState;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;
import standin.ads.AdServer;

/** The banner as the app's GarveVo drives it, served by the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GarvevoBannerViewTest {

	private static final String IMAGE_URL = "http://127.0.0.1:8181/files/banner.png";

	private Activity activity;
	private GarvevoBannerView banner;
	/**
	 * Tests compare the whole list, so both the order and the number of callbacks count.
	 */
	private final List<String> events = new ArrayList<String>();

	@BeforeClass
	public static void startServer() throws Exception {
		AdServer.startServer();
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void bannerWithoutAnAdOnTheServerShowsTheDefaultAd() throws Exception {
		// An alias with no ad on the server must produce only the default callback.
		MRAIDView ad = loadBanner("no-such-placement");
		pageLoaded(ad);
		assertEquals(List.of("default"), events);
	}

	@Test
	public void mraidCallsOfTheAdReachTheView() throws Exception {
		MRAIDView ad = loadBanner("home-banner");
		pageLoaded(ad);
		// This is the object the view registered with the web view under that name, so calling it
		// here acts like the page's script calling it.
		MRAIDUtilityController bridge = (MRAIDUtilityController) shadowOf(ad).getJavascriptInterface("ORMMAUtilityControllerBridge");

		// Expanding must move the ad out of the banner into the activity's content tree; closing
		// must put it back into the banner.
		bridge.expand("{}", null, "{\"useCustomClose\": true}");
		idle();
		assertEquals(ViewState.EXPANDED, ad.getViewState());
		assertTrue(ancestorIs(ad, activity.findViewById(android.R.id.content)) && ad.getParent() != banner);

		bridge.close();
		idle();
		assertEquals(ViewState.DEFAULT, ad.getViewState());
		assertSame(banner, ad.getParent());

		float density = activity.getResources().getDisplayMetrics().density;
		// The resize is given in dp, so the banner height is 100 × density, for example 150 px at
		// density 1.5, truncated by the int cast.
		bridge.resize(300, 100);
		idle();
		assertEquals(ViewState.RESIZED, ad.getViewState());
		assertEquals((int) (100 * density), banner.getLayoutParams().height);
		// One callback per step: success from the load, suspend on expand, resume on close, resize
		// on resize.
		assertEquals(List.of("success", "suspend", "resume", "resize"), events);
	}

	@Test
	public void offlineBannerComesFromTheCacheAndItsClicksAreReportedOnceOnline() throws Exception {
		// External storage is mounted so the cache can write its files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		pageLoaded(loadBanner("offline-banner"));
		// the queue keeps the next ads (as many as the ad's cache size) cached
		await(() -> adsInCache() == 2);

		setConnected(false);
		events.clear();
		banner.load();
		// Offline, the ad's page must be a file under external storage, and one of the two cached
		// ads is used up, leaving 1.
		MRAIDView cached = awaitAd();
		String page = shadowOf(cached).getLastLoadedUrl();
		assertTrue(page, page.startsWith("file://" + Environment.getExternalStorageDirectory()));
		assertEquals(1, adsInCache());

		// the cached page and its image come from the cache, through the web view and the local server
		WebResourceResponse image = shadowOf(cached).getWebViewClient().shouldInterceptRequest(cached, IMAGE_URL);
		assertEquals("image/png", image.getMimeType());
		assertTrue(image.getData().readAllBytes().length > 0);
		// The page's path is appended to the cache server's path to fetch it over HTTP; its text
		// must still refer to the image URL.
		try (InputStream in = new URL(CacheServer.getInstance().getServerPath() + page.substring("file://".length())).openStream()) {
			assertTrue(new String(StandInServer.readAll(in), StandardCharsets.UTF_8).contains(IMAGE_URL));
		}

		// a click while offline is kept, and reported when the device is online again
		pageLoaded(cached);
		((MRAIDUtilityController) shadowOf(cached).getJavascriptInterface("ORMMAUtilityControllerBridge"))
				.open("http://127.0.0.1:8181/adclick/offline-1");
		// No click request reaches the server while offline; after reconnecting, exactly one
		// arrives and the offline event queue becomes empty.
		assertTrue(AdServer.get().requests("/adclick/offline-1").isEmpty());
		setConnected(true);
		await(() -> AdServer.get().requests("/adclick/offline-1").size() == 1);
		await(() -> offlineEvents() == 0);
	}

	private MRAIDView loadBanner(String alias) throws Exception {
		banner = new GarvevoBannerView(activity);
		banner.getAdConfiguration().setAlias(alias);
		banner.getAdConfiguration().setDomain("127.0.0.1:" + AdServer.PORT);
		banner.getAdConfiguration().setNetworkId(1588);
		banner.getAdConfiguration().setSubnetworkId(1);
		banner.getAdConfiguration().setRefreshInterval(30);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(banner);
		banner.setViewCallback(new GarvevoBannerViewCallback() {
			public void onAdSuccess() { events.add("success"); }
			public void onAdDefault() { events.add("default"); }
			public void onAdResize(ViewGroup.LayoutParams resizeParams) { events.add("resize"); }
			public void onAdLeave() { events.add("leave"); }
			public void onAdResume() { events.add("resume"); }
			public void onAdSuspend() { events.add("suspend"); }
			public void onAdFailure() { events.add("failure"); }
		});
		banner.load();
		return awaitAd();
	}

	/** The ad view the banner is loading: its page is set, it is not shown yet. */
	private MRAIDView awaitAd() throws Exception {
		// Each pass scans all children and keeps the last match: a hidden MRAIDView whose last
		// loaded URL starts with "file:".
		MRAIDView[] found = new MRAIDView[1];
		await(() -> {
			for (int i = 0; i < banner.getChildCount(); i++) {
				View child = banner.getChildAt(i);
				String url = child instanceof MRAIDView ? shadowOf((MRAIDView) child).getLastLoadedUrl() : null;
				if (child.getVisibility() != View.VISIBLE && url != null && url.startsWith("file:")) {
					found[0] = (MRAIDView) child;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The web view has loaded the ad's page (Robolectric's web view renders nothing). */
	private static void pageLoaded(MRAIDView ad) {
		// Start and finish are called with the last loaded URL, then the looper runs the work they
		// posted.
		String page = shadowOf(ad).getLastLoadedUrl();
		shadowOf(ad).getWebViewClient().onPageStarted(ad, page, null);
		shadowOf(ad).getWebViewClient().onPageFinished(ad, page);
		idle();
	}

	private void setConnected(boolean connected) {
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means offline. The broadcast lets registered receivers notice the
		// change, and idle delivers it.
		shadowOf(manager).setActiveNetworkInfo(!connected ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}

	private static int adsInCache() {
		// A failure of the DAO becomes an AssertionError, so the method can be used inside await
		// lambdas.
		try {
			return PersistenceClient.getAdDAO().getAds().size();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static int offlineEvents() {
		try {
			return PersistenceClient.getOfflineEventDAO().getOfflineEvents().size();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static boolean ancestorIs(View view, View ancestor) {
		// Walks up the parents, checking for the ancestor before the cast and stopping at the
		// first parent that is not a View.
		for (Object parent = view.getParent(); parent != null; parent = ((View) parent).getParent()) {
			if (parent == ancestor) {
				return true;
			}
			if (!(parent instanceof View)) {
				break;
			}
		}
		return false;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
