package com.obrenor.mobile.android.library.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Test helper: follows the checkout's screens the way Android starts them and hands results back. */
class CheckoutScreens {

	/** Lets the main thread run posted work until the condition holds (the data layer answers on its threads). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting");
			Thread.sleep(20);
		}
	}

	/** Builds, creates and shows the activity the intent names. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		assertNotNull("no screen was started", intent);
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** The screen that the activity started for a result, checking the request code. */
	static <T extends Activity> T child(Activity parent, int requestCode) throws Exception {
		ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
		assertNotNull("no screen was started from " + parent.getClass().getSimpleName(), started);
		assertEquals(requestCode, started.requestCode);
		return open(started.intent);
	}

	/** Hands a finished child's result back to the parent that started it. */
	static void returnResult(Activity child, Activity parent) {
		assertEquals(true, child.isFinishing());
		ShadowActivity shadow = shadowOf(child);
		shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
	}
}
