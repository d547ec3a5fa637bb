/*
 * Hosts the fan wall as a tab activity with a wall tab, an optional map tab and a photos tab. Each
 * tab is a child activity started with the category id. Refresh requests come from the action-bar
 * button, the periodic auto-refresher or a posted comment, and are routed to whichever child last
 * registered through setActiveSubActivity. The comment listener is created lazily and handed to
 * children through getCommentClickListener, and onActivityResult resumes a comment after a camera,
 * gallery or login result. Children show and hide the action-bar refresh progress through
 * setRefreshProgressVisibility.
 */
package com.zalralor.app_1588.fanwall;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.framework.AbstractTabActivityII;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.useractions.MoroActionListener;
import com.zalralor.useractions.OnCommentClickListener;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.useractions.OnUserActionCommentPost;
import com.zalralor.views.TabView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class FanWall extends AbstractTabActivityII implements OnUserActionCommentPost {

	public static final String TAG = FanWall.class.getName();
	
	private MediaPlayerLayout mediaPlayer;
	private OnRefreshClickListener refreshClickListener;
	private OnCommentClickListener commentClickListener;
	private OnShareClickListener shareClickListener;
	private AutoRefresher autoRefresher;
	
	/**
	 * Set by a child tab when it resumes; stays null until one registers, and refreshComments only
	 * logs an error in that case.
	 */
	private Activity activeSubActivity; 


    @Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tab_layout_full);
		
		configActionBar();
		
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		
		findViewById(R.id.progress_component_large).setVisibility(View.GONE);
		mediaPlayer = (MediaPlayerLayout)findViewById(R.id.media_player);
		
		super.initTabHost();
		
		// Created once here and used after each successful comment post; it is nulled in
		// onDestroy.
		shareClickListener = new OnShareClickListener(this, confMan.getAppId(), "comment");
		
		// Creating the refresh listener this early means setRefreshProgressVisibility always has a
		// listener to call, though it does nothing until onCreateOptionsMenu gives it a menu item.
		createRefreshListener();
		createTabs();
		
		// Created idle; onResume decides from the user preference whether to start it.
		autoRefresher = new AutoRefresher();
		
	}
	
	
	private void createTabs() {
		ViewBuilder.tabView(mTabHost.getTabWidget());
		mTabHost.setCurrentTab(0);
		// Clearing first leaves the host with only the tabs added below.
		mTabHost.clearAllTabs();

		//-------- Wall
		Intent wallIntent = new Intent(this, FanWallActivity.class);
		wallIntent.putExtra(IntentExtras.get("categoryId"), categoryId);
		TabView tabView = new TabView(this);
		String tabText = getString(R.string.wall);
		tabView.init(tabText);
		mTabHost.addTab(mTabHost.newTabSpec(tabText)
				.setIndicator(tabView)
				.setContent(wallIntent));
		
		//--------- Map
		if(LocationHelper.hasMapLibrary()) {
			Intent mapIntent = new Intent(context, FanWallMaps.class);
			mapIntent.putExtra(IntentExtras.get("categoryId"), categoryId);
			tabView = new TabView(this);
			tabText = getString(R.string.map);
			tabView.init(tabText);
			mTabHost.addTab(mTabHost.newTabSpec(tabText)
					.setIndicator(tabView)
					.setContent(mapIntent));
		}
		
		//----------- Photos
		Intent photosIntent = new Intent(context, FanWallPhotos.class);
		photosIntent.putExtra(IntentExtras.get("categoryId"), categoryId);
		tabView = new TabView(this);
		tabText = getString(R.string.photos);
		tabView.init(tabText);
		mTabHost.addTab(mTabHost.newTabSpec(tabText)
				.setIndicator(tabView)
				.setContent(photosIntent));
		
		mTabHost.setCurrentTab(0);

	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Each menu creation builds a new comment listener, replacing any earlier instance.
		createCommentClickListener();
		MoroMenuItem commentMi = new MoroMenuItem(getString(R.string.comment), MenuHelper.getResId("ab_comment_icon"), commentClickListener);
		menuHelper.addMenuOption(menu, commentMi);

		createRefreshListener();
		MoroMenuItem refreshMi = new MoroMenuItem(getString(R.string.refresh), MenuHelper.getResId("ab_refresh_icon"), refreshClickListener);
		menuHelper.addMenuOption(menu, refreshMi);
		// The refresh listener needs the real menu item so it can swap in a progress view while a
		// load runs.
		refreshClickListener.setMenuItem(refreshMi.getMenuItem());
		
		return super.onCreateOptionsMenu(menu);
	}
	
	
	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_WALL_BG);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		mediaPlayer.reattach();
		// Defaults to enabled; the start and stop checks on isRunning keep repeated resumes from
		// starting a second executor.
		boolean autoRefreshPreference = prefMan.getBoolean("fanwallAutoRefreshEnabled", true);
		if(!autoRefreshPreference && autoRefresher.isRunning()) {
			autoRefresher.stop();
		} else if(autoRefreshPreference && !autoRefresher.isRunning()) {
			autoRefresher.start();
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mediaPlayer.cleanup();
		// Stopping the executor keeps it from posting refreshes after the activity is gone.
		if(autoRefresher.isRunning()) {
			autoRefresher.stop();
		}
		mTabHost.clearAllTabs();
		
		refreshClickListener = null;
		commentClickListener = null;
		shareClickListener = null;
	}
	
	
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
	    
	    // The listener may be null here because onDestroy clears it or because no menu has been
	    // created yet.
	    if (commentClickListener == null) {
	    	createCommentClickListener();
	    }
	    
	    switch (requestCode) {
	    
	        case 117: // picture taken with the camera
	        	// The camera image URI is read from the listener, not from data; execute() runs on
	        	// any result code, and a picture is attached only on RESULT_OK with a non-null
	        	// URI.
	        	Uri imageUri = commentClickListener.getCapturedImageURI();
	            if (resultCode == Activity.RESULT_OK && imageUri != null) {
	            	commentClickListener.setUploadPictureUri(imageUri);
	            }
	            commentClickListener.execute();
	            break;
	            
	        case 118: // picture picked from the gallery
	            // A gallery pick attaches the returned URI only on success with data present; the
	            // comment still proceeds without a picture otherwise.
	            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
	            	commentClickListener.setUploadPictureUri(data.getData());
	            }
	            commentClickListener.execute();
	            break;
            
	        case RequestCodes.COMMENT: // login
	        	// After the login screen returns, the comment flow resumes only if the user is now
	        	// logged in.
	        	if(Utils.isLoggedIn()) {
	        		 commentClickListener.execute();
	        	}
	        	break;
	        	
	    }
	}
	
	
	/**
	 * Used by child tabs, such as the list's empty-view button, to start a comment with the same
	 * listener this activity uses for results.
	 */
	public OnCommentClickListener getCommentClickListener() {
		if (commentClickListener == null) {
			createCommentClickListener();
		}
		return commentClickListener;
	}
	
	
	/**
	 * Dispatches on the runtime type of the active tab, and each call passes true to request fresh
	 * data; a list tab reloads starting from its first page.
	 */
	private void refreshComments() {
		if (activeSubActivity == null) {
			Log.e(TAG, "activeSubActivity is null - not supposed to be here");
		
		} else if(activeSubActivity instanceof FanWallListAbstract) {			
			Log.d(TAG, "Refresh request from FanWallList");
			((FanWallListAbstract)activeSubActivity).getComments(true);
		
		} else if(activeSubActivity instanceof FanWallPhotoGrid) {
			Log.d(TAG, "Refresh request from FanWallPhotoGrid");
			((FanWallPhotoGrid)activeSubActivity).getPhotos(true);
		
		} else if(activeSubActivity instanceof FanWallMaps) {
			Log.d(TAG, "Refresh request from FanWallMaps");
			((FanWallMaps)activeSubActivity).getComments(true);
		}
	}
	
	
	/**
	 * Menu action that refreshes the active tab and, while a load runs, shows a progress view in
	 * place of its icon.
	 */
	private class OnRefreshClickListener extends MoroActionListener {
		
		private MenuItem mi;
		private RelativeLayout progressView;
		
		public OnRefreshClickListener() {
			super(FanWall.this);
		}
		
		
		public void setMenuItem(MenuItem mi) {
			this.mi = mi;
			// The progress view is inflated here once and reused on every later toggle.
			progressView = (RelativeLayout)LayoutInflater.from(FanWall.this).inflate(R.layout.progress_action_bar, null);
		}
		
		
		public void setRefreshProgressVisibility(boolean visible) {
			// Does nothing until setMenuItem has been called.
			if(mi!=null) {
				if(visible) {
					mi.setActionView(progressView);
				} else {
					mi.setActionView(null);
				}
				// The item stays disabled while progress shows, so a second refresh cannot start
				// mid-load.
				mi.setEnabled(!visible);
			}
		}

	
		@Override
		public void execute() {
			refreshComments();
		}
			
	}
	
	
	private void createCommentClickListener() {
		String commentsCompId = confMan.getAppId();
		// Comments are posted under the category id unless it is empty or "0"; for example,
		// categoryId "0" falls back to the app id.
		if (!Utils.isEmpty(categoryId) && !categoryId.equals("0")) {
			commentsCompId = categoryId;
		}
		commentClickListener = new OnCommentClickListener(this, commentsCompId, "0", "fanwall", this);
	}
	
	
	private void createRefreshListener() {
		if(refreshClickListener==null) {
			refreshClickListener = new OnRefreshClickListener();
		}
	}
	
	
	public void setRefreshProgressVisibility(boolean visible) {
		if(refreshClickListener!=null) {
			refreshClickListener.setRefreshProgressVisibility(visible);
		}
	}
	
	public void setActiveSubActivity(Activity activeSubActivity) {
		this.activeSubActivity = activeSubActivity;
	}
	
	
	/**
	 * Periodically runs its own run() on a single-thread scheduled executor, with `running`
	 * tracking whether a schedule is active.
	 */
	private class AutoRefresher implements ThreadFactory, Runnable {

		private boolean running;
		private ScheduledExecutorService executor;
		
		
		private void start() {
			// The interval is in seconds; for example, 60 gives a first run after 60 s and then
			// one every 60 s. A value of zero or less schedules nothing and leaves running false,
			// so each resume tries again.
			int frequency = confMan.getInt(R.string.K_FANWALL_AUTO_REFRESH);
			if(frequency > 0) {
				executor = Executors.newSingleThreadScheduledExecutor();	
				executor.scheduleAtFixedRate(this, frequency, frequency, TimeUnit.SECONDS);
				running = true;
			}
		}
		
		
		public boolean isRunning() {
			return running;
		}
		
		
		public Thread newThread( Runnable r ) {
			return com.zalralor.helpers.ThreadFactory.newThread(r, Strings.build("Fanwall Auto-Refresh Executor"));
		}
		
		
		@Override
		public void run() {
			Log.i(TAG, "Executing fanwall auto-refresh...");
			// run() executes on the executor thread, so the refresh is posted to the handler
			// instead of being done here.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Only the list tab is auto-refreshed, and nothing happens once onDestroy has
					// cleared the refresh listener.
					if(executor!=null && refreshClickListener!=null
						&& activeSubActivity instanceof FanWallListAbstract ) {								
						refreshClickListener.execute();
					}
				}
			});
		}
		
		
		public void stop() {
			if(executor!=null) {
				// shutdownNow cancels the scheduled repeats; start() creates a new executor the
				// next time it is called.
				executor.shutdownNow();
			}
			running = false;
		}
		
	}


	@Override
	public void onCommentPostedSuccessfully(String comment) {
		shareClickListener.shareComment(comment);
		// The comment is shared first, and the refresh follows 500 ms later.
		handler.postDelayed(commentPosted, 500);
	}
	
	
	private final Runnable commentPosted = new Runnable() {
		@Override
		public void run() {
			refreshComments();
		}
	};
	
}
