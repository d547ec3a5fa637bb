/*
 * Drives the age gate screen through its date picker under Robolectric and checks both outcomes of
 * the birthday check. Each test starts the app, and then enterBirthday does the input. It opens
 * the gate with a result code extra, touches the birthday field to raise the picker, sets a date
 * the given number of years before today and submits. The tests then read the latest toast, the
 * stored "age_gate" preference, and whether the gate finishes with the code it was opened with.
 */
package com.zalralor.app_1588.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.zalralor.app_1588.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.useractions.AppUnderTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AgeGateTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test. The under-thirteen test expects no stored "age_gate" value once
		// this has run.
		AppUnderTest.start();
	}

	/** Opens the gate as the comment listener does (result code 8), enters a birthday some years ago, submits. */
	private static AgeGate enterBirthday(int yearsAgo) {
		Intent intent = new Intent(App.get(), AgeGate.class).putExtra(IntentExtras.get("resultCode"), 8);
		AgeGate gate = Robolectric.buildActivity(AgeGate.class, intent).setup().get();
		long now = SystemClock.uptimeMillis();
		// The field gets a single ACTION_UP touch at (1,1) rather than a click, and the picker
		// only exists after the main looper is idled.
		gate.findViewById(R.id.birthday).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		// Flushes posted work so that getLatestDialog returns the picker and not an older dialog.
		ShadowLooper.idleMainLooper();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar born = Calendar.getInstance();
		// Only the year moves back. For yearsAgo 12 that keeps today's month and day, so the age
		// is exactly 12, one below the thirteen the test names use; 30 is well above it.
		born.add(Calendar.YEAR, -yearsAgo);
		picker.updateDate(born.get(Calendar.YEAR), born.get(Calendar.MONTH), born.get(Calendar.DAY_OF_MONTH));
		// Confirming the picker hands the date to the gate. Idling again lets that callback run
		// before Continue is pressed.
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		gate.findViewById(R.id.continue_button).performClick();
		return gate;
	}

	@Test
	public void underThirteenIsTurnedAway() throws Exception {
		AgeGate gate = enterBirthday(12);
		// A refused age shows the error toast, stores nothing and leaves the gate open for another
		// try.
		assertEquals(gate.getString(R.string.mailing_list_copa_error_message), ShadowToast.getTextOfLatestToast());
		assertNull(PreferenceManager.get().getString("age_gate"));
		assertFalse(gate.isFinishing());
	}

	@Test
	public void thirteenAndOverPassesForGood() throws Exception {
		AgeGate gate = enterBirthday(30);
		// A passing age is stored as "passed", the same value SocialAccountsTest writes directly.
		// The gate then finishes with the result code 8 it was given.
		assertEquals("passed", PreferenceManager.get().getString("age_gate"));
		assertTrue(gate.isFinishing());
		assertEquals(8, shadowOf(gate).getResultCode());
	}
}
