package com.zalralor.app_1588;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalralor.app_1588.home.OnLauncherClickListener;
import com.zalralor.app_1588.startup.StartApp;
import com.zalralor.config.ConfigManager;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.models.DataRow;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Test helper: opens the app's screens as the app does, against the backend stand-in, and reads what they show. */
public final class Screens {

	private Screens() {
	}

	/** As if a minute had passed since each feed was fetched (DataAccess fetches a feed at most once a minute). */
	public static void forgetFetchTimes() throws ReflectiveOperationException {
		// Found by name: renaming the field in DataAccess makes this throw NoSuchFieldException.
		// It is static, hence get(null).
		Field stamps = DataAccess.class.getDeclaredField("networkDataTimestamps");
		stamps.setAccessible(true);
		((Map<?, ?>) stamps.get(null)).clear();
	}

	/** A plain activity from which the app's launchers start screens. */
	public static Activity host() {
		// Only a context for launchers; the intents they start are recorded on it.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The intent that a home button for the configured tab of this controller starts (OnLauncherClickListener). */
	public static Intent tab(String controller) {
		List<DataRow> tabs = ConfigManager.get().getTabData();
		// The tab's index is its position, which OnLauncherClickListener takes.
		for (int i = 0; i < tabs.size(); i++) {
			if (controller.equals(tabs.get(i).getValue(R.string.K_TAB_CONTROLLER))) {
				Activity host = host();
				new OnLauncherClickListener(host, i).execute();
				return started(host);
			}
		}
		throw new AssertionError("no tab " + controller);
	}

	/** The intent that a moro:// link (or plain URL) starts from host (LaunchActionHelper). */
	public static Intent link(Activity host, String url) {
		new LaunchActionHelper(host, url, "Test", "").run();
		return started(host);
	}

	public static Intent started(Activity from) {
		// Consumes the intent: a second call gives the one after it, or fails when none.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) throw new AssertionError("nothing started from " + from.getClass().getSimpleName());
		return intent;
	}

	/** Waits for the next activity that from starts (from the app's threads too). */
	public static Intent awaitStarted(Activity from) throws Exception {
		// Peeks so the intent stays queued for the get below.
		await(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Builds the activity that the intent names, through onResume. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		// The intent must name its component.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Lets the app's threads and main looper (and its clock) run until the condition holds (10 s at most). */
	public static void await(Callable<Boolean> condition) throws Exception {
		// 200 rounds of 50 ms on the looper clock, plus 50 ms of real sleep each, give the 10 s
		// limit.
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); // frames (layout) are due every few ms
			if (condition.call()) return;
			// Real time for the app's background threads to run.
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** Waits until the activity shows each of the texts. */
	public static void awaitTexts(Activity activity, String... texts) throws Exception {
		try {
			// Order and repeats are ignored.
			await(() -> texts(activity).containsAll(java.util.Arrays.asList(texts)));
		} catch (AssertionError e) {
			// Rethrown to show what the screen held when time ran out.
			throw new AssertionError("expected " + java.util.Arrays.toString(texts) + " in " + texts(activity));
		}
	}

	/**
	 * Taps the visible view that shows text, as a user would: the nearest clickable view holding it, or its row
	 * when it sits in a list.
	 */
	public static void tap(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text, true); // the one on the screen (not a page beside it)
		// Any shown match, which reach then rejects if it is still off the screen.
		if (view == null) view = find(activity.getWindow().getDecorView(), text, false);
		if (view == null) throw new AssertionError("no " + text + " in " + texts(activity));
		reach(view);
		// The first of the view and its parents that is a list row or has a click listener takes
		// the tap; if none does, nothing is clicked.
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				break;
			}
			if (v.hasOnClickListeners()) {
				v.performClick();
				break;
			}
		}
		// Runs what the click posted.
		ShadowLooper.idleMainLooper();
	}

	/** Taps the view as a user would: scrolled to, it must be on the screen with a size. */
	public static void tap(View view) {
		reach(view);
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Scrolls to the view as a user would; it must then be on the screen with a size. */
	private static void reach(View view) {
		// Detached views, such as remote views laid out by laidOut, are not scrolled.
		if (view.isAttachedToWindow()) { // in a window, not remote views
			view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); // a frame: layout
		}
		if (!onScreen(view)) throw new AssertionError(view + " is not on the screen with a size");
	}

