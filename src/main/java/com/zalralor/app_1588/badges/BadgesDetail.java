/*
 * Shows one badge's detail page. onCreate takes the badge guid from the extras, builds a share
 * listener for it, sets up the list adapter and starts a DataAccess request for the badge preview
 * with this activity as the callback. onDataReady pulls the badge row out of the
 * BadgesPreviewModel and posts badgeReady, which sets the share title, hands the row to the
 * adapter and hides the spinner; errors only hide the spinner. The options menu adds a like item,
 * a successful like is forwarded as a share, and onActivityResult finishes share flows returned
 * under the SHARE request code.
 */
package com.zalralor.app_1588.badges;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.Menu;
import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.constants.ResultCodes;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractListActivityII;
import com.zalralor.helpers.LikeActionHelper;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.useractions.OnLikeClickListener;
import com.zalralor.useractions.OnShareClickListener;

public class BadgesDetail extends AbstractListActivityII {
	
	public static final String TAG = BadgesDetail.class.getName();
	
	private String badgeId;
	private DataRow badge;
	private BadgesDetailListAdapter listAdapter; 
	private MediaPlayerLayout mediaPlayer;
	private RelativeLayout progress;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);					
		setContentView(R.layout.list);
		
        if (Utils.isEmpty(title)) {
        	title = getString(R.string.badges);
		}
        configActionBar();
        ViewBuilder.windowBackground(findViewById(R.id.window_container));
        super.initBackground();
        
        // The guid identifies the badge for the share listener, the preview URL and the like
        // controls. BadgesListAdapter.onChildClick supplies it together with the title.
        badgeId = extras.getString(IntentExtras.get("guid"));
        shareListener = new OnShareClickListener(this, badgeId, "badge");
        
        progress = (RelativeLayout)findViewById(R.id.progress_component_large);
        mediaPlayer = (MediaPlayerLayout)findViewById(R.id.media_player);
        listAdapter = new BadgesDetailListAdapter(this);
        listAdapter.setListHasBackground(hasBackgroundImage());       
        
        ViewBuilder.listView(getListView(), listAdapter, null, hasBackgroundImage(), true); 
        
        getBadgesDetail();
	}

	private void getBadgesDetail() {
		progress.setVisibility(View.VISIBLE);
		
		serviceUrl = confMan.getBadgesPreviewUrl(badgeId);
		DataAccess.newInstance().getData(serviceUrl, "BadgesDetail", this);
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
		BadgesPreviewModel dataModel = (BadgesPreviewModel)data;
		// badge is assigned here before badgeReady is posted, so the runnable reads a row that is
		// already set.
		badge = dataModel.getBadge();
		handler.post(badgeReady); 
	} 

	private Runnable badgeReady = new Runnable() {
		@Override
		public void run() {
			// The share title comes from the badge's title value, so sharing is only labelled once
			// the preview has loaded.
			shareListener.setShareTitle( badge.getValue(R.string.K_TITLE) );
			listAdapter.setBadge(badge);
			progress.setVisibility(View.GONE);
		}
	};

	private Runnable error = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// One controller name is passed to both the click listener and LikeActionHelper, so the
		// menu item's action and its custom view refer to the same badge and controller.
		String likeController = "MRAchievementDetailViewController";
		likeListener = new OnLikeClickListener(this, badgeId, likeController, this);
		MoroMenuItem mi = new MoroMenuItem(getString(R.string.like), MenuHelper.getResId("ab_like_icon"), likeListener);
		LikeActionHelper lah = new LikeActionHelper(this, badgeId, likeController, likeListener);
		mi.setView(lah.getView());

		menuHelper.addMenuOption(menu, mi);
		
		return super.onCreateOptionsMenu(menu);
	}	
	
	/**
	 * The server response is ignored; an accepted like simply triggers a share of that like
	 * through the share listener.
	 */
	@Override
	public void onLikedSuccess(String serverResponse) {
		shareListener.shareLike();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case RequestCodes.SHARE:
			// Tracked or failed email results are left alone. A logged-in user who comes back with
			// a non-empty accountType extra gets a social share to that account. Any other result
			// is tracked as an email share under this app's id.
			if (resultCode == ResultCodes.SHARE_TRACKED || resultCode == ResultCodes.SHARE_FAILED) {
				// email results need no further handling here
			}
			else if (Utils.isLoggedIn() && data != null && data.hasExtra(IntentExtras.get("accountType"))) {
				String accountType = data.getStringExtra(IntentExtras.get("accountType"));
				if (!Utils.isEmpty(accountType)) {
					shareListener.socialShare(accountType);
				}
			} else {
				ShareActionHelper.trackShare(confMan.getAppId(), "Email");
			}
			break;
		}		
	}

	@Override
	protected String getShareType() {
		return "badge";
	}
	
}
