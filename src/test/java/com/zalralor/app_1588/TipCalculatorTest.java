/*
 * Checks the tip calculator from typed keys to a shared receipt. Typed digits are formatted as a
 * dollar amount, a 15% tip and a total are computed, and the total is split over the rows of a
 * table. Sharing goes through a chooser whose result shows a toast and posts a share event. setUp
 * starts the app, signs in and installs a mail app before each test.
 */
package com.zalralor.app_1588;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalralor.helpers.App;
import com.zalralor.useractions.AppUnderTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TipCalculatorTest {

	@Before
	public void setUp() throws Exception {
		AppUnderTest.start();
		AppUnderTest.signIn();
		AppUnderTest.installMailApp();
	}

	/**
	 * Reads the text of the view with that id; the cast fails if the id names something other than
	 * a TextView.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void checkIsTippedSplitToThePennyAndTheReceiptShared() throws Exception {
		TipCalculator calc = Robolectric.buildActivity(TipCalculator.class, new Intent(App.get(), TipCalculator.class)).setup().get();
		EditText check = (EditText) calc.findViewById(R.id.check_amount);
		// Each character is appended as a separate edit, like single key presses; the field reads
		// the digits as cents.
		for (char key : "1001".toCharArray()) check.getText().append(key); // keys typed: $10.01
		((Spinner) calc.findViewById(R.id.split_amount)).setSelection(2); // three ways
		// Idling the main looper lets the formatting and the recalculation run before anything is
		// read.
		ShadowLooper.idleMainLooper();
		assertEquals("$10.01", check.getText().toString());
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); // a frame: layout
		assertEquals(0, check.getScrollX()); // the whole amount shows, its "$" too
		// 15% of 10.01 is 1.5015, shown as $1.50, and 10.01 + 1.50 gives the $11.51 total.
		assertEquals("$1.50", text(calc, R.id.tip_amount)); // 15%
		assertEquals("$11.51", text(calc, R.id.total_amount));
		TableLayout splits = (TableLayout) calc.findViewById(R.id.item_table);
		assertEquals(3, splits.getChildCount());
		// 1151 cents over 3 is 383 each with 2 cents left, so the first two rows get 384 and the
		// last 383, adding back to $11.51.
		String[] shares = { "$3.84", "$3.84", "$3.83" }; // the pennies left over go to the first ones
		// Cell index 2 of each table row holds that person's share.
		for (int i = 0; i < 3; i++) assertEquals(shares[i], ((TextView) ((TableRow) splits.getChildAt(i)).getChildAt(2)).getText().toString());

		AppUnderTest.tap(calc, AppUnderTest.optionsMenu(calc), calc.getString(R.string.share));
		// The share sheet is started for a result; the receipt is the EXTRA_TEXT of the first
		// intent wrapped in it as EXTRA_INTENT.
		Screens.await(() -> shadowOf(calc).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult sheet = shadowOf(calc).getNextStartedActivityForResult();
		Intent first = sheet.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		String receipt = first.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(receipt, receipt.contains("Check split 3"));
		assertTrue(receipt, receipt.contains("TOTAL: $11.51"));
		// Returning RESULT_OK from the sheet is what leads to the shared-receipt toast and the
		// share post with post_type email.
		shadowOf(calc).receiveResult(sheet.intent, Activity.RESULT_OK, new Intent());
		assertEquals(calc.getString(R.string.receipt_shared), ShadowToast.getTextOfLatestToast());
		assertEquals("email", AppUnderTest.awaitPost("share", 1).get("post_type"));
	}
}
