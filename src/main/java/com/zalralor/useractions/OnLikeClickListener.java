/*
 * Sends a like for an item and updates its count display. A click on a view, or on a menu item's
 * action view, finds the count and progress bar, remembers the count text and shows the progress
 * bar instead. execute sends the like on a background thread unless liked is "1"; a "true" reply
 * increments the count and marks the item liked. In every case share restores the views and passes
 * the raw response to an OnUserActionLiked callback; when already liked it runs after 500 ms with
 * no request.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OnLikeClickListener extends MoroActionListener {
	
	public static final String TAG = OnLikeClickListener.class.getName();
	
	private String itemId;
	
	private String controller;
	
	/**
	 * Count text as read from the view before it was hidden; base for the increment.
	 */
	private String likes;
	
	/**
	 * Last server reply; null until a request has completed.
	 */
	private String response;
	
	/**
	 * "1" means already liked; any other value, including null, lets execute send a request.
	 */
	private String liked;
	
	private ProgressBar likeProgressBar;
	
    private TextView likeCount;
    
    /**
     * Set once getView has found the views and never cleared; guards the view updates in share and
     * saveLike.
     */
    private boolean hasView;
	
	public OnLikeClickListener(Activity activity, String itemId, String controller, 
			OnUserActionLiked callback) {
		
		super(activity);
		
		this.itemId = itemId;
		this.controller = controller;
		this.itemId = itemId;
		this.callback = callback;
	}
	
	@Override
	public void onClick(View v) {
		getView(v);
		
		super.onClick(v);
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// The action view must contain the count and progress bar views that getView looks up.
		getView(item.getActionView());
		
		return super.onMenuItemClick(item);
	}

	private void getView(View view) {
		likeProgressBar = (ProgressBar) view.findViewById(R.id.count_progress_bar);
		likeCount = (TextView) view.findViewById(R.id.count);
		likes = likeCount.getText().toString();
		
		likeProgressBar.setVisibility(View.VISIBLE);
		likeCount.setVisibility(View.GONE);
		
		hasView = true;
	}
	
	public void execute(String _itemId) {
		itemId = _itemId;	
		
		execute();
	}
	
	@Override
	public void execute() {
		if (!Utils.isNetworkUp()) {
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, MoroToast.BOTTOM);
			
		} else if (!"1".equals(liked)) {
			saveLike();
			
		} else  {
			// No request is made, so share passes whatever response an earlier request left, or
			// null.
			handler.postDelayed(share, 500);
		}
	}
	
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	
	public void setLiked(String liked) {
		this.liked = liked;
	}
	
	private Runnable share = new Runnable() {
		public void run() {			
			
			if (hasView) {
				likeProgressBar.setVisibility(View.GONE);
				likeCount.setVisibility(View.VISIBLE);
			}
			
			if (callback != null) {
				((OnUserActionLiked) callback).onLikedSuccess(response);
			}
		}
	};
	
	private void saveLike() {
		Runnable saveImage = new Runnable() {
			public void run() {
				
				String dataSource = ConfigManager.get().getLikeUrl("add", 
						itemId, controller);
				
		        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		        params.add(new BasicNameValuePair("guid", itemId));
		        params.add(new BasicNameValuePair("controller", controller));				
				
				HttpClient httpClient = HttpClient.get();
				response = httpClient.postRequest(dataSource, params);
		        
				// Only an exact "true" reply counts as success; any other reply leaves likes and
				// liked unchanged.
				if (!Utils.isEmpty(response) && "true".equals(response)) {
					if (!Utils.isEmpty(likes)) {
						// inflateFormattedCount turns the displayed text back into a digit string
						// before one is added, and formatCount turns the sum back into display
						// form.
						int likeTot = Integer.parseInt(Strings.inflateFormattedCount(likes)) + 1;
						likes = Strings.formatCount(Integer.toString(likeTot));
					} else {
						// With no count text, the first like shows "1".
						likes = "1";
					}
					
					liked = "1";
					
					if (hasView) {
						// likeReady is posted before share on the same handler, so the new text is
						// set before the count view is made visible.
						handler.post(likeReady);
					}
				}
				
				// Posted whether or not the like succeeded, so the progress bar is always hidden
				// again and the callback always hears back.
				handler.post(share);
			}
		};	
		
		ThreadFactory.newThread(saveImage, Strings.build(new String[] {TAG, "->", "saveLike()"})).start();
	}
	
	private Runnable likeReady = new Runnable() {
		public void run() {	
			likeCount.setText(likes);
		}
	};	

}
