/*
 * Tests the start screen's disclaimer and update check, both switched on by the ChecksOn shadow.
 * ChecksOn answers true for the use_disclaimer and check_version strings and passes every other id
 * to the real Resources. Each test may set the launcher_info version for 1588 in the running
 * BackendServer, then starts a new process and builds Main; closeScreens resets that version to 0.
 * The tests cover accepting the disclaimer and then downloading and offering a newer APK, a
 * recreated screen asking the disclaimer only once, back on the update prompt going on to Home,
 * and no prompt when the served version equals the installed one.
 */
package com.zalralor.app_1588.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.home.Home;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.app_1588.Screens;
import com.zalralor.useractions.AppUnderTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import standin.backend.BackendServer;

/** The disclaimer and the update check, turned on in the settings (use_disclaimer, check_version) as a build would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartupChecksTest.ChecksOn.class)
public class StartupChecksTest {

	/** The settings use_disclaimer and check_version set to true. */
	@Implements(Resources.class)
	public static class ChecksOn extends ShadowResources {
		/**
		 * The Resources instance this shadow stands behind, used to reach its real getText.
		 */
		@RealObject
		private Resources resources;

		/**
		 * Takes the place of Resources.getText for every id while the class's Config puts this
		 * shadow in use.
		 */
		@Implementation
		protected CharSequence getText(int id) {
			// Resource ids are ints compared by value, so any text read of these two settings
			// yields true.
			if (id == R.string.use_disclaimer || id == R.string.check_version) return "true";
			// Calls through the reflector so the framework's own getText runs, instead of
			// recursing back into this shadow.
			return reflector(Text.class, resources).getText(id);
		}

		@ForType(Resources.class)
		interface Text {
			@Direct
			CharSequence getText(int id);
		}
	}

	@After
	public void closeScreens() throws Exception {
		// Puts the served version back to 0 and closes the screens this test left open.
		BackendServer.running().feed("launcher_info").put("1588", "0");
		StartApp.closeScreens();
	}

	@Test
	public void acceptedDisclaimerThenANewerVersionIsDownloadedAndOffered() throws Exception {
		// 1.1 is above the installed 1.0, so the check finds a newer version.
		BackendServer.running().feed("launcher_info").put("1588", "1.1");
		StartApp.newProcess();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Gives the start sequence time to show the disclaimer.
		StartApp.idle(1500);
		assertTrue(StartApp.visibleTexts(main).contains(main.getString(R.string.application_disclaimer_text)));
		ShadowDialog.getLatestDialog().onBackPressed(); // the disclaimer stays until it is answered
		StartApp.idle(200);
		assertTrue(StartApp.visibleTexts(main).contains(main.getString(R.string.application_disclaimer_text)));
		// Accepting records hasAcceptedDisclaimer, and only then does the version check go on.
		AppUnderTest.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(PreferenceManager.get().getBoolean("hasAcceptedDisclaimer"));

		// Waits until the download prompt is the dialog showing.
		Screens.await(() -> ShadowDialog.getLatestDialog().isShowing()
				&& StartApp.visibleTexts(main).contains(main.getString(R.string.application_download_text)));
		AppUnderTest.press(AlertDialog.BUTTON_POSITIVE);
		// The installer is started for a result, so the test waits for that intent.
		Screens.await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult install = shadowOf(main).getNextStartedActivityForResult();
		// The intent has the APK mime type and a file URI, and that file holds the bytes the
		// backend serves for 1.1.
		assertEquals("application/vnd.android.package-archive", install.intent.getType());
		assertEquals("stand-in apk 1.1", new String(Files.readAllBytes(new File(install.intent.getData().getPath()).toPath())));

		// back from the installer, the start goes on to Home
		shadowOf(main).receiveResult(install.intent, Activity.RESULT_CANCELED, null);
		// A cancelled install still lets the start reach Home within 5000 ms.
		StartApp.follow(Home.class.getName(), 5000);
	}

	@Test
	public void aDisclaimerShownWhenTheScreenIsRecreatedIsAskedOnceMore() throws Exception {
		BackendServer.running();
		StartApp.newProcess();
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		String disclaimer = controller.get().getString(R.string.application_disclaimer_text);
		// The disclaimer must be showing when the activity is torn down.
		Screens.await(() -> StartApp.visibleTexts(controller.get()).contains(disclaimer));
		controller.recreate(); // as after a change of configuration, or the process's return
		// recreate replaces the instance, so the activity is fetched from the controller again.
		Main main = controller.get();
		Screens.await(() -> Main.getStartupHandler() != null); // the start runs again
		StartApp.idle(200);
		// Exactly one copy of the text: the new start must not add a second dialog over the first.
		assertEquals(1, Collections.frequency(StartApp.visibleTexts(main), disclaimer));
		AppUnderTest.press(AlertDialog.BUTTON_POSITIVE);
		// Accepting the single disclaimer lets the start reach Home.
		StartApp.follow(Home.class.getName(), 10000);
	}

	@Test
	public void backOnTheUpdatePromptGoesOnToHome() throws Exception {
		BackendServer.running().feed("launcher_info").put("1588", "1.1");
		StartApp.newProcess();
		// Set after newProcess and before Main is built, so the start skips the disclaimer and
		// goes straight to the version check.
		PreferenceManager.get().setBoolean("hasAcceptedDisclaimer", true);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Screens.await(() -> StartApp.visibleTexts(main).contains(main.getString(R.string.application_download_text)));
		// Back dismisses the prompt without downloading, and the start still goes on to Home.
		ShadowDialog.getLatestDialog().onBackPressed();
		StartApp.follow(Home.class.getName(), 10000);
	}

	@Test
	public void noUpdateOfferedWhenTheInstalledVersionIsTheLatest() throws Exception {
		BackendServer.running().feed("launcher_info").put("1588", "1.0"); // the manifest's versionName
		StartApp.newProcess();
		PreferenceManager.get().setBoolean("hasAcceptedDisclaimer", true);
		Robolectric.buildActivity(Main.class).setup();
		// Equal versions: the start goes to Home with no prompt.
		StartApp.follow(Home.class.getName(), 10000);
		for (Dialog shown : ShadowDialog.getShownDialogs()) // Home's loading only
			assertEquals(ProgressDialog.class, shown.getClass());
	}
}