	/** Whether a user sees the view: it and its parents visible, a part of it with a size within the screen (or root). */
	public static boolean onScreen(View view) {
		// Any parent that is invisible or gone hides the view.
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
			if (v.getVisibility() != View.VISIBLE) return false;
		// False when no part with a size falls within the visible area.
		return view.getGlobalVisibleRect(new Rect());
	}

	/** Whether a colour painted in the view stands out (3:1) from the view's top left corner as drawn over white (a home screen's light wallpaper). */
	public static boolean readable(View view, int colour) {
		Rect at = new Rect();
		// A view off the screen counts as unreadable.
		if (!view.getGlobalVisibleRect(at)) return false;
		View root = view.getRootView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// White first, so transparent parts of the view read as white.
		picture.eraseColor(Color.WHITE);
		root.draw(new Canvas(picture));
		// The pixel one in from the view's top left corner.
		float a = Color.luminance(colour), b = Color.luminance(picture.getPixel(at.left + 1, at.top + 1));
		// Luminance contrast ratio: black on white gives (1 + 0.05) / (0 + 0.05) = 21; at least 3
		// passes.
		return (Math.max(a, b) + 0.05f) / (Math.min(a, b) + 0.05f) >= 3;
	}

	public static boolean readable(TextView text) {
		return readable(text, text.getCurrentTextColor());
	}

	/** The root of remote views laid out as its host (the home screen, the status bar) shows it, at that size in dp. */
	public static View laidOut(View root, int widthDp, int heightDp) {
		// dp to pixels: 250 dp at density 2 is 500 px.
		float dp = root.getResources().getDisplayMetrics().density;
		root.measure(View.MeasureSpec.makeMeasureSpec(Math.round(widthDp * dp), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(Math.round(heightDp * dp), View.MeasureSpec.EXACTLY));
		// Laid out at the origin so the root has a size and a visible rect.
		root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		return root;
	}

	/** Taps a view of the remote views under root (a widget, a notification): its pending intent reaches the service. */
	public static void tap(View root, int view, ServiceController<? extends Service> service) {
		tap(root.findViewById(view));
		// The tap's pending intent only records a service start; it is handed to the given
		// controller here.
		Intent action = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(service.get().getClass().getName(), action.getComponent().getClassName());
		service.withIntent(action).startCommand(0, 2);
	}

	/** Taps the item at position of the activity's first list or grid of this type. */
	public static <T extends AdapterView<?>> T tapItem(Activity activity, Class<T> type, int position) {
		T list = first(activity.getWindow().getDecorView(), type);
		// getChildAt counts visible children only: position 5 with 3 first visible is child 2. The
		// item must be visible.
		View item = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(item, position, list.getItemIdAtPosition(position));
		ShadowLooper.idleMainLooper();
		return list;
	}

	private static View find(View view, String text, boolean onScreen) {
		// Hidden subtrees are not searched at all.
		if (!view.isShown()) return null;
		// The text must match exactly once trimmed.
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())
				&& (!onScreen || onScreen(view))) return view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text, onScreen);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** What the activity's first web view was given to show: its HTML, or else its URL ("" when none). */
	public static String page(Activity activity) {
		WebView web = first(activity.getWindow().getDecorView(), WebView.class);
		if (web == null) return "";
		ShadowWebView shadow = shadowOf(web);
		// Data given with a base URL wins over plain data, which wins over the URL; with nothing
		// loaded the result is "null".
		if (shadow.getLastLoadDataWithBaseURL() != null) return shadow.getLastLoadDataWithBaseURL().data;
		if (shadow.getLastLoadData() != null) return shadow.getLastLoadData().data;
		return String.valueOf(shadow.getLastLoadedUrl());
	}

	/** What the URL that the activity's web view was given serves, fetched as the WebView would (Robolectric's fetches nothing). */
	public static String served(Activity activity) throws java.io.IOException {
		// page must have given a URL; HTML here throws MalformedURLException.
		try (java.io.InputStream in = new java.net.URL(page(activity)).openStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	/** The first view of the type in the tree, or null. */
	public static <T extends View> T first(View view, Class<T> type) {
		// Depth first; the view itself counts.
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = first(group.getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The texts of the activity's visible text views (an empty field's hint in brackets). */
	public static List<String> texts(Activity activity) {
		return StartApp.texts(activity.getWindow().getDecorView());
	}
}
