/*
 * Builds a swipeable, tabbed screen of user rankings with four tabs: all time, monthly, weekly and
 * daily. Each tab is a TopUsersList fragment that gets its period filter and a background-image
 * flag in a Bundle. The activity owns one BitmapManager, which the fragments reach through
 * getBitmapManager, so their avatar loads share it and it is destroyed with the activity. An info
 * menu item opens TopUsersHelp. The media player layout is reattached on each resume and cleaned
 * up on destroy.
 */
package com.zalralor.app_1588.topusers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.actionbarsherlock.view.Menu;
import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.framework.AbstractFragmentTabPagerActivity;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.useractions.MoroActionListener;
import com.zalralor.views.TabView;

public class TopUsers extends AbstractFragmentTabPagerActivity {
	static final String TAG = TopUsers.class.getName();
	
	private MediaPlayerLayout mediaPlayer;
	/**
	 * Built with the activity and shared by every TopUsersList tab, which also cancels its tasks
	 * on pause. Destroyed in onDestroy, so it must not be used after that.
	 */
	private BitmapManager bitmapMgr = new BitmapManager(getClass().getSimpleName());
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_tabs_pager);
		configActionBar();
		
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		
		findViewById(R.id.progress_component_large).setVisibility(View.GONE);
		mediaPlayer = (MediaPlayerLayout)findViewById(R.id.media_player);
		
		// Must come before the styling and tab creation below, which use mTabHost and
		// mTabsAdapter.
		super.initTabHost();
		ViewBuilder.tabView(mTabHost.getTabWidget());
		
		// Tabs are cleared first, so the adapter holds exactly the four tabs added next, in that
		// order.
		mTabsAdapter.clearTabs();
		createTab(R.string.all_time, TopUsersModel.ALL_TIME);
		createTab(R.string.monthly, TopUsersModel.MONTHLY);
		createTab(R.string.weekly, TopUsersModel.WEEKLY);
		createTab(R.string.daily, TopUsersModel.DAILY);
		// Index 0 is the all-time tab, because it is added first.
		mTabHost.setCurrentTab(0);
		
		//Keep all fragments in memory
		mViewPager.setOffscreenPageLimit(3);
		
		initAdNetwork();
		requestAd();
	}
	
	/**
	 * filter is a string resource id from TopUsersModel, passed as an int, which TopUsersList
	 * turns into its request key. The caption is also the tab tag, so each caption must differ.
	 */
	private void createTab(int titleResId, int filter) {
		Bundle args = new Bundle();
		args.putInt(IntentExtras.get("filter"), filter);
		args.putBoolean(IntentExtras.get("hasBackground"), hasBackgroundImage());
		
		TabView tabView = new TabView(this);
		String caption = getString(titleResId);
		tabView.init(caption);
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(caption).setIndicator(tabView);
		
		mTabsAdapter.addTab(tabSpec, TopUsersList.class, args);
	}
	
	/**
	 * Package-private accessor that TopUsersList calls by casting its host activity to TopUsers.
	 */
	BitmapManager getBitmapManager() {
		return bitmapMgr;
	}
	
	@Override
	public String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_TOPUSER_BG);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MoroMenuItem item = new MoroMenuItem(getString(R.string.info), MenuHelper.getResId("ab_info_icon"), new OnInfoClickListener());
		menuHelper.addMenuOption(menu, item);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Wraps the info menu action; execute opens the help screen as a new activity.
	 */
	private class OnInfoClickListener extends MoroActionListener {

		public OnInfoClickListener() {
			super(TopUsers.this);
		}
		
		@Override
		public void execute() {
			Intent intent = new Intent(TopUsers.this.context, TopUsersHelp.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mediaPlayer.reattach();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy, once the fragments are torn down, and then releases the
		// shared bitmap manager.
		mediaPlayer.cleanup();
		bitmapMgr.destroy();
	}
}
