/*
 * Opens the show activity in Robolectric and calls the JavaScript interface its web view registers
 * under "wham" directly, as the page would. Commands arrive as JSON arrays whose first element
 * names the command. A command the app listens for reaches its listener with the remaining
 * elements as arguments, and openUrl starts a view intent. When the page loads, the properties set
 * on the controller are injected into it.
 */
package com.sellelor.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.sellelor.lib.WhamController;
import com.sellelor.lib.WhamListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WhamActivityTest {

	@Test
	public void theShowPagesCallsReachTheScreenAndTheAppsListeners() {
		WhamActivity activity = Robolectric.buildActivity(WhamActivity.class).setup().get();
		// The web view is the first child of the activity's main view.
		WebView webView = (WebView) activity.getMainView().getChildAt(0);
		MyUnannotatedJavascriptInterface page = (MyUnannotatedJavascriptInterface) shadowOf(webView).getJavascriptInterface("wham");
		final List<String> heard = new ArrayList<String>();
		WhamController.getInstance(activity).listenForCommand("cheer", new WhamListener() {
			public void handleCommand(String command, List<String> args) {
				heard.add(command + args);
			}
		});

		page.processCommand("[\"cheer\",\"loud\"]");
		page.processCommand("[\"openUrl\",\"http://example.com/tickets\"]");
		WhamController.getInstance(activity).setLightshowProperty("fan", "\"Ann\"");
		page.handlePageLoad();

		// The listener gets the command and its argument list, whose toString gives cheer[loud].
		assertEquals(Arrays.asList("cheer[loud]"), heard);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://example.com/tickets", opened.getDataString());
		// The property value is passed as raw script, so the string keeps its own quotes in the
		// assignment that page load runs.
		assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("whamUserProperties[\"fan\"] = \"Ann\";"));
	}
}
