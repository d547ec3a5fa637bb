/*
 * Loads a news feed through DataAccess and, once it knows how many items each news type has,
 * builds up to three tabs (official, twitter, buzz) in a tab pager, each hosting a list fragment.
 * onCreate shows a large spinner and calls getNews, and DataAccess answers through onDataReady or
 * onDataError, which post the newsReady or error runnable to handler. newsReady builds the tabs on
 * the first load that has any items, and on later loads asks the visible fragment to refresh
 * instead. A refresh action-bar item reruns getNews with a forced fresh fetch and shows a spinner
 * in place of its icon until the load ends. Fragments reach the shared model and bitmap cache
 * through getNewsModel and getBitmapManager.
 */
package com.zalralor.app_1588.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractFragmentTabPagerActivity;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.Versions;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.useractions.MoroActionListener;
import com.zalralor.views.TabView;

public class News extends AbstractFragmentTabPagerActivity {
	
	public static final String TAG = News.class.getName();
	
	private RelativeLayout progress;
	
	protected NewsModel model;
	
	//counts from dataListener - track counts of each type to see if tab should be displayed or not
	private int officialCount = 0;
	
	protected int twitterTotalCount = 0;
	
	private int buzzCount = 0;
	
	/**
	 * One bitmap cache shared by every list fragment through getBitmapManager, and released in
	 * onDestroy.
	 */
	private BitmapManager bitmapMgr = new BitmapManager("News Lists");
	
	private RefreshListener refreshListener;
	
	private MediaPlayerLayout mediaPlayer;
	
