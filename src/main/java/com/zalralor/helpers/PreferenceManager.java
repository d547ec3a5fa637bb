/*
 * Wraps the app's default SharedPreferences in one shared instance that is made on first use.
 * Reads fall back to false, null or 0 unless a default is passed, and each write is committed at
 * once.
 */
package com.zalralor.helpers;

import android.content.SharedPreferences;

/** The app's settings, kept in the default SharedPreferences. */
public class PreferenceManager {

	private static PreferenceManager instance;

	private final SharedPreferences prefs;

	private PreferenceManager() {
		prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(App.get());
	}

	/**
	 * Synchronized so that threads calling this for the first time together still build only one
	 * instance.
	 */
	public static synchronized PreferenceManager get() {
		if (instance == null) {
			instance = new PreferenceManager();
		}
		return instance;
	}

	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	public String getString(String key) {
		return prefs.getString(key, null);
	}

	public String getString(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	public int getInt(String key) {
		return prefs.getInt(key, 0);
	}

	public void setBoolean(String key, boolean value) {
		// commit() writes to storage synchronously on the calling thread before it returns.
		prefs.edit().putBoolean(key, value).commit();
	}

	public void setString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public void setInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public void remove(String key) {
		prefs.edit().remove(key).commit();
	}
}
