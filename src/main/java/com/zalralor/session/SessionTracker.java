package com.zalralor.session;

import android.util.Log;

import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.ThreadFactory;

/**
 * Tracks the app session: it starts when first asked for; shutdown() ends it and reports it to
 * the session tracking URL (appId and deviceId).
 */
public class SessionTracker {
	public static final String TAG = SessionTracker.class.getName();

	private static SessionTracker instance;

	private final long start = System.currentTimeMillis();

	private SessionTracker() {
	}

	public static synchronized SessionTracker get() {
		if (instance == null) {
			instance = new SessionTracker();
		}
		return instance;
	}

	public void shutdown() {
		synchronized (SessionTracker.class) {
			if (instance == this) {
				instance = null;
			}
		}
		final String url = ConfigManager.get().getSessionTrackingUrl();
		final long duration = (System.currentTimeMillis() - start) / 1000;
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				HttpClient.get().makeHttpGetRequestGetString(url);
				Log.d(TAG, "Session of " + duration + "s reported");
			}
		}, TAG).start();
	}
}