	/** *******************
	 * Threads
	 ******************** */
	private Runnable error = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
			setRefreshProgressVisibility(false);
			// The current tab index gives the adapter's fragment tag. Only a NewsList is told of
			// the error, so on a TwitterList tab the spinners just disappear.
			Fragment activeFragment = getSupportFragmentManager().findFragmentByTag(mTabsAdapter.getFragmentName(mTabHost.getCurrentTab()));
			if (activeFragment instanceof NewsList) {
				((NewsList)activeFragment).onDataError(null);
			}
		}
	};
	
	private Runnable newsReady = new Runnable() {
		@Override
		public void run() {
			// Tabs are built only once, and only if some type has items. If all three counts are
			// zero on the first load, no tabs are made but initialized still becomes true, so
			// every later load takes the refreshData branch.
			if(!initialized && (officialCount > 0 || twitterTotalCount > 0 || buzzCount > 0)) {
				createTabs();
			}
			else {
				refreshData();
			}
			progress.setVisibility(View.GONE);

			setRefreshProgressVisibility(false);
			
			initialized = true;
		}
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tabs_pager);

		configActionBar();

		ViewBuilder.windowBackground(findViewById(R.id.window_container));

		super.initBackground();

        super.initTabHost();
        // A limit of 3 keeps all of the at most three tab fragments alive while the user swipes
        // between them.
        mViewPager.setOffscreenPageLimit(3);
        
		progress = (RelativeLayout)findViewById(R.id.progress_component_large);
		progress.setVisibility( View.VISIBLE );
		 
		mediaPlayer = (MediaPlayerLayout)findViewById(R.id.media_player);
        
		// Must come before getNews, which calls setRefreshProgressVisibility and so dereferences
		// refreshListener; the options menu may not exist yet.
		createRefreshListener();

        initAdNetwork();
        
        getNews(false, 1);
	}
	
	/**
	 * With forceFresh the request goes through getFreshData, which is used by the refresh action;
	 * otherwise through getData. Every shown caller passes page 1.
	 */
	void getNews(boolean forceFresh, int page) {
		setRefreshProgressVisibility(true);
		
		DataAccess dao = DataAccess.newInstance();
		dao.setSkipNetworkCallbackAfterDisk(true);
		if(forceFresh) {
			dao.getFreshData(getUrl(page), "News", this, null);
		}
		else {
			dao.getData(getUrl(page), "News", this);
		}
	}
	
	String getUrl(int currPage) {
		// Stores the URL in the inherited serviceUrl as well as returning it.
		serviceUrl = confMan.getNewsUrl(currPage, categoryId);
		return serviceUrl;
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_NEWS_BG);
	}
	
	@Override
	protected void onResume() {
	  super.onResume();
	  mediaPlayer.reattach();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		mediaPlayer.cleanup();

		bitmapMgr.destroy();
	}
	
	BitmapManager getBitmapManager() {
		return bitmapMgr;
	}
	
	private void createRefreshListener() {
		// The null check lets onCreate and onCreateOptionsMenu both call this and share one
		// listener, so the menu item handed over in onCreateOptionsMenu is kept.
		if(refreshListener == null) {
			refreshListener = new RefreshListener();
		}
	}

	private class RefreshListener extends MoroActionListener {
		
		private RelativeLayout progressView;
		
		private MenuItem menuItem;

		RefreshListener() {
			super(News.this);
		}
		
		void setMenuItem(MenuItem item) {
			menuItem = item;
			// The spinner view is inflated once per menu item and reused on every load.
			progressView = (RelativeLayout)LayoutInflater.from(News.this).inflate(R.layout.progress_action_bar, null);
		}
		
		void setRefreshProgressVisibility(boolean visible) {
			// Until the options menu exists, menuItem is null and visibility changes do nothing.
			if(menuItem != null) {
				if(visible) {
					menuItem.setActionView(progressView);
				}
				else {
					menuItem.setActionView(null);
				}
				// Disabled while the spinner shows, so a second refresh cannot start during a
				// load.
				menuItem.setEnabled(!visible);
			}
		}
	  
		@Override
	  public void execute() {
			getNews(true, 1);
	  }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		
		//if on second tab, and search pressed, go back to default tab
		if(mTabHost.getCurrentTab() == 1 && keyCode == KeyEvent.KEYCODE_SEARCH) {
			mTabHost.setCurrentTab(0);
		}
		// Returns true whatever super returned, so every key press counts as handled here.
		return true;
	}
	
	@SuppressWarnings("deprecation")
	void createTabs() {
		int totalTabCount = 0;
		
		String caption;
		Bundle args;
		
		//style tab widget if pre-honeycomb
		if(Versions.preHoneycomb()) {
			ViewBuilder.tabView(mTabHost.getTabWidget());
		}
		
		
		mTabsAdapter.clearTabs();
		
		// Each type with a positive count adds one tab, in the fixed order official, twitter,
		// buzz. For example, counts 5, 0 and 2 give official at index 0 and buzz at index 1.
		if(officialCount > 0) {
			caption = getString(R.string.official);
			
			//setup arguments for fragment
			args = new Bundle();
			args.putSerializable(IntentExtras.get("newsType"), NewsModel.NewsTypes.official);
			args.putString(IntentExtras.get("title"), title);
			
			//add tab
			TabView official = new TabView(this);
			official.init(caption);
			mTabsAdapter.addTab(mTabHost.newTabSpec(caption).setIndicator(official), NewsList.class, args);
			totalTabCount++;
			// The indicator is hidden unless another type also has items, so a single tab shows no
			// tab strip.
			official.setVisibility(View.GONE);
			if(twitterTotalCount > 0 || buzzCount > 0) {
				official.setVisibility(View.VISIBLE);
			}
		}
		
		if(twitterTotalCount > 0) {
			caption = getString(R.string.twitter);
			
			//setup arguments for fragment
			args = new Bundle();
			args.putSerializable(IntentExtras.get("newsType"), NewsModel.NewsTypes.twitter);
			args.putString(IntentExtras.get("title"), title);
			
			//add tab
			TabView twitter = new TabView(this);
			twitter.init(caption);
			mTabsAdapter.addTab(mTabHost.newTabSpec(caption).setIndicator(twitter), TwitterList.class, args);
			totalTabCount++;
			
			//show tab view if other tabs exist
			if(officialCount > 0 || buzzCount > 0) {
				twitter.setVisibility(View.VISIBLE);
			}
		}
		
		if(buzzCount > 0) {
			caption = getString(R.string.buzz);
			
			//setup arguments for fragment
			args = new Bundle();
			args.putSerializable(IntentExtras.get("newsType"), NewsModel.NewsTypes.buzz);
			args.putString(IntentExtras.get("title"), title);
			
			//add tab
			TabView buzz = new TabView(this);
			buzz.init(caption);
			mTabsAdapter.addTab(mTabHost.newTabSpec(caption).setIndicator(buzz), NewsList.class, args);
			totalTabCount++;
			buzz.setVisibility(View.GONE);
			if(officialCount > 0 || twitterTotalCount > 0) {
				buzz.setVisibility(View.VISIBLE);
			}
		}
		
		// Index 0 is the first tab added, whichever type that is.
		mTabHost.setCurrentTab(0);
		
		//style tab widget only if more than one tab exists
		if(totalTabCount > 1) {
			ViewBuilder.tabView(mTabHost.getTabWidget());
		}
		
		requestAd();
	}

	/*******************
	 * Callbacks 
	 *******************/
	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void onDataReady(Object caller) {
		
		// A null model leaves the counts from the previous load, and newsReady is still posted.
		model = (NewsModel)caller;
		
		if(model != null) {
			officialCount = model.getNewsCount(NewsModel.NewsTypes.official);
			twitterTotalCount = model.getNewsCount(NewsModel.NewsTypes.twitter);
			buzzCount = model.getNewsCount(NewsModel.NewsTypes.buzz);
		}
		
		// Tab and view work is posted to handler, never done inside the data callback.
		handler.post(newsReady);
	}
	
	private void refreshData() {
		Fragment activeFragment = getSupportFragmentManager().findFragmentByTag(mTabsAdapter.getFragmentName(mTabHost.getCurrentTab()));
		
		if(activeFragment instanceof TwitterList) {
			((TwitterList)activeFragment).refreshData();
		}
		else if (activeFragment instanceof NewsList){
			((NewsList)activeFragment).refreshData();
		}
		
	}
	
	NewsModel getNewsModel() {
		return model;
	}
	
	/*******************
	 * Menu
	 *******************/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		createRefreshListener();
		// Creates the listener first in case the menu is built before onCreate set it up.
		MoroMenuItem item = new MoroMenuItem(getString(R.string.refresh), MenuHelper.getResId("ab_refresh_icon"), refreshListener);
		menuHelper.addMenuOption(menu, item);
		// Handed over after the item is added to the menu, so the listener can swap its action
		// view during loads.
		refreshListener.setMenuItem(item.getMenuItem());
		return super.onCreateOptionsMenu(menu);
	}
	
	
	void setRefreshProgressVisibility(boolean visible) {
		refreshListener.setRefreshProgressVisibility(visible);
	}

}
