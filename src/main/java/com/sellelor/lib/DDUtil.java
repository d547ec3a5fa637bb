/*
 * Static helpers that read the app's package name and version name and write a user property into
 * the updateCheckPrefs shared preferences.
 */
package com.sellelor.lib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.nio.charset.StandardCharsets;

public class DDUtil {

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getPackageVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("DDUtil", "No package info", e);
			// A missing package is logged and yields an empty version instead of null.
			return "";
		}
	}

	/** Saves a user property where UpdateCheckBridgeImpl.getUserProperty reads it: "updateCheckPrefs", as US-ASCII. */
	public static void setUserPropertyStatic(Context context, String property, byte[] value) {
		// commit writes synchronously, and a null value removes the key, as remove would.
		context.getSharedPreferences("updateCheckPrefs", Context.MODE_PRIVATE).edit()
				.putString(property, value == null ? null : new String(value, StandardCharsets.US_ASCII))
				.commit();
	}
}
