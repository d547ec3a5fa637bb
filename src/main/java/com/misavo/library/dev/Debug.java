/*
 * Static wrappers that write to the Android log under one tag; String.valueOf turns a null message
 * into "null" instead of failing.
 */
package com.misavo.library.dev;

import android.util.Log;

/** The library's log. */
public class Debug {

	private static final String TAG = "misavo";

	public static void v(String message) {
		Log.v(TAG, String.valueOf(message));
	}

	public static void w(String message) {
		Log.w(TAG, String.valueOf(message));
	}

	public static void e(String message) {
		Log.e(TAG, String.valueOf(message));
	}
}
