/*
 * Builds the like button for an item's action bar and fills in its count in the background.
 * getView inflates the button with a spinner and starts fetchLikeRunnable on a new thread. The
 * thread downloads the like data with HttpClient.getBinary, parses it as a property-list
 * dictionary and posts likeResult. likeResult updates the count and passes the liked state to the
 * listener on the Handler's thread. getView must run first, since likeResult only touches views
 * once likeButton is set.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.zalralor.useractions.OnLikeClickListener;

public class LikeActionHelper {
	public static final String TAG = LikeActionHelper.class.getName();
	private static final String LIKED = "liked";
	private static final String LIKES = "likes";
	private static final String ACTION_LIST = "index"; 
	
    private Activity activity;
	private String itemId;
	/**
	 * Created together with the helper, so results are posted to the looper of the thread that
	 * constructed it.
	 */
	private Handler handler = new Handler();
	private ProgressBar likeProgressBar;
	/**
	 * Written by the worker thread and read in likeResult after the post; getView also seeds it
	 * from the displayed count.
	 */
	private String likes;
	private String liked;
	private String controller;
	private OnLikeClickListener likeListener;
	private LinearLayout likeButton;
	
	public LikeActionHelper( Activity activity, String itemId, String controller, OnLikeClickListener clickListener ) {
		this.activity = activity;
		this.itemId = itemId;
		this.controller = controller;
		this.likeListener = clickListener;
	}
	
	
	private Runnable fetchLikeRunnable = new Runnable() {
		public void run() {
			String url = ConfigManager.get().getLikeUrl(
					ACTION_LIST, 
					itemId, 
					controller);
			
			HttpClient client = HttpClient.get();
			byte[] binaryData = client.getBinary(url);
			try {
				final NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);
				// A missing key makes toString run on null and throw. The catch still posts
				// likeResult, so the spinner is hidden and the earlier value of likes is shown.
				likes = rootDict.objectForKey(LIKES).toString();
				liked = rootDict.objectForKey(LIKED).toString();
				handler.post(likeResult);
			} catch (Exception e) {
				Log.e(TAG, "", e);
				handler.post(likeResult);
			}
		}
	};
	
	private Runnable likeResult = new Runnable() {
		public void run() {
			
			if(likeButton != null){
				TextView likeCount;
				likeCount = (TextView) likeButton.findViewById(R.id.count);
				likeProgressBar = (ProgressBar) likeButton.findViewById(R.id.count_progress_bar);
				likeCount.setText(Strings.formatCount(likes));
			
				likeProgressBar.setVisibility(View.GONE);
				likeCount.setVisibility(View.VISIBLE);
			}

			if(likeListener != null)
				likeListener.setLiked(liked);
		}
	};
	
	public View getView(){   
	
		 likeButton = 
				(LinearLayout) LayoutInflater.from(activity).inflate( R.layout.action_bar_like_button, null );
		
		ImageView likeIcon = (ImageView) likeButton.findViewById(R.id.image);
		likeIcon.setImageResource(MenuHelper.getResId("ab_like_icon"));		
		
		RelativeLayout countContainer = (RelativeLayout) likeButton.findViewById(R.id.count_container);
		countContainer.setVisibility(View.VISIBLE);
		countContainer.setBackgroundDrawable(ThemeManager.getActionBarCountContainer());
		
		TextView likeCount;
		likeCount = (TextView) likeButton.findViewById(R.id.count);
		likeCount.setText("0");
		
		int pix = Utils.pix(3);
		likeCount.setPadding(pix, 0, pix, 0);
		
		// Dark gray text on bright title colours (brightness above 200) and white otherwise, so
		// the count stays readable.
		if(GraphicsHelper.getBrightness(ThemeManager.get().getColor(R.string.K_NAVIGATION_ITEM_TITLE_COLOR)) > 200){
			likeCount.setTextColor(Color.DKGRAY);
		} else {
			likeCount.setTextColor(Color.WHITE);
		}
		
		if(!Utils.isEmpty(likes))
			likeCount.setText(Strings.formatCount(likes));
		
		likeProgressBar = (ProgressBar) likeButton.findViewById(R.id.count_progress_bar);
		// Seeds likes from the shown text ("0" unless a count was already loaded), so an offline
		// or failed fetch shows that value again.
		likes = Strings.inflateFormattedCount(likeCount.getText().toString());   		
		likeProgressBar.setVisibility(View.VISIBLE);
		likeCount.setVisibility(View.GONE);
		
		// When offline, likeResult is posted directly, which hides the spinner without making a
		// request.
		if(Utils.isNetworkUp())
			ThreadFactory.newThread(fetchLikeRunnable, Strings.build(TAG, "->", "fetchLikeRunnable")).start();
		else
			handler.post(likeResult);
			
		// Attach button click listener if Honeycomb
		if(Versions.minHoneycomb())
		likeButton.setOnClickListener(likeListener);		
		
       return likeButton;
   }

	
}// #end of class
