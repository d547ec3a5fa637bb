package com.zalralor.app_1588.startup;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.Screens;
import com.zalralor.app_1588.home.Home;
import com.zalralor.app_1588.home.MediaPlayerTask;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.mediaplayer.MediaPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.backend.BackendServer;
import standin.bridalio.BridalioServer;
import standin.brightcove.BrightcoveServer;
import standin.misavo.MisavoAdServer;
import standin.sellelor.LightshowServer;

/**
 * The start (not a test: surefire's default includes don't match its name). It starts the stand-ins, builds
 * startup.Main as Android would, lets the app's tasks and threads run, follows each activity started, and for each
 * screen reached prints its visible texts and writes its picture to target/screens/. Run it with
 * {@code mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}. Options: {@code -Dapp_id=1219} runs
 * the app with that app_id setting (the MoroConnect login; 4412: videos with misavo's pre-roll),
 * {@code -Dstart.offline=true} without network, {@code -Dstart.seconds=N} follows the app for N seconds (12),
 * {@code -Dstart.log=true} prints the app's log.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = StartApp.AppIdResources.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		if (Boolean.getBoolean("start.log")) ShadowLog.stream = System.out;
		standIns();
		newProcess();
		if (Boolean.getBoolean("start.offline")) setNetwork(false);
		Activity screen = Robolectric.buildActivity(Main.class).setup().get();
		cmsLoginPageLoaded(screen);
		// The deadline is on the looper's clock, which idle advances. The default is 12 s.
		long end = SystemClock.uptimeMillis() + 1000L * Integer.getInteger("start.seconds", 12);
		List<String> last = null, shown = null;
		// Measured in wall time. idle sleeps as long as it advances the looper, so the two clocks
		// agree.
		long changed = System.currentTimeMillis();
		int n = 0;
		while (SystemClock.uptimeMillis() < end) {
			idle(200);
			List<String> texts = visibleTexts(screen);
			if (!texts.equals(last)) {
				last = texts;
				changed = System.currentTimeMillis();
			} else if (!texts.equals(shown) && System.currentTimeMillis() - changed >= 1500) {
				show(screen, texts, ++n);
				shown = texts;
			}
			Intent next = nextStarted();
			if (next != null) {
				// A screen that never settled is still shown once before the app leaves it.
				if (shown == null) show(screen, texts, ++n);
				screen = start(next).get();
				// Resets the state so that the new screen is shown even when its texts equal the
				// old screen's.
				last = shown = null;
			}
		}
		// The last screen is shown even if it never settled before the time ran out.
		if (shown == null) show(screen, visibleTexts(screen), ++n);
	}

	/**
	 * In MoroConnect mode Main shows its login form once its hidden WebView has loaded the CMS's login page: plays
	 * that page load, which Robolectric's WebView does not do.
	 */
	public static void cmsLoginPageLoaded(Activity main) {
		WebView webView = Screens.first(main.getWindow().getDecorView(), WebView.class);
		// Does nothing when the screen holds no WebView.
		if (webView != null) shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://cms-host.example/login");
	}

	/** Starts the app with the backend stand-in, follows Main to Home and lets Home build its screen. */
	public static ActivityController<? extends Activity> startToHome() throws Exception {
		standIns();
		newProcess();
		// Main is built but not kept. follow builds the Home that Main starts.
		Robolectric.buildActivity(Main.class).setup();
		ActivityController<? extends Activity> home = follow(Home.class.getName(), 10000);
		// One more second so that Home's tasks can fill in its screen.
		idle(1000);
		return home;
	}

	/**
	 * Starts the stand-ins of the backend, the light show, misavo's ad server (app 4412's pre-roll), and of the hosts that the app's libraries name themselves
	 * (bridalio's channels, Brightcove's media API), which the HTTP proxy setting points at.
	 */
	public static void standIns() throws Exception {
		BackendServer.running();
		LightshowServer.INSTANCE.start(LightshowServer.PORT);
		BridalioServer.INSTANCE.start(BridalioServer.PORT);
		// The proxy is turned on only after its server has started.
		BridalioServer.useAsProxy(true);
		BrightcoveServer.INSTANCE.start(BrightcoveServer.PORT);
		BrightcoveServer.useAsProxy(true);
		MisavoAdServer.INSTANCE.start(MisavoAdServer.PORT);
	}

	/** Runs the app until it starts an activity of that class, and builds it; fails after ms. */
	public static ActivityController<? extends Activity> follow(String className, long ms) throws Exception {
		// Polls every 100 ms. Activities of other classes started on the way are taken off the
		// list and dropped, not built.
		for (long t = 0; t < ms; t += 100) {
			idle(100);
			Intent next = nextStarted();
			if (next != null && next.getComponent().getClassName().equals(className)) return start(next);
		}
		throw new AssertionError("the app did not start " + className);
	}

	/** Turns the device's network on or off. */
	public static void setNetwork(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means the device is offline.
		shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/**
	 * Readies the app's start as in a new process: Robolectric keeps the app's static fields from test to test (the
	 * settings of an earlier test's application; an earlier test's Home, never destroyed, leaves MediaPlayerTask
	 * bound; App still tells the screens and tasks of earlier tests of going to the background and back; DataAccess
	 * skips URLs fetched in the last minute, though this test's disk cache is empty). And has Android's bindService
	 * hand the app the binder of its music service, as Robolectric binds no service of its own accord.
	 */
	public static void newProcess() throws ReflectiveOperationException {
		// These resets must come before Main is built, since the app reads these fields when it
		// starts.
		Field settings = PreferenceManager.class.getDeclaredField("instance");
		settings.setAccessible(true);
		settings.set(null, null);
		Field bound = MediaPlayerTask.class.getDeclaredField("mediaPlayerServiceBound");
		bound.setAccessible(true);
		bound.setBoolean(null, false);
		Field observers = App.class.getDeclaredField("applicationStateObservers");
		observers.setAccessible(true);
		((List<?>) observers.get(null)).clear();
		Screens.forgetFetchTimes();
		// Any bindService call for MediaPlayerService gets this service's binder.
		MediaPlayerService service = Robolectric.setupService(MediaPlayerService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), MediaPlayerService.class), service.onBind(null));
	}

	/** Runs the main looper for ms of its clock, as long in real time, so that the app's own threads keep up. */
	public static void idle(long ms) throws InterruptedException {
		// Runs in 50 ms steps, so ms is rounded up to the next multiple of 50. For example,
		// idle(120) runs 150 ms.
		for (long t = 0; t < ms; t += 50) {
			// The real sleep gives the app's background threads the same time the looper's clock
			// gains.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** The next activity that the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Static, so that closeScreens, run after each test, reaches the screens that test built.
	 */
	private static final List<ActivityController<? extends Activity>> started = new ArrayList<ActivityController<? extends Activity>>();

	/** Builds, and takes to resumed, the activity of an intent that the app started. */
	@SuppressWarnings("unchecked")
	public static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
		// Works only on intents that name their component. An implicit intent throws here.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
		started.add(screen);
		return screen;
	}

	/**
	 * Destroys the screens that start built, as Android does when the app ends, so that their tasks leave no state
	 * in the app's static fields to the tests that follow (Home's music player task keeps its binding there).
	 */
	public static void closeScreens() {
		List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>(started);
		started.clear(); // a screen that fails to close leaves none to the next test
		// Newest first, as a back stack unwinds.
		for (int i = screens.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> screen = screens.get(i);
			// Screens the app has already finished and destroyed are skipped.
			if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
		}
	}

	/** The texts that the screen and its open dialogs show. */
	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = texts(activity.getWindow().getDecorView());
		// Robolectric's list holds every dialog shown during the test, so only those still showing
		// count.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) texts.addAll(texts(dialog.getWindow().getDecorView()));
		}
		return texts;
	}

	/** Prints the screen's texts and writes its picture, with its open dialogs, to target/screens. */
	static void show(Activity activity, List<String> texts, int n) throws Exception {
		// For example, "03-Home" for the third screen shown.
		String name = String.format("%02d-%s", n, activity.getClass().getSimpleName());
		System.out.println("== " + name);
		for (String text : texts) System.out.println("   " + text);
		View decor = activity.getWindow().getDecorView();
		// The size is at least 1 by 1, because createBitmap refuses a zero width or height before
		// layout.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (!dialog.isShowing()) continue;
			View d = dialog.getWindow().getDecorView();
			canvas.save();
			// Centres each dialog on the screen. For example, a 1080-wide screen and an 800-wide
			// dialog give an x offset of 140.
			canvas.translate((bitmap.getWidth() - d.getWidth()) / 2f, (bitmap.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
			canvas.restore();
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		File png = new File(dir, name + ".png");
		OutputStream out = new FileOutputStream(png);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println("   -> " + png.getPath());
	}

	/** The texts of the shown TextViews under view, in the order of the tree. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// A hidden view hides its whole subtree.
		if (!view.isShown()) return texts;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText(), hint = ((TextView) view).getHint();
			// An empty or blank text falls back to the hint, written in brackets as "[hint]".
			if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
			else if (hint != null && hint.length() > 0) texts.add("[" + hint + "]");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) texts.addAll(texts(group.getChildAt(i)));
		}
		return texts;
	}

	/** The app_id setting, as the system property app_id gives it (a run as another app), else the app's own. */
	@Implements(Resources.class)
	public static class AppIdResources extends ShadowResources {
		/**
		 * Read once, when the class loads. Tests that assign it must set it back to null.
		 */
		public static String appId = System.getProperty("app_id");

		@RealObject
		private Resources resources;

		@Implementation
		protected CharSequence getText(int id) {
			// Only app_id is overridden, and only when appId is set.
			if (id == R.string.app_id && appId != null) return appId;
			// @Direct calls the real Resources method instead of this shadow, so the call does not
			// loop back here.
			return reflector(Text.class, resources).getText(id);
		}

		@ForType(Resources.class)
		interface Text {
			@Direct
			CharSequence getText(int id);
		}
	}
}
