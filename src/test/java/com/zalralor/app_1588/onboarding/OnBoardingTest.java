/*
 * Runs the onboarding flow end to end. start sets the K_ONBOARDING config key to 1 in the running
 * BackendServer, starts a new process through Main and waits for the OnBoarding activity;
 * closeScreens sets the key back to 0 after each test. The tests check the two pager pages and
 * that skip reaches Home and marks onboarding complete. They also check that the mailing list
 * page's submit posts the form filled by MailingListTest.fill, and that a locked list leaves
 * onboarding incomplete. The last test adds renren to the shared socialServices config and puts
 * the earlier value back in finally, checking that a sign-in the backend refuses keeps its dialog
 * open.
 */
package com.zalralor.app_1588.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.zalralor.app_1588.R;
import com.zalralor.app_1588.Screens;
import com.zalralor.app_1588.home.Home;
import com.zalralor.app_1588.mailinglist.MailingListTest;
import com.zalralor.app_1588.startup.Main;
import com.zalralor.app_1588.startup.StartApp;
import com.zalralor.app_1588.user.RenrenLoginFragment;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.useractions.AppUnderTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnBoardingTest {

	@After
	public void closeScreens() throws Exception {
		// Turns the key start set back off, then closes whatever screens the test left open.
		BackendServer server = BackendServer.running();
		server.feed("config").put(server.key("K_ONBOARDING"), "0");
		StartApp.closeScreens();
	}

	private static OnBoarding start() throws Exception {
		BackendServer server = BackendServer.running();
		// Set before newProcess, so the fresh start reads a config with onboarding on.
		server.feed("config").put(server.key("K_ONBOARDING"), "1");
		StartApp.newProcess();
		// Main is the launch screen; follow waits up to 10000 ms for the start to open OnBoarding
		// and gives that activity.
		Robolectric.buildActivity(Main.class).setup();
		return (OnBoarding) StartApp.follow(OnBoarding.class.getName(), 10000).get();
	}

	@Test
	public void onboardingShowsItsPagesAndSkipReachesHome() throws Exception {
		OnBoarding onboarding = start();
		// the sign-ins, then the mailing list (the configuration has its tab)
		ViewPager pager = onboarding.getViewPager();
		// Two pages: index 0 holds the sign-ins, index 1 the mailing list.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("Connect", pager.getAdapter().getPageTitle(0));
		assertEquals("Subscribe", pager.getAdapter().getPageTitle(1));
		// Gives the page time to lay out before its visible texts are read.
		StartApp.idle(500);
		assertTrue(StartApp.visibleTexts(onboarding).containsAll(Arrays.asList("Welcome to App 1588", "Facebook", "Twitter")));
		// The bottom bar is hidden on the sign-in page and appears on page 1, where its second
		// button reads Submit.
		assertEquals(View.GONE, onboarding.findViewById(R.id.bottom_bar).getVisibility());
		pager.setCurrentItem(1);
		StartApp.idle(500);
		assertEquals(View.VISIBLE, onboarding.findViewById(R.id.button_two).getVisibility());
		assertEquals("Submit", ((TextView) onboarding.findViewById(R.id.button_two)).getText().toString());

		// Skip is picked from the options menu and then needs the positive button of its
		// confirmation dialog.
		AppUnderTest.tap(onboarding, AppUnderTest.optionsMenu(onboarding), onboarding.getString(R.string.skip));
		StartApp.idle(200);
		AppUnderTest.press(AlertDialog.BUTTON_POSITIVE);
		StartApp.follow(Home.class.getName(), 5000);
		// Skipping still records onboarding as complete in preferences.
		assertTrue(PreferenceManager.get().getBoolean("onboardingComplete"));
	}

	@Test
	public void mailingListPageSubmitSignsUp() throws Exception {
		OnBoarding onboarding = start();
		BackendServer server = BackendServer.running();
		// Earlier posts are counted, so the post at index before is the one this test made.
		int before = server.posted("mailing_list_post").size();
		// false jumps to the page without the scroll animation.
		onboarding.getViewPager().setCurrentItem(1, false); // swiped to the end
		StartApp.idle(500);
		MailingListTest.fill(onboarding, 1990, Calendar.MAY, 17);
		// On this page the bottom bar's second button acts as the form's submit.
		Screens.tap(onboarding.findViewById(R.id.button_two));
		// The post is made in the background, so the test waits for the count to grow.
		Screens.await(() -> server.posted("mailing_list_post").size() > before);
		assertEquals("ada@example.org", server.posted("mailing_list_post").get(before).get("email"));
		StartApp.follow(Home.class.getName(), 5000); // signed up: on to Home
	}

	@Test
	public void aSignUpTheListRefusesIsNotShownAsDone() throws Exception {
		OnBoarding onboarding = start();
		onboarding.getViewPager().setCurrentItem(1, false);
		StartApp.idle(500);
		// A birthday twelve years back, which the list refuses and locks on.
		Calendar twelve = Calendar.getInstance();
		twelve.add(Calendar.YEAR, -12);
		MailingListTest.fill(onboarding, twelve.get(Calendar.YEAR), twelve.get(Calendar.MONTH), twelve.get(Calendar.DAY_OF_MONTH));
		Screens.tap(onboarding.findViewById(R.id.button_two)); // locks the list
		MailingListTest.fill(onboarding, 1990, Calendar.MAY, 17);
		Screens.tap(onboarding.findViewById(R.id.moro_agree)); // fill ticked the box off again: tick it
		Screens.tap(onboarding.findViewById(R.id.button_two));
		// The locked list refuses the valid birthday with the try-again toast.
		Screens.await(() -> onboarding.getString(R.string.error_try_again).equals(ShadowToast.getTextOfLatestToast()));
		// After two more seconds, onboarding must still be incomplete: the refused sign-up did not
		// end it.
		StartApp.idle(2000);
		assertFalse(PreferenceManager.get().getBoolean("onboardingComplete"));
	}

	@Test
	public void aRenrenSignInTheBackendRefusesStaysOpen() throws Exception {
		BackendServer server = BackendServer.running();
		NSDictionary config = server.feed("config");
		// Counted before the sign-in, so the wait below sees this test's verify post.
		int before = server.posted("renren_verify").size();
		// Keeps the feed's current socialServices to restore in finally, then lists three services
		// so a Renren row appears.
		NSObject services = config.get("socialServices");
		config.put("socialServices", new String[] { "facebook", "twitter", "renren" });
		try {
			OnBoarding onboarding = start();
			// Marks the age gate as passed before the row is tapped.
			PreferenceManager.get().setString("age_gate", "passed");
			StartApp.idle(500);
			AppUnderTest.tapRow(Screens.first(onboarding.getWindow().getDecorView(), ListView.class), "Renren");
			// The sign-in is a DialogFragment found by RenrenLoginFragment.TAG, with a WebView
			// inside its dialog.
			DialogFragment signIn = (DialogFragment) onboarding.getSupportFragmentManager().findFragmentByTag(RenrenLoginFragment.TAG);
			WebView web = Screens.first(signIn.getDialog().getWindow().getDecorView(), WebView.class);
			// Hands the WebView client the redirect a finished login lands on, carrying an access
			// token in its fragment, as if the user had signed in.
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BackendServer.BASE + "/renren_login/done#access_token=t1588");
			Screens.await(() -> server.posted("renren_verify").size() > before);
			// Waits until no thread whose name contains loginRenren is left, so the verify step
			// has ended before the dialog is checked.
			Screens.await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().contains("loginRenren")));
			StartApp.idle(500);
			// After the backend refuses, the fragment is still added and its dialog still showing.
			assertTrue(signIn.isAdded() && signIn.getDialog().isShowing());
		} finally {
			config.put("socialServices", services);
		}
	}
}
