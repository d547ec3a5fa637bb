/*
 * Shows a user's badges as a two-group list whose groups stay expanded. onCreate reads an optional
 * user id from the intent extras and sets up the action bar, the background and the adapter, then
 * asks DataAccess for the badges feed with this activity as the callback. onDataReady receives a
 * BadgesModel, merges its earned/available grouping into the inherited items map and posts
 * badgesReady to the handler. badgesReady gives the map to the adapter, expands each group and
 * hides the spinner, while onDataError only hides the spinner.
 */
package com.zalralor.app_1588.badges;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractExpandableListActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerLayout;

public class Badges extends AbstractExpandableListActivity {
	
	public static final String TAG = Badges.class.getName();
	
	/**
	 * Stays "0" unless the intent carries a non-empty userId extra, and the value goes straight
	 * into the badges URL.
	 */
	private String userId = "0";
	private BadgesListAdapter listAdapter; 
	private MediaPlayerLayout mediaPlayer;
	private RelativeLayout progress;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		setContentView(R.layout.expandable_list_empty_view);
		
		if (extras != null && !Utils.isEmpty(extras.getString(IntentExtras.get("userId")))) {
			userId = extras.getString(IntentExtras.get("userId"));
		}
		
        title = Utils.isEmpty(title) ? getString(R.string.badges) : title;
        configActionBar(title);
        ViewBuilder.windowBackground(findViewById(R.id.window_container));
        super.initBackground();
        
        progress = (RelativeLayout)findViewById(R.id.progress_component_large);
        
        mediaPlayer = (MediaPlayerLayout)findViewById(R.id.media_player);
        listAdapter = new BadgesListAdapter(this);
        listAdapter.setListHasBackground(hasBackgroundImage());
        
        ViewBuilder.expandableListView(getExpandableListView(), listAdapter, listAdapter, hasBackgroundImage(), true); 
        
        getBadges();
	}

	
	private void getBadges() {
		// The large spinner shows before the request starts and stays visible until badgesReady or
		// error runs on the handler.
		progress.setVisibility(View.VISIBLE);
		
		serviceUrl = confMan.getBadgesUrl(userId);
		DataAccess.newInstance().getData(serviceUrl, "Badges", this);
	}	
	
	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_TOPUSER_BG);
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
		listAdapter.destroy();
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(error); 
	} 

	@Override
	public void onDataReady(Object data) {
		BadgesModel model = (BadgesModel)data;
		// Rows with a non-empty earned value go to the earned group and the rest go to available,
		// which the model moves last.
		items.putAll( model.buildGroupedData(R.string.K_EARNED) );
		handler.post(badgesReady); 
	} 

	/**
	 * onDataReady only stores the data and posts this, so every view change for a result happens
	 * on the handler's thread.
	 */
	private final Runnable badgesReady = new Runnable() {
		@Override
		public void run() {
			listAdapter.setItems(items);
			ExpandableListView lv = getExpandableListView();
			for (int i = 0; i < items.size(); i++) {
				lv.expandGroup(i);
			}
			// Returning true consumes every group click, so the groups expanded above cannot be
			// collapsed by tapping.
			lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
	            @Override
	            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) { return true; }
	        });
			progress.setVisibility(View.GONE);
		}
	};

	private final Runnable error = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};
	
	@Override
	protected String getShareType() {
		return "badge";
	}

}
