/*
 * Shows recent activity as a tabbed pager of list fragments that all read from one shared model.
 * onCreate starts a fetch through DataAccess; the result arrives in onDataReady, which stores the
 * model and posts dataReady to the handler. On the first result dataReady builds the tabs; on
 * later results it makes each existing list fragment re-read the model. The refresh menu action
 * requests fresh data the same way. Fragments get the model and the shared BitmapManager back from
 * this activity through its getters.
 */
package com.zalralor.app_1588.recentactivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractFragmentTabPagerActivity;
import com.zalralor.helpers.Debug;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.Versions;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.useractions.MoroActionListener;
import com.zalralor.views.TabView;

public class RecentActivity extends AbstractFragmentTabPagerActivity {
	public static final String TAG = RecentActivity.class.getName();

	private RecentActivityModel dataModel;

	/**
	 * Shared with every list fragment through getBitmapManager and destroyed in onDestroy.
	 */
	private BitmapManager bitmapMgr = new BitmapManager("Recent Activity Lists");

	private MediaPlayerLayout mediaPlayer;
	
	private RelativeLayout progress;
	
	/**
	 * Number of tabs added by createTabs, either 1 or 2; dataReady loops over this many fragment
	 * slots.
	 */
	private int totalTabCount;
	
	private OnRefreshClickListener refreshClickListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_tabs_pager);
		
		configActionBar(getString(R.string.recent_activity));
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		
		super.initBackground();
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		if (Debug.MUSIC_ENABLED) {
			mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		}
		
		// Must run before getRecentActivity, because operationRunning calls
		// setRefreshProgressVisibility, which dereferences refreshClickListener.
		createRefreshListener();
		initAdNetwork();
		getRecentActivity(false);
	}
	
	/**
	 * Called with false from onCreate and with true from the refresh action; either way the result
	 * comes back through onDataReady or onDataError on this activity.
	 */
	public void getRecentActivity(boolean isFresh) {
		operationRunning(true);
		serviceUrl = confMan.getRecentActivityUrl();
		if (isFresh) {
			DataAccess.newInstance().getFreshData(serviceUrl, "RecentActivity", this, null);
		} else {
			DataAccess.newInstance().getData(serviceUrl, "RecentActivity", this);
		}
	}
	
	/**
	 * Before the first result, this builds the tabs. Afterwards it refreshes fragments found by
	 * the adapter's tag; a tab whose fragment was never created gives null, which fails instanceof
	 * and is skipped.
	 */
	private Runnable dataReady = new Runnable() {
		public void run() {
			if (!initialized) {
				createTabs();
			} else {
				for(int i=0; i<totalTabCount; i++) {
					String fragmentId = mTabsAdapter.getFragmentName(i);
					Fragment activeFragment = getSupportFragmentManager().findFragmentByTag(fragmentId);
					if (activeFragment instanceof RecentActivityList) {
						((RecentActivityList)activeFragment).getRecentActivity();
					}
				}
			}
			// Must come before initialized is set, since operationRunning only hides the
			// full-screen progress panel while initialized is still false.
			operationRunning(false);
			initialized = true;
		}
	};
	
	/**
	 * The official tab is always added. The user tab is added only when the model has user
	 * activity and social features are on. For example, with no user activity totalTabCount ends
	 * at 1 and the lone tab indicator is hidden.
	 */
	private void createTabs() {
		totalTabCount = 0;
		super.initTabHost();
		if (Versions.preHoneycomb()) {
			ViewBuilder.tabView(mTabHost.getTabWidget());
		}
		Bundle args;
		TabHost.TabSpec tabSpec;
		String caption;
		// Drops any earlier tabs so a repeated build does not duplicate them.
		mTabsAdapter.clearTabs();
		
		args = new Bundle();	
		// RecentActivityList reads this type in onAttach and passes it to the model to pick its
		// rows.
		args.putString(IntentExtras.get("type"), "official");
		TabView officialTabView = new TabView(this);
		caption = getString(R.string.official);
		officialTabView.init(caption);
		tabSpec = mTabHost.newTabSpec(caption).setIndicator(officialTabView);
		mTabsAdapter.addTab(tabSpec, RecentActivityList.class, args);
		totalTabCount++;
		
		if (dataModel.hasUserActivity() && Debug.SOCIAL_ENABLED) {
			args = new Bundle();	
			args.putString(IntentExtras.get("type"), "users");
			TabView userTabView = new TabView(this);
			caption = getString(R.string.user);
			userTabView.init(caption);
			tabSpec = mTabHost.newTabSpec(caption).setIndicator(userTabView);
			mTabsAdapter.addTab(tabSpec, RecentActivityList.class, args);
			totalTabCount++;
		}
		
		if (totalTabCount == 1) {
			officialTabView.setVisibility(View.GONE);
		}
		
		requestAd();
	}
	
	@Override
	public String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_TOPUSER_BG);
	}
	
	/**
	 * The large progress panel is used only before the first load completes; after that only the
	 * action-bar refresh spinner is toggled.
	 */
	private void operationRunning(boolean running) {
		if (!initialized) {
			progress.setVisibility(running ? View.VISIBLE : View.GONE);
		}
		setRefreshProgressVisibility(running);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null) {
			mediaPlayer.reattach();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.cleanup();
		}
		bitmapMgr.destroy();
	}
	
	public RecentActivityModel getRecentActivityModel() {
		return dataModel;
	}

	@Override
	public void onDataReady(Object data) {
		// The cast relies on DataAccess delivering a RecentActivityModel for this request. The tab
		// work is posted to the handler rather than run inline.
		dataModel = (RecentActivityModel) data;
		handler.post(dataReady);
	}

	@Override
	public void onDataError(Exception e) {
		// On failure only the progress indicators are hidden; dataModel and the tabs keep their
		// previous state.
		handler.post(hideProgress);		
	}

	private Runnable hideProgress = new Runnable() {
		public void run() {
			if (progress != null) {
				operationRunning(false);
			}		
		}
	};

	/**
	 * Created lazily so that onCreate and onCreateOptionsMenu can each call it in either order and
	 * share one instance.
	 */
	private void createRefreshListener() {
		if (refreshClickListener == null) {
			refreshClickListener = new OnRefreshClickListener();
		}
	}

	public BitmapManager getBitmapManager() {
		return bitmapMgr;
	}
	
	public void setRefreshProgressVisibility(boolean visible) {
		refreshClickListener.setRefreshProgressVisibility(visible);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MoroMenuItem item = new MoroMenuItem(getString(R.string.info), 
						MenuHelper.getResId("ab_info_icon"), 
						new OnInfoClickListener());
		// The info item is shown only when sharing and social features are both enabled; refresh
		// is always added.
		if (ConfigManager.get().isSharingEnabled() 
			&& Debug.SOCIAL_ENABLED) {
			menuHelper.addMenuOption(menu, item);
		}

		createRefreshListener();
		item = new MoroMenuItem(getString(R.string.refresh), 
						MenuHelper.getResId("ab_refresh_icon"), 
						refreshClickListener);
		menuHelper.addMenuOption(menu, item);
		// Until this links the menu item, setRefreshProgressVisibility does nothing because
		// menuItem is null.
		refreshClickListener.setMenuItem(item.getMenuItem());
		
		return super.onCreateOptionsMenu(menu);
	}
	
	private class OnInfoClickListener extends MoroActionListener {

		public OnInfoClickListener() {
			super(RecentActivity.this);
		}

		@Override
		public void execute() {
			Intent intent = new Intent(context, RecentActivityHelp.class);
			startActivity(intent);
		}		
	}

	private class OnRefreshClickListener extends MoroActionListener {
		private MenuItem menuItem;
		private RelativeLayout progressView;
		
		public OnRefreshClickListener() {
			super(RecentActivity.this);
		}

		public void setMenuItem(MenuItem item) {
			menuItem = item;
			// The spinner layout is inflated once here and reused each time progress is shown.
			progressView = (RelativeLayout) LayoutInflater.from(RecentActivity.this).inflate(R.layout.progress_action_bar, null);
		}

		public void setRefreshProgressVisibility(boolean isEnabled) {
			if (menuItem != null) {
				if (isEnabled) {
					menuItem.setActionView(progressView);
				} else {
					menuItem.setActionView(null);
				}
			}
		}

		@Override
		public void execute() {
			getRecentActivity(true);
		}
	}
}
