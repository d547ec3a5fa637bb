/*
 * Drives the mailing-list sign-up screen under Robolectric. open builds the activity, fill types
 * name, email and zip, picks the birthday through the date picker dialog and taps the agreement
 * box, and fillAndSubmit then taps submit. The first test checks each field of the post the
 * backend receives, and that the screen closes with the submitted toast. The second submits a
 * birthday twelve years back and checks three things: the list locks in preferences, a later valid
 * birthday is refused without any post, and the form stays hidden when the screen is opened again.
 * fill is public so that other screens hosting the same form can reuse it.
 */
package com.zalralor.app_1588.mailinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.app_1588.Screens;
import com.zalralor.useractions.AppUnderTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MailingListTest {

	@Before
	public void setUp() throws Exception {
		// Runs before each test, so every test opens the form in an app started afresh.
		AppUnderTest.start();
	}

	private static MailingList open() {
		// setup() takes the activity through create, start and resume, so its views exist and can
		// be found by id when this returns.
		return Robolectric.buildActivity(MailingList.class, new Intent(App.get(), MailingList.class)).setup().get();
	}

	/** Fills the form as the user does, the birthday through its date picker; then submits. */
	private static void fillAndSubmit(MailingList form, int year, int month, int day) {
		fill(form, year, month, day);
		Screens.tap(form.findViewById(R.id.submit_button));
	}

	/** Fills the sign-up form (mailing_list_content) of the screen as the user does, and ticks the privacy policy's box. */
	public static void fill(Activity form, int year, int month, int day) {
		((EditText) form.findViewById(R.id.name)).setText("Ada Lovelace");
		((EditText) form.findViewById(R.id.email)).setText("ada@example.org");
		((EditText) form.findViewById(R.id.zip)).setText("69001");
		// The birthday field opens its picker on touch, not on typing, so one ACTION_UP at (1,1)
		// is sent with down and event time both set to the current uptime.
		long now = SystemClock.uptimeMillis();
		form.findViewById(R.id.birthday).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		// Lets the main looper run the posted work, so the picker dialog is showing before it is
		// fetched as the latest dialog.
		ShadowLooper.idleMainLooper();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based as in Calendar: Calendar.MAY is 4 here and is posted as 5, as the
		// first test's 5-17-1990 shows.
		picker.updateDate(year, month, day);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles again so the date-set callback has written the date into the form before the box
		// is tapped.
		ShadowLooper.idleMainLooper();
		Screens.tap(form.findViewById(R.id.moro_agree));
		// Fails here if the agreement text is hidden, rather than later at submit.
		assertTrue(Screens.onScreen(form.findViewById(R.id.moro_agree_text)));
	}

	@Test
	public void signUpIsPostedWithTheForm() throws Exception {
		final MailingList form = open();
		fillAndSubmit(form, 1990, Calendar.MAY, 17);
		// Waits for one post to mailing_list_post and returns its fields, with the request path
		// under the key path.
		Map<String, String> post = AppUnderTest.awaitPost("mailing_list_post", 1);
		// The path ends with the app number and this device's id from ConfigManager.
		assertEquals("/mailing_list_post/1588/" + ConfigManager.get().getDeviceId(), post.get("path"));
		assertEquals("Ada Lovelace", post.get("name"));
		assertEquals("ada@example.org", post.get("email"));
		// Month-day-year without zero padding: May 17 1990 becomes 5-17-1990.
		assertEquals("5-17-1990", post.get("birthday"));
		assertEquals("69001", post.get("zip"));
		// fill sets no country, so this value comes from the screen itself.
		assertEquals("United States", post.get("country"));
		// The screen finishes only after the post completes, so the test waits before reading the
		// toast.
		Screens.await(() -> form.isFinishing());
		assertEquals(form.getString(R.string.feedback_submitted), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void underThirteenLocksTheListForGood() throws Exception {
		MailingList form = open();
		// Today's date moved twelve years back, so the user is twelve on submit.
		Calendar twelve = Calendar.getInstance();
		twelve.add(Calendar.YEAR, -12);
		fillAndSubmit(form, twelve.get(Calendar.YEAR), twelve.get(Calendar.MONTH), twelve.get(Calendar.DAY_OF_MONTH));
		assertEquals(form.getString(R.string.mailing_list_copa_error_message), ShadowToast.getTextOfLatestToast());
		// The lock is stored under lockMailingList in preferences, so it outlives this screen.
		assertTrue(PreferenceManager.get().getBoolean("lockMailingList"));

		// a corrected birthday is refused too, and not shown as signed up
		fill(form, 1990, Calendar.MAY, 17);
		Screens.tap(form.findViewById(R.id.moro_agree)); // fill ticked the box off again: tick it
		Screens.tap(form.findViewById(R.id.submit_button));
		// Once locked, even a valid birthday gets the generic try-again toast instead of the age
		// message.
		Screens.await(() -> form.getString(R.string.error_try_again).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isFinishing());
		// Zero posts shows that neither submission reached the backend.
		assertEquals(0, AppUnderTest.postsSinceStart("mailing_list_post"));

		// the list stays locked: the form is gone, its message shown
		MailingList again = open();
		// A new instance reads the stored lock: its error message shows and the scroll view
		// holding the form is GONE.
		assertTrue(again.findViewById(R.id.error_msg).isShown());
		assertEquals(View.GONE, again.findViewById(R.id.scrollview).getVisibility());
	}
}
