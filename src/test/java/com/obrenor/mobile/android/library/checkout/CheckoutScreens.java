package com.obrenor.mobile.android.library.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obrenor.mobile.android.library.R;
import com.obrenor.app.DataCallback;
import com.obrenor.app.Progress;
import com.obrenor.app.model.Member;
import com.obrenor.mobile.android.library.checkout.activity.TmCheckoutActivity;
import com.obrenor.mobile.android.library.checkout.activity.TmCheckoutMainActivity;
import com.obrenor.mobile.android.library.checkout.activity.TmCheckoutProgressActivity;
import com.obrenor.mobile.android.library.checkout.activity.TmFindTicketsActivity;
import com.obrenor.mobile.android.library.checkout.cart.TmCartManager;
import com.obrenor.mobile.android.library.checkout.dataservices.DataServicesCheckout;
import com.zalralor.helpers.App;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.tap.TapServer;

/**
 * Test helper (a rule of each checkout test): starts the checkout the way the app does (Checkout +
 * startFindTicketActivity) against the TAP stand-in, follows the screens it starts and hands their results back,
 * as Android would.
 */
class CheckoutScreens extends ExternalResource {
	/**
	 * The event that findTickets() opens by default.
	 */
	static final String EVENT = "0E00506AB7C1D1A4";
	/**
	 * Static, so it is shared by every test in the JVM. It keeps emails distinct even within one
	 * nanoTime tick.
	 */
	private static int members = 0;

	Checkout checkout;
	/** The screen that startFindTicketActivity opened last. */
	TmCheckoutMainActivity main;
	/**
	 * Kept in the order opened. after() destroys them in reverse, so children go before the
	 * parents that started them.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Override
	protected void before() throws Exception {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the device's clock, for card expiry dates
		// Started before Checkout or any data-layer call can reach it.
		TapServer.get().start(TapServer.PORT);
		checkout = new Checkout(App.get()); // first, as in the app: the cart manager reads the library's settings once
		// The cart manager is a singleton, so a cart from an earlier test would otherwise carry
		// over.
		TmCartManager.getInstance().clear();
	}

	@Override
	protected void after() {
		for (int i = opened.size() - 1; i >= 0; i--) {
			opened.get(i).pause().stop().destroy();
		}
		// Destroyed only after every screen that may still use it.
		checkout.destroy();
	}

	/** A new member's email. */
	static String newEmail() {
		return "fan" + System.nanoTime() + "." + (members++) + "@example.com";
	}

	/** A new TAP member, made through the data layer's sign up. */
	static Member newMember() throws Exception {
		Reply<Member> reply = new Reply<Member>();
		// MemberTest signs in with this password.
		DataServicesCheckout.signUp("Ann", newEmail(), "secret1", 840, "62701", reply);
		Object member = reply.await();
		// Failures come back as the answer rather than being thrown, so they are rethrown here.
		if (member instanceof Exception) throw (Exception) member;
		return (Member) member;
	}

	/** A data-layer call's answer: its result or its failure, once the main thread has it. */
	static class Reply<T> implements DataCallback<T> {
		/**
		 * Null means not answered yet. A success with a null result is therefore never seen, and
		 * await() fails after 20 s.
		 */
		private Object answer;

		public void onSuccess(T result) {
			answer = result;
		}

		public void onFailure(Throwable t) {
			answer = t;
		}

		public void onProgress(Progress progress) {
		}

		public void onFinish() {
		}

		/**
		 * Returns either the result or the Throwable; callers tell them apart with instanceof or a
		 * cast.
		 */
		Object await() throws Exception {
			waitFor(() -> answer != null);
			return answer;
		}
	}

	/** The checkout screen, after the tickets picked on the find-tickets screen are reserved for the signed-in member. */
	TmCheckoutActivity reserve(TmFindTicketsActivity find) throws Exception {
		click(find, R.id.icon_text_button);
		// 410 starts the progress screen, which starts the checkout screen with 201 once the cart
		// is held.
		TmCheckoutProgressActivity progress = child(find, 410);
		return child(progress, 201);
	}

	/** The find-tickets screen of the event, once the event is loaded. */
	TmFindTicketsActivity findTickets() throws Exception {
		return findTickets(EVENT);
	}

	TmFindTicketsActivity findTickets(String event) throws Exception {
		checkout.startFindTicketActivity(App.get(), event);
		// startFindTicketActivity starts from the application, so the intent is read from the
		// application's shadow.
		main = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The main screen starts find tickets with request code 3009.
		final TmFindTicketsActivity find = child(main, 3009);
		// The ticket forms are filled in only after TAP answers. Before then the plus button and
		// spinners have nothing to act on.
		waitFor(() -> ((android.widget.LinearLayout) find.findViewById(R.id.ticketforms)).getChildCount() > 0);
		return find;
	}

	/** Lets the main thread run posted work until the condition holds (the data layer answers on its threads). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Wall-clock limit of 20 s. idle() runs only work already due and does not move the
		// looper's clock, so a looper-clock deadline would never arrive.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idles before every check, so work the data layer's threads posted to the main thread
			// runs first.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			if (System.currentTimeMillis() > end) {
				// The failure names any showing dialog and the last toast, so a screen stopped on
				// an error is visible in the output.
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				fail("timed out waiting" + (dialog != null && dialog.isShowing() ? ", showing: " + shadowOf(dialog).getMessage() : "")
						+ ", last toast: " + ShadowToast.getTextOfLatestToast());
			}
			// Gives the data layer's threads time to answer.
			Thread.sleep(10);
		}
	}

	/** Builds, creates and shows the activity the intent names. */
	@SuppressWarnings("unchecked")
	<T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		assertNotNull("no screen was started", intent);
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		// Recorded so after() destroys it.
		opened.add(controller);
		// setup() creates, starts, resumes and shows the activity.
		return controller.setup().get();
	}

	/** The screen that the activity starts for the request code, once it is started. */
	<T extends Activity> T child(final Activity parent, final int requestCode) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(() -> {
			// Drains every started-for-result intent and keeps the last with this request code.
			// The others are discarded, so a later child() call cannot find them.
			for (ShadowActivity.IntentForResult next; (next = shadowOf(parent).getNextStartedActivityForResult()) != null;) {
				if (next.requestCode == requestCode) started[0] = next.intent;
			}
			return started[0] != null;
		});
		return open(started[0]);
	}

	/** Waits for the child to finish and hands its result back to the parent that started it; returns the code. */
	static int returnResult(final Activity child, Activity parent) throws Exception {
		waitFor(() -> child.isFinishing());
		ShadowActivity shadow = shadowOf(child);
		// Delivers onActivityResult to the parent, which Robolectric does not do by itself.
		shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		return shadow.getResultCode();
	}

	/** The alert dialog showing now, once it shows; its message must contain the text. */
	static AlertDialog dialog(final String text) throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Checked with contains, so the message may carry more text.
		assertTrue(String.valueOf(shadowOf(dialog).getMessage()), String.valueOf(shadowOf(dialog).getMessage()).contains(text));
		return dialog;
	}

	static void press(AlertDialog dialog, int button) {
		// Idles so work the click posted runs before the caller checks anything.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void clickItem(AdapterView<?> list, int position) {
		// Builds the row view from the adapter with no view to reuse. The row's id is passed as
		// its position.
		View item = list.getAdapter().getView(position, null, list);
		list.performItemClick(item, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
