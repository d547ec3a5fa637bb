/*
 * Base activity holding what a screen shares: the ConfigManager, the intent extras with the title
 * and category derived from them, the action bar, an optional background image and an ad network.
 * onCreate fixes the order: window feature before super.onCreate, then config, then extras, so
 * processExtras can read confMan. Subclasses override getBackgroundImageUrl,
 * handleConfigurationChange and the empty OnDataReadyListener callbacks, and call initAdNetwork,
 * requestAd, configActionBar and initBackground themselves. The lifecycle overrides then resume,
 * pause and destroy the ad network and report foreground and background changes to App.
 */
package com.zalralor.framework;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.zalralor.adnetwork.AdNetworkHelper;
import com.zalralor.adnetwork.IAdNetwork;
import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.App;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

/**
 * Base of the app's screens: the configuration, settings and intent extras, the action bar with
 * the global menu, the themed background image, and the ad slot (R.id.ad_container).
 */
public abstract class AbstractActivityII extends SherlockFragmentActivity implements OnDataReadyListener {

	public static final String TAG_ABS_ACTIVITY = AbstractActivityII.class.getName();

	protected ConfigManager confMan;
	/**
	 * Singletons taken at field initialisation, before onCreate runs.
	 */
	protected PreferenceManager prefMan = PreferenceManager.get();
	protected Handler handler = new Handler();
	protected Context context;
	protected Bundle extras;
	protected boolean initialized;
	protected MenuHelper menuHelper = MenuHelper.get();
	protected String serviceUrl;
	protected String categoryId;
	protected String title;
	protected Drawable listDivider;
	/**
	 * Read at the very start of onCreate, so a subclass must set it before calling super.onCreate;
	 * window features are requested ahead of any content.
	 */
	protected boolean needsFeatureProgress;
	/**
	 * True from onPause until the next onResume; subclasses can check it before touching the UI
	 * from late callbacks.
	 */
	protected boolean isPaused;
	/**
	 * Null until initAdNetwork runs; every ad call below is guarded, so screens without ads skip
	 * them.
	 */
	private IAdNetwork adNetwork;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (needsFeatureProgress) {
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		}
		super.onCreate(savedInstanceState);
		context = this;
		// Config comes before the extras because processExtras reads the default section title
		// from it.
		initConfigManager();
		extras = getIntent().getExtras();
		processExtras();
		// A subclass may override initConfigManager and leave confMan null; listDivider then stays
		// null.
		if (confMan != null) {
			listDivider = ThemeManager.FACTORY.newDividerHorizontal();
		}
	}

	/**
	 * Override point; a null result is tolerated by processExtras and onCreate.
	 */
	protected void initConfigManager() {
		confMan = ConfigManager.get();
	}

	/**
	 * Reads the title and category handed on by the screen that started this one; without a title, the screen's
	 * section name (R.string.attendees for Attendees), as the screens' own fallbacks, or none ("").
	 */
	void processExtras() {
		// No config gives -1 and an unknown screen presumably a non-positive id, so either way the
		// title starts as "".
		int section = confMan == null ? -1 : confMan.getDefaultSectionTitleResId(getClass().getSimpleName());
		title = section > 0 ? getString(section) : "";
		if (extras != null) {
			// An extra title replaces the default even when empty; configActionBar then falls back
			// to the activity's own title.
			if (extras.containsKey(IntentExtras.get("title"))) {
				title = extras.getString(IntentExtras.get("title"));
			}
			if (extras.containsKey(IntentExtras.get("categoryId"))) {
				categoryId = extras.getString(IntentExtras.get("categoryId"));
			}
		}
	}

	protected void configActionBar() {
		configActionBar(title);
	}

	/**
	 * When Utils.isEmpty holds, the activity's label is used instead; String.valueOf shows a null
	 * label as "null".
	 */
	protected void configActionBar(String barTitle) {
		if (Utils.isEmpty(barTitle)) {
			barTitle = String.valueOf(getTitle());
		}
		ViewBuilder.actionBar(getSupportActionBar(), null, barTitle, false);
	}

	protected void hideActionBar() {
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.hide();
		}
	}

	/** The URL of this screen's background image; none unless a screen names one. */
	protected String getBackgroundImageUrl() {
		return "";
	}

	public boolean hasBackgroundImage() {
		return !Utils.isEmpty(getBackgroundImageUrl());
	}

	/** Shows the screen's background image, if it has one, as the background of its window_container. */
	public void initBackground() {
		if (!hasBackgroundImage()) {
			return;
		}
		// Looked up on the UI thread before the task starts; the task only fetches the bitmap off
		// it.
		final View container = findViewById(R.id.window_container);
		new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... urls) {
				return ImageAccess.get().getImage(urls[0]);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// Skipped when no image came back or the screen is finishing, so a slow download
				// does not touch a closing activity.
				if (bitmap != null && !isFinishing()) {
					Drawable background = new BitmapDrawable(getResources(), bitmap);
					// Layouts without window_container get the image on the whole window instead.
					if (container != null) {
						container.setBackgroundDrawable(background);
					} else {
						getWindow().setBackgroundDrawable(background);
					}
				}
			}
		}.execute(getBackgroundImageUrl());
	}

	protected void initAdNetwork() {
		adNetwork = AdNetworkHelper.getAdNetwork(this);
	}

	protected void requestAd() {
		if (adNetwork != null) {
			adNetwork.requestAd();
		}
	}

	protected String getShareType() {
		return "";
	}

	/** Called when the orientation or screen size changes. */
	protected void handleConfigurationChange() {
	}

	/**
	 * Only called for changes the activity declares it handles itself; otherwise the activity is
	 * recreated instead.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		handleConfigurationChange();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
		// Paired with applicationToBackgroundCheck in onStop on every screen built on this class.
		App.applicationToForegroundCheck(this);
		if (adNetwork != null) {
			adNetwork.resume();
		}
	}

	@Override
	protected void onPause() {
		// Flag and ad are paused before super.onPause, the reverse of onResume, where they follow
		// super.
		isPaused = true;
		if (adNetwork != null) {
			adNetwork.pause();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		App.applicationToBackgroundCheck();
	}

	@Override
	protected void onDestroy() {
		// The ad network is destroyed before the activity's own teardown.
		if (adNetwork != null) {
			adNetwork.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true shows the menu with the global options on every screen.
		menuHelper.addGlobalOptions(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every selection is handed to MenuHelper and reported as handled, so a subclass with
		// items of its own must override this.
		menuHelper.handleMenuOption(item, this);
		return true;
	}

	/**
	 * Empty defaults so each screen implements only the callbacks it uses.
	 */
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
