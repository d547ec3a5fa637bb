package com.zalralor.framework;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

/**
 * A screen whose tabs (android.R.id.tabhost) hold activities started from intents, or views; a tab
 * may name the screen itself as its content factory, which gives an empty view.
 */
@SuppressWarnings("deprecation")
public abstract class AbstractTabActivityII extends AbstractActivityII implements TabHost.TabContentFactory {

	protected TabHost mTabHost;
	private LocalActivityManager activityManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityManager = new LocalActivityManager(this, true);
		activityManager.dispatchCreate(savedInstanceState);
	}

	protected void initTabHost() {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(activityManager);
	}

	public View createTabContent(String tag) {
		return new View(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityManager.dispatchResume();
	}

	@Override
	protected void onPause() {
		activityManager.dispatchPause(isFinishing());
		super.onPause();
	}

	@Override
	protected void onStop() {
		activityManager.dispatchStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		activityManager.dispatchDestroy(isFinishing());
		super.onDestroy();
	}
}
