package com.sellelor.lib.activity;

import android.util.Log;

/**
 * What the light-show page may call, as the JavaScript object "wham" (MyAnnotatedJavascriptInterface exposes it).
 * The page calls on a thread of its own: each call is handed on to the show screen's UI thread, except
 * processReturnValue, which a waiting evalJs takes.
 */
public class MyUnannotatedJavascriptInterface {

	/** The show screen that installed this interface. */
	WhamActivity activity;

	/**
	 * activity must be set before the page makes its first call.
	 */
	private void onUiThread(Runnable call) {
		activity.runOnUiThread(call);
	}

	public void setViewportWidth(final int ww) {
		onUiThread(new Runnable() {
			public void run() {
				activity.setViewportWidth(ww);
			}
		});
	}

	public void enableLED(final boolean b) {
		onUiThread(new Runnable() {
			public void run() {
				activity.enableLED(b);
			}
		});
	}

	/**
	 * Only logged; no Bluetooth state is changed.
	 */
	public void enableBluetooth(boolean enable) {
		Log.i("WhamActivity", "Bluetooth is not used by this show (" + enable + ")");
	}

	public void quitShowMode() {
		onUiThread(new Runnable() {
			public void run() {
				activity.quitShowMode();
			}
		});
	}

	public void continuePlayingSong(final String file, final double seconds) {
		onUiThread(new Runnable() {
			public void run() {
				activity.continuePlayingSong(file, seconds);
			}
		});
	}

	public void setSongVolume(final double v) {
		onUiThread(new Runnable() {
			public void run() {
				activity.setSongVolume(v);
			}
		});
	}

	public void isPlayingScore(final boolean playing) {
		onUiThread(new Runnable() {
			public void run() {
				activity.isPlayingScore(playing);
			}
		});
	}

	/**
	 * Not handed to the UI thread like the other calls: the value goes straight to the evalJs that
	 * is waiting for it.
	 */
	public void processReturnValue(int functionId, String msg) {
		activity.processReturnValue(functionId, msg);
	}

	public void processCommand(final String commandInfo) {
		onUiThread(new Runnable() {
			public void run() {
				// The show controller is looked up when the call runs on the UI thread, not when
				// the page makes it.
				activity.getShowController().processCommand(commandInfo);
			}
		});
	}

	public void handlePageLoad() {
		onUiThread(new Runnable() {
			public void run() {
				activity.installJsUserProperties();
			}
		});
	}
}
