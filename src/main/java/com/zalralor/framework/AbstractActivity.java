/*
 * Gives plain Activity screens shared setup and empty OnDataReadyListener callbacks. onCreate
 * records the context, fetches the configuration through the overridable initConfigManager, and
 * reads categoryId from the intent extras. onNewIntent replaces the intent and the extras but does
 * not read categoryId again.
 */
package com.zalralor.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zalralor.config.ConfigManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;

/** Base of the older plain screens (no action bar): the configuration, settings and intent extras. */
public abstract class AbstractActivity extends Activity implements OnDataReadyListener {

	protected ConfigManager confMan;
	/**
	 * Fetched when the object is built, before onCreate runs.
	 */
	protected PreferenceManager prefMan = PreferenceManager.get();
	protected Handler handler = new Handler();
	protected Context context;
	protected Bundle extras;
	protected boolean initialized;
	protected String serviceUrl;
	protected String categoryId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		initConfigManager();
		extras = getIntent().getExtras();
		// With no extras on the intent, categoryId stays null.
		if (extras != null) {
			categoryId = extras.getString(IntentExtras.get("categoryId"));
		}
	}

	/** A new intent for this screen: its extras replace the old ones. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		extras = intent.getExtras();
	}

	protected void initConfigManager() {
		confMan = ConfigManager.get();
	}

	protected String getBackgroundImageUrl() {
		return "";
	}

	public boolean hasBackgroundImage() {
		// False unless a subclass returns a non-empty URL from getBackgroundImageUrl.
		return !Utils.isEmpty(getBackgroundImageUrl());
	}

	public void onDataReady(Object data) {
	}

	public void onDataReady(Object data, String tag) {
	}

	public void onDataReady(Object data, String tag, Object arg) {
	}

	public void onDataError(Exception e) {
	}

	public void onDataError(Exception e, String tag) {
	}

	public void onDataError(Exception e, String tag, Object arg) {
	}
}
