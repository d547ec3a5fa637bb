package com.zalralor.app_1588.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.home.Home;
import com.zalralor.app_1588.startup.Main;
import com.zalralor.app_1588.startup.StartApp;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.useractions.AppUnderTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnBoardingTest {

	@After
	public void closeScreens() throws Exception {
		BackendServer server = BackendServer.running();
		server.feed("config").put(server.key("K_ONBOARDING"), "0");
		StartApp.closeScreens();
	}

	@Test
	public void onboardingShowsItsPagesAndSkipReachesHome() throws Exception {
		BackendServer server = BackendServer.running();
		server.feed("config").put(server.key("K_ONBOARDING"), "1");
		StartApp.newProcess();
		Robolectric.buildActivity(Main.class).setup();
		OnBoarding onboarding = (OnBoarding) StartApp.follow(OnBoarding.class.getName(), 10000).get();
		// the sign-ins, then the mailing list (the configuration has its tab)
		ViewPager pager = onboarding.getViewPager();
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("Connect", pager.getAdapter().getPageTitle(0));
		assertEquals("Subscribe", pager.getAdapter().getPageTitle(1));
		StartApp.idle(500);
		assertTrue(StartApp.visibleTexts(onboarding).containsAll(Arrays.asList("Welcome to App 1588", "Facebook", "Twitter")));
		assertEquals(View.GONE, onboarding.findViewById(R.id.bottom_bar).getVisibility());
		pager.setCurrentItem(1);
		StartApp.idle(500);
		assertEquals(View.VISIBLE, onboarding.findViewById(R.id.button_two).getVisibility());
		assertEquals("Submit", ((TextView) onboarding.findViewById(R.id.button_two)).getText().toString());

		AppUnderTest.tap(onboarding, AppUnderTest.optionsMenu(onboarding), onboarding.getString(R.string.skip));
		StartApp.idle(200);
		AppUnderTest.press(AlertDialog.BUTTON_POSITIVE);
		StartApp.follow(Home.class.getName(), 5000);
		assertTrue(PreferenceManager.get().getBoolean("onboardingComplete"));
	}
}
