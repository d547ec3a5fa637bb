/*
 * Base for the home tasks: it gathers shared helpers and gives every lifecycle method an empty
 * body, so subclasses override only what they need.
 */
package com.zalralor.app_1588.home;

import android.os.Handler;
import android.os.Looper;

import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.helpers.PreferenceManager;

abstract class HomeTaskAbstract implements IHomeTask {
	AbstractActivityII activity;
	ConfigManager confMan;
	PreferenceManager prefMan;
	/**
	 * Main-looper handler, letting tasks post UI work from background threads.
	 */
	Handler handler;
	/**
	 * Set only by the two-argument constructor, e.g. Home's sequencing handler; null otherwise.
	 */
	Handler target;
	boolean isMoroConnect;

	HomeTaskAbstract(AbstractActivityII activity) {
		this.activity = activity;
		confMan = ConfigManager.get();
		prefMan = PreferenceManager.get();
		handler = new Handler(Looper.getMainLooper());

		String appId = activity.getString(R.string.app_id);
		// True when app_id equals either of two fixed ids.
		isMoroConnect = "1219".equals(appId) || "10404".equals(appId);
	}

	HomeTaskAbstract(AbstractActivityII activity, Handler target) {
		this(activity);
		this.target = target;
	}

	public void execute() {}
	public void pause() {}
	public void resume() {}
	public void destroy() {}
}
