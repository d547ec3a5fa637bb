/*
 * Tests the QR launch screen's scan button while Robolectric checks that started activities
 * resolve. With no scanner installed, the button opens the store page for the scanner, and the
 * Info menu opens a help list. With a scanner installed, the button starts the scan for a result,
 * and a scanned backend URL naming a video opens VideosDetail for that guid. The install helper
 * registers a fake package for one intent so that the app's lookups find it.
 */
package com.zalralor.app_1588.qrcodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.videos.VideosDetail;
import com.zalralor.browserscanner.IntentIntegrator;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.App;
import com.zalralor.app_1588.Screens;
import com.zalralor.useractions.AppUnderTest;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRLaunchTest {

	@Before
	public void setUp() throws Exception {
		AppUnderTest.start();
		// With checks on, starting an intent that no ResolveInfo matches throws
		// ActivityNotFoundException.
		shadowOf((android.app.Application) App.get()).checkActivities(true); // only what is installed opens
	}

	/**
	 * Registers a ResolveInfo with package pkg and activity pkg.Main for that exact intent,
	 * standing for an installed app.
	 */
	private static void install(Intent intent, String pkg) {
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = pkg;
		app.activityInfo.name = pkg + ".Main";
		shadowOf(App.get().getPackageManager()).addResolveInfoForIntent(intent, app);
	}

	private static QRLaunch open() {
		return Robolectric.buildActivity(QRLaunch.class, new Intent(App.get(), QRLaunch.class)).setup().get();
	}

	@Test
	public void withoutTheScannerAppTheStoreOffersIt() throws Exception {
		// Only the store is installed, so the scan has no handler and the screen turns to the
		// market URI for the scanner's package.
		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.zxing.client.android"));
		install(store, "com.android.vending");
		final QRLaunch qr = open();
		qr.findViewById(R.id.qr_scan_button).performClick();
		Screens.await(() -> shadowOf(qr).peekNextStartedActivity() != null);
		Intent opened = shadowOf(qr).getNextStartedActivity();
		// Only the data URI is compared, so the intent's action and flags may vary.
		assertEquals(store.getData(), opened.getData());

		// the help, from the Info menu
		AppUnderTest.tap(qr, AppUnderTest.optionsMenu(qr), qr.getString(R.string.info));
		QRHelp help = Robolectric.buildActivity(QRHelp.class, shadowOf(qr).getNextStartedActivity()).setup().get();
		ListView lines = help.getListView();
		assertTrue(AppUnderTest.rowShowing(lines, help.getString(R.string.qr_help_line1)) >= 0);
	}

	@Test
	public void aScannedCodeOpensItsContent() throws Exception {
		// Registers the scanner for its SCAN action with the default category.
		install(new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), "com.google.zxing.client.android");
		final QRLaunch qr = open();
		qr.findViewById(R.id.qr_scan_button).performClick();
		Screens.await(() -> shadowOf(qr).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult scan = shadowOf(qr).getNextStartedActivityForResult();
		// The scan runs under IntentIntegrator's request code, by which the result below is routed
		// back.
		assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
		// Drains the same start from the plain queue, so the next started activity read later is
		// the video.
		shadowOf(qr).getNextStartedActivity(); // the scanner, in the list of all that were started
		// Hands back RESULT_OK with SCAN_RESULT set to a backend URL ending in a controller name
		// and the id 502.
		shadowOf(qr).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", BackendServer.BASE + "/qr/VideoDetailViewController/502"));
		Screens.await(() -> shadowOf(qr).peekNextStartedActivity() != null);
		Intent video = shadowOf(qr).getNextStartedActivity();
		// The controller in the URL picks VideosDetail, and the trailing id becomes its guid.
		assertEquals(VideosDetail.class.getName(), video.getComponent().getClassName());
		assertEquals("502", video.getStringExtra(IntentExtras.get("guid")));
	}
}
