/*
 * Tests the in-app purchase path: product list, then preview page, then buy link, then billing,
 * then content unlocked for its term. The test edits the backend's in-app purchase feed so the
 * first product sells for 30 days. It hands the preview's buy link to its WebViewClient and sets
 * billing answers with BillingService.setTestAnswers. The finally block sets the term back to 0
 * and billing back to a user-cancelled answer, whether the test passes or fails.
 */
package com.zalralor.app_1588;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.zalralor.app_1588.videos.Videos;
import com.zalralor.billing.BillingService;
import com.zalralor.billing.Consts;
import com.zalralor.helpers.App;
import com.zalralor.helpers.ContentManager;
import com.zalralor.useractions.AppUnderTest;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InAppPurchaseTest {

	@Before
	public void setUp() throws Exception {
		AppUnderTest.start();
	}

	@Test
	public void thePreviewPageShowsTheProductAndItsBuyLinkBuysItForItsTermOnceItIsPaid() throws Exception {
		BackendServer server = BackendServer.running();
		// The feed dictionary is changed in place, so the product list loaded next shows the
		// changed term. server.key resolves the K_TERM key.
		NSDictionary product = (NSDictionary) ((NSArray) server.feed("inapppurchase").objectForKey("iap")).objectAtIndex(0);
		product.put(server.key("K_TERM"), "30"); // sold for 30 days
		try {
			InAppPurchaseList products = Robolectric.buildActivity(InAppPurchaseList.class,
					new Intent(App.get(), InAppPurchaseList.class)).setup().get();
			final ListView list = products.getListView();
			// rowShowing gives a negative value until the row is in the list, so this waits for
			// the list to load.
			Screens.await(() -> AppUnderTest.rowShowing(list, "Live in Lyon (full concert)") >= 0);
			AppUnderTest.tapRow(list, "Live in Lyon (full concert)");
			final InAppPurchasePreview page = Screens.open(Screens.started(products));
			String html = Screens.served(page);
			assertTrue(html, html.contains("Live in Lyon (full concert)") && html.contains("4.99"));
			Matcher buy = Pattern.compile("href=\"(moro://purchase[^\"]*)\"").matcher(html);
			assertTrue(html, buy.find());

			WebView web = Screens.first(page.getWindow().getDecorView(), WebView.class);
			// Handing the link to the page's WebViewClient is how the tap reaches the app's
			// purchase handling, since Robolectric's WebView follows no links.
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, buy.group(1)); // the buy link tapped, unpaid
			ShadowLooper.idleMainLooper(); // billing answers: no payment
			assertFalse(page.isFinishing());
			assertFalse(ContentManager.newInstance().isIapUnlocked("com.zalralor.app_1588.live_lyon", "0"));

			BillingService.setTestAnswers(true, Consts.ResponseCode.RESULT_OK); // the test's own billing, which pays
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, buy.group(1));
			// Once billing answers RESULT_OK, the preview page closes itself.
			Screens.await(() -> page.isFinishing());

			// within its term the product opens; a purchase past it meets the paywall again
			AppUnderTest.tapRow(list, "Live in Lyon (full concert)");
			Intent videos = Screens.started(products);
			assertEquals(Videos.class.getName(), videos.getComponent().getClassName());
			Activity lyon = Screens.open(videos); // the videos of its category only
			Screens.awaitTexts(lyon, "Backstage in Lyon");
			assertFalse(Screens.texts(lyon).contains("Port of Call (video)"));
			// This backdates the unlock by 31 days, which is 31 × 24 × 60 × 60 × 1000 =
			// 2,678,400,000 ms, one day past the 30-day term. The long literal keeps the product
			// from overflowing int.
			ContentManager.newInstance().unlockInApp("com.zalralor.app_1588.live_lyon", System.currentTimeMillis() - 31 * 24L * 60 * 60 * 1000);
			AppUnderTest.tapRow(list, "Live in Lyon (full concert)");
			// With the term expired, tapping the row opens the preview again instead of the
			// videos.
			assertEquals(InAppPurchasePreview.class.getName(), Screens.started(products).getComponent().getClassName());
		} finally {
			// These run even if an assert fails, so the changed feed and billing answer do not
			// carry over to other tests.
			product.put(server.key("K_TERM"), "0");
			BillingService.setTestAnswers(true, Consts.ResponseCode.RESULT_USER_CANCELED);
		}
	}
}
