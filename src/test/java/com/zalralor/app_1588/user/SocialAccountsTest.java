/*
 * Checks the social sign-in screen for each service against the local backend, which refuses the
 * sign-ins tried here. setUp marks the age gate as passed so the screens open directly. The
 * Twitter tests use the screen's own form and its sign-out button. The web services start a login
 * activity holding a WebView; the tests either feed its client a return URL carrying a token or
 * press back. Afterwards they check that no "isLoggedIn" flag or token preference holds a sign-in.
 * Share screens for two services are then opened to see their kept token refused again.
 */
package com.zalralor.app_1588.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.app_1588.Screens;
import com.zalralor.useractions.AppUnderTest;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialAccountsTest {

	/**
	 * Set in setUp so each test can seed and read the same preference store the app reads.
	 */
	private PreferenceManager prefs;

	@Before
	public void setUp() throws Exception {
		AppUnderTest.start();
		prefs = PreferenceManager.get();
		// Stores the value a passing birthday leaves, so the sign-in screens are reached without
		// the gate.
		prefs.setString("age_gate", "passed");
	}

	/**
	 * Builds the sign-in screen for one service, named by the "accountType" extra, and takes it
	 * through create, start and resume.
	 */
	private static SocialAccounts open(String account) {
		Intent intent = new Intent(App.get(), SocialAccounts.class).putExtra(IntentExtras.get("accountType"), account);
		return Robolectric.buildActivity(SocialAccounts.class, intent).setup().get();
	}

	@Test
	public void twitterSignInIsRefusedByTheServiceStandIn() throws Exception {
		final SocialAccounts twitter = open("twitter");
		((EditText) twitter.findViewById(R.id.username_edit)).setText("ada1588");
		((EditText) twitter.findViewById(R.id.password_edit)).setText("secret");
		twitter.findViewById(R.id.submit_button).performClick();
		Map<String, String> verify = AppUnderTest.awaitPost("twitter_verify", 1);
		// The test pins the whole verify path: two false segments followed by the device id.
		assertEquals("/twitter_verify/false/false/" + ConfigManager.get().getDeviceId(), verify.get("path"));
		assertEquals("ada1588", verify.get("username"));
		// The refusal arrives asynchronously, so the latest toast is polled until it shows the
		// wrong-credentials message.
		Screens.await(() -> twitter.getString(R.string.error_msg_incorrect_username_pass)
				.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(prefs.getBoolean("isLoggedInTwitter"));
		assertFalse(twitter.isFinishing());
	}

	@Test
	public void twitterSignOut() throws Exception {
		// Setting the flag directly opens the screen in its signed-in state, where the submit
		// button reads log out.
		prefs.setBoolean("isLoggedInTwitter", true); // the test's own sign-in
		final SocialAccounts twitter = open("twitter");
		assertEquals(twitter.getString(R.string.logout_btn), ((android.widget.TextView) twitter.findViewById(R.id.submit_button)).getText().toString());
		Screens.tap(twitter.findViewById(R.id.submit_button));
		// Sign-out posts a reset to the backend. The screen then finishes with result code 104 and
		// clears the flag.
		AppUnderTest.awaitPost("twitter_reset", 1);
		Screens.await(() -> twitter.isFinishing());
		assertEquals(104, shadowOf(twitter).getResultCode());
		assertFalse(prefs.getBoolean("isLoggedInTwitter"));
	}

	/** Weibo, Renren and Foursquare: the token their page sends back is refused by the backend, which they ask to verify it. */
	@Test
	public void webSignInsAreRefusedByTheServiceStandIn() throws Exception {
		for (String service : new String[] { "foursquare", "weibo", "renren" }) {
			// Opening one of these services starts its login activity at once. That intent is
			// turned into a real activity by its class name.
			Intent login = shadowOf(open(service)).getNextStartedActivity();
			@SuppressWarnings("unchecked")
			android.app.Activity page = Robolectric.buildActivity(
					(Class<? extends android.app.Activity>) Class.forName(login.getComponent().getClassName()), login).setup().get();
			// The WebView is the wrapper's first child.
			WebView web = (WebView) ((RelativeLayout) page.findViewById(R.id.webview_wrapper)).getChildAt(0);
			// A return URL on the backend carrying the token in its fragment, as the service's
			// page would send after a sign-in there.
			String back = BackendServer.BASE + "/" + service + "_login/done#access_token=t1588&expires_in=3600"; // signed in there
			WebViewClient client = shadowOf(web).getWebViewClient();
			// The client may handle the URL in shouldOverrideUrlLoading. When that returns false,
			// onPageStarted is called instead, so either path reaches the token handling.
			if (!client.shouldOverrideUrlLoading(web, back)) client.onPageStarted(web, back, null);
			AppUnderTest.awaitPost(service + "_verify", 1);
			// the sign-in's thread has read the answer
			Screens.await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().contains("Login->login")));
			// Runs any UI work the sign-in thread posted, such as a toast or a finish, before the
			// assertions read it.
			ShadowLooper.idleMainLooper();
			assertFalse(service, page.isFinishing());
			// The service name labels the assertion, so a failure says which sign-in went through.
			assertFalse(service, page.getString(R.string.logged_in_msg).equals(ShadowToast.getTextOfLatestToast()));
		}
		// Only the Foursquare flag is checked here. Weibo and Renren keep their tokens, which the
		// next loop uses.
		assertFalse(prefs.getBoolean("isLoggedInFoursquare"));

		// the refused token, which the sign-in kept, is refused by a share too
		for (String service : new String[] { "weibo", "renren" }) {
			// The share screen reads the same "accountType" extra and sends the token kept by the
			// refused sign-in.
			Intent share = new Intent(App.get(), SocialShare.class).putExtra(IntentExtras.get("accountType"), service);
			final SocialShare social = Robolectric.buildActivity(SocialShare.class, share).setup().get();
			// Confirms the share dialog. The refusal then closes the screen with result code 126.
			AppUnderTest.press(AlertDialog.BUTTON_POSITIVE);
			Screens.await(() -> social.isFinishing());
			assertEquals(service, 126, shadowOf(social).getResultCode());
		}
	}

	/** The web sign-ins (Facebook, Foursquare, Weibo, Renren): their pages never sign in here; going back leaves the user out. */
	@Test
	public void webSignInsOpenTheirPagesAndGoingBackLeavesTheUserSignedOut() throws Exception {
		// Each row holds the service key, the login activity that must start and the path fragment
		// its page URL must contain.
		String[][] services = { { "facebook", FacebookLogin.class.getName(), "/facebook_login/" },
				{ "foursquare", FoursquareLogin.class.getName(), "/foursquare_login/" },
				{ "weibo", WeiboLogin.class.getName(), "/weibo_login/" },
				{ "renren", RenrenLogin.class.getName(), "/renren_login/" } };
		for (String[] service : services) {
			SocialAccounts accounts = open(service[0]);
			// For web services the accounts screen finishes at once, having only launched the
			// login activity.
			assertTrue(accounts.isFinishing());
			Intent login = shadowOf(accounts).getNextStartedActivity();
			assertEquals(service[1], login.getComponent().getClassName());
			@SuppressWarnings("unchecked")
			ActivityController<? extends android.app.Activity> page = Robolectric.buildActivity(
					(Class<? extends android.app.Activity>) Class.forName(service[1]), login).setup();
			WebView web = (WebView) ((RelativeLayout) page.get().findViewById(R.id.webview_wrapper)).getChildAt(0);
			String url = shadowOf(web).getLastLoadedUrl();
			// The loaded URL must include the service's login path, the app number and the device
			// id, in that order.
			assertTrue(url, url.contains(service[2] + "1588/" + ConfigManager.get().getDeviceId()));
			// Pressing back on the page cancels the sign-in, so it finishes with RESULT_CANCELED.
			page.get().onBackPressed();
			assertTrue(page.get().isFinishing());
			assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(page.get()).getResultCode());
		}
		assertFalse(prefs.getBoolean("isLoggedInFacebook"));
		assertFalse(prefs.getBoolean("isLoggedInFoursquare"));
		// With an empty default an absent token passes too; only a stored non-empty token fails.
		assertTrue(prefs.getString("weibo_token", "").isEmpty());
		assertTrue(prefs.getString("renren_token", "").isEmpty());
	}
}
