/*
 * Hosts the light show in a full-screen WebView that loads index.html from the engine's score
 * folder, with the page's JavaScript reaching this activity through the interface object
 * registered under JS_INTERFACE. The activity registers itself as the ShowController's bridge in
 * onCreate and unregisters in onDestroy, so the controller's calls for sound, camera, brightness,
 * dialogs and reloading land here only while it lives. Commands go the other way through evalJs,
 * which loads a javascript: URL on the UI thread. A synchronous evalJs waits on returnValues until
 * the page hands its result back through processReturnValue. Camera work goes to a CameraHelper
 * and songs to a WhamMediaPlayer, both created per activity.
 */
package com.sellelor.lib.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.sellelor.lib.FFTEngine;
import com.sellelor.lib.ShowController;
import com.sellelor.lib.ShowControllerBridge;
import com.sellelor.lib.WhamController;
import com.sellelor.lib.WhamMediaPlayer;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The light-show screen: the show page (index.html in the engine's score folder) in a WebView, with the camera
 * (CameraHelper) and the songs (WhamMediaPlayer) that the page drives. The page calls the screen through the
 * JavaScript object "wham"; its commands go through the engine's ShowController to this screen, and those the
 * screen does not know to the app's WhamListeners (WhamController).
 */
public class WhamActivity extends Activity implements ShowControllerBridge {

	static final String JS_INTERFACE = "wham";

	private FrameLayout mainView;
	private WebView webView;
	private FFTEngine fftEngine;
	private ShowController showController;
	private CameraHelper cameraHelper;
	private WhamMediaPlayer mediaPlayer;
	/**
	 * Results of synchronous evalJs calls, keyed by call id; the map is also the monitor that
	 * evalJs waits on and processReturnValue notifies, so every access holds its lock.
	 */
	private final Map<Integer, String> returnValues = new HashMap<Integer, String>();
	/**
	 * Id of the next synchronous evalJs call; it starts at 1 and is incremented under the
	 * returnValues lock, so concurrent callers never get the same id.
	 */
	private int nextFunctionId = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fftEngine = FFTEngine.getInstance(this);
		showController = fftEngine.getShowController();
		// The Handler is made here on the UI thread, so work that CameraHelper posts to it runs
		// there.
		cameraHelper = new CameraHelper(this, new Handler());
		mediaPlayer = new WhamMediaPlayer(this);

		mainView = new FrameLayout(this);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		MyAnnotatedJavascriptInterface jsInterface = new MyAnnotatedJavascriptInterface();
		// The interface object calls back into this activity, and it is wired before the page is
		// loaded below.
		jsInterface.activity = this;
		webView.addJavascriptInterface(jsInterface, JS_INTERFACE);
		mainView.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(mainView);

		// The bridge is set before the page loads, so the page's first commands already find this
		// activity.
		showController.setBridge(this);
		reloadLightshowHtml();
	}

	@Override
	protected void onDestroy() {
		// Unregistering first keeps the controller from calling into the activity while its
		// player, camera and WebView are torn down.
		showController.setBridge(null);
		mediaPlayer.stopSong();
		cameraHelper.disableCameras();
		webView.destroy();
		super.onDestroy();
	}

	public FrameLayout getMainView() {
		return mainView;
	}

	public FFTEngine getFftEngine() {
		return fftEngine;
	}

	public ShowController getShowController() {
		return showController;
	}

	public void trySetAlpha(View view, float alpha) {
		if (view != null) {
			view.setAlpha(alpha);
		}
	}

	public void positionView(View view, int x, int y, int width, int height) {
		if (view != null) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
			params.leftMargin = x;
			params.topMargin = y;
			view.setLayoutParams(params);
		}
	}

	// Calls of the page (MyUnannotatedJavascriptInterface)

	void setViewportWidth(int width) {
		// Scales the page so its width in CSS pixels fills the screen: on a 1080-pixel-wide
		// display, a width of 360 gives 100 * 1080 / 360 = 300 percent. Integer division drops any
		// fraction, and a width of zero or less is ignored, which also avoids dividing by zero.
		if (width > 0) {
			webView.setInitialScale(100 * getResources().getDisplayMetrics().widthPixels / width);
		}
	}

	void enableLED(boolean on) {
		cameraHelper.enableLED(on);
	}

	void isPlayingScore(boolean playing) {
		// The screen is kept on only while the page reports a score playing.
		if (playing) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	void processReturnValue(int functionId, String value) {
		// Stores the page's answer for the waiting evalJs and wakes all waiters; each waiter
		// checks for its own id, so notifyAll is needed when several calls wait at once.
		synchronized (returnValues) {
			returnValues.put(functionId, value);
			returnValues.notifyAll();
		}
	}

	// ShowControllerBridge

	@Override
	public void vibratePhone() {
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		if (vibrator != null) {
			// Vibrates for 300 milliseconds; if the vibrator service is missing, nothing happens.
			vibrator.vibrate(300);
		}
	}

	@Override
	public void handleUnknownJsCommand(String[] args) {
		WhamController.getInstance(this).handleUnknownJsCommand(Arrays.asList(args));
	}

	/** Runs JavaScript in the page; with sync (from a thread other than the UI thread) waits up to 2 s for its value. */
	@Override
	public String evalJs(String js, boolean sync) {
		int id = 0;
		if (sync) {
			synchronized (returnValues) {
				id = nextFunctionId++;
			}
			// Wraps the script so the page passes its result, turned into a string, back under
			// this call's id; for example, js "1+1" with id 5 becomes wham.processReturnValue(5,
			// String(1+1)).
			js = JS_INTERFACE + ".processReturnValue(" + id + ", String(" + js + "))";
		}
		final String url = "javascript:" + js;
		// loadUrl has to run on the UI thread, so the script is posted there. A sync call made
		// from the UI thread would hold that thread, and the page could not answer before the
		// timeout.
		runOnUiThread(new Runnable() {
			public void run() {
				webView.loadUrl(url);
			}
		});
		if (!sync) {
			return null;
		}
		synchronized (returnValues) {
			// Waits against a fixed deadline two seconds out. The remaining time is recomputed
			// after each wake-up, so notifications for other ids don't extend the wait.
			long end = System.currentTimeMillis() + 2000;
			try {
				while (!returnValues.containsKey(id) && System.currentTimeMillis() < end) {
					returnValues.wait(end - System.currentTimeMillis());
				}
			} catch (InterruptedException e) {
				Log.w("WhamActivity", "Interrupted waiting for " + js);
			}
			// Removing the entry returns the page's value, or null when none arrived in time.
			return returnValues.remove(id);
		}
	}

	@Override
	public void installJsUserProperties() {
		showController.installJsUserProperties();
	}

	@Override
	public void putJsUserProperty(String prop, byte[] jsonEncodedValue) {
		// Creates whamUserProperties on first use, then sets the property. The name is quoted as a
		// JSON string literal, but the value is inserted as raw text, so jsonEncodedValue must
		// already be valid JSON in UTF-8.
		evalJs("window.whamUserProperties = window.whamUserProperties || {}; whamUserProperties[" + JSONObject.quote(prop)
				+ "] = " + new String(jsonEncodedValue, StandardCharsets.UTF_8) + ";", false);
	}

	@Override
	public void positionView(String view, int paddingLeft, int marginTop, int width, int height) {
		// Only the name "camera" is routed to the camera; every other name moves the WebView.
		if (view.equals("camera")) {
			cameraHelper.positionCamera(paddingLeft, marginTop, width, height);
		} else {
			positionView(webView, paddingLeft, marginTop, width, height);
		}
	}

	@Override
	public void setOpacity(String view, double opacity) {
		if (view.equals("camera")) {
			cameraHelper.setCameraOpacity(opacity);
		} else {
			trySetAlpha(webView, (float) opacity);
		}
	}

	@Override
	public void setScreenBrightness(double brightness) {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// The platform reads this as 0 to 1, and a negative value means following the system
		// brightness setting.
		params.screenBrightness = (float) brightness;
		getWindow().setAttributes(params);
	}

	@Override
	public void switchToCamera(String view) {
		cameraHelper.switchToCamera(view);
	}

	@Override
	public void takePhoto(String filename) {
		cameraHelper.takePhoto(filename);
	}

	@Override
	public void continuePlayingSong(String unescapedName, double songPosn) {
		mediaPlayer.continuePlayingSong(unescapedName, songPosn);
	}

	@Override
	public void stopSong() {
		mediaPlayer.stopSong();
	}

	@Override
	public void pauseSong(boolean val) {
		mediaPlayer.pauseSong(val);
	}

	@Override
	public void setSongVolume(double vol) {
		mediaPlayer.setSongVolume(vol);
	}

	@Override
	public void scheduleReminderNotification() {
		Log.i("WhamActivity", "No show reminders in this app");
	}

	@Override
	public void reloadLightshowHtml() {
		File page = new File(fftEngine.getScoreFolder(), "index.html");
		// Falls back to a blank page when the score folder has no index.html.
		webView.loadUrl(page.exists() ? Uri.fromFile(page).toString() : "about:blank");
	}

	@Override
	public void quitShowMode() {
		finish();
	}

	@Override
	public void showMultiAlert(String title, String label, String[] options) {
		// The label, when present, goes on a second line of the title.
		new AlertDialog.Builder(this)
				.setTitle(label == null || label.length() == 0 ? title : title + "\n" + label)
				.setItems(options, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Passes the chosen index, counted from 0, to onMultiAlertChoice, but only
						// if the page defines that function.
						evalJs("if (window.onMultiAlertChoice) onMultiAlertChoice(" + which + ");", false);
					}
				})
				.show();
	}

	@Override
	public void openUrl(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	@Override
	public void showStatusBar(boolean visible) {
		if (visible) {
			// Toggling FLAG_FULLSCREEN shows or hides the status bar.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
}
