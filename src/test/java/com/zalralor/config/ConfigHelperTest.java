/*
 * Checks that a configuration changed on the backend while the app is in the background is offered
 * for reload on return, and shows up after a restart. The test renames the second tab in the
 * served configuration. It fakes a launcher as the top task so the app counts as backgrounded,
 * then clears the task list to come back. It accepts the reload dialog and follows Main to a new
 * Home whose launcher shows the new name. The finally block puts the original name and icon text
 * back.
 */
package com.zalralor.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.zalralor.app_1588.R;
import com.zalralor.app_1588.home.Home;
import com.zalralor.app_1588.startup.Main;
import com.zalralor.app_1588.startup.StartApp;
import com.zalralor.helpers.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfigHelperTest {

	@After
	public void closeScreens() {
		StartApp.closeScreens();
	}

	@Test
	public void aChangedConfigIsPickedUpOnReturnFromBackground() throws Exception {
		BackendServer server = BackendServer.running();
		ActivityController<? extends Activity> home = StartApp.startToHome();
		// The edits go straight into the served configuration dictionary, which is why the finally
		// block must undo them.
		NSDictionary second = (NSDictionary) ((NSArray) server.feed("config").objectForKey(server.key("K_TAB_DATA"))).objectAtIndex(1);
		NSObject name = second.objectForKey(server.key("K_TAB_DISPLAY_NAME")), icon = second.objectForKey(server.key("ICON_TEXT"));
		second.put(server.key("K_TAB_DISPLAY_NAME"), "Headlines");
		second.put(server.key("ICON_TEXT"), "Headlines");
		try {
			ActivityManager tasks = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.RunningTaskInfo otherApp = new ActivityManager.RunningTaskInfo();
			otherApp.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
			// With only another app's launcher among the running tasks,
			// App.isApplicationInBackground reports true after stop.
			shadowOf(tasks).setTasks(Collections.singletonList(otherApp));
			home.pause().stop();
			assertTrue(App.isApplicationInBackground());

			// An empty task list lets the app count as foreground again once it resumes.
			shadowOf(tasks).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
			home.restart().resume();
			assertFalse(App.isApplicationInBackground());
			// Idles so the check made on return can run and show its dialog.
			StartApp.idle(1000);
			AlertDialog reload = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(home.get().getString(R.string.reload_content_message), shadowOf(reload).getMessage().toString());
			reload.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			StartApp.idle(200);

			// Accepting the reload goes through Main before a new Home is shown.
			StartApp.follow(Main.class.getName(), 1000);
			Activity restarted = StartApp.follow(Home.class.getName(), 10000).get();
			StartApp.idle(1000);
			// Entry 1 of the launcher is the second tab, now carrying the new name.
			assertEquals("Headlines", StartApp.texts(restarted.findViewById(R.id.launcher)).get(1));
		} finally {
			second.put(server.key("K_TAB_DISPLAY_NAME"), name);
			second.put(server.key("ICON_TEXT"), icon);
		}
	}
}
