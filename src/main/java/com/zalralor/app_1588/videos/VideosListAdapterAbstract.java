/*
 * Base adapter that holds a VideosHelper and the host Videos activity and runs the actions rows
 * trigger: item click, unlock, preview, comments, play and buy. The group id set by the list
 * decides between preview and direct play on item click, and between comments and preview on the
 * comment bubble. The constructor casts its activity to Videos, so it must be one.
 */
package com.zalralor.app_1588.videos;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zalralor.app_1588.ContentUnlock;
import com.zalralor.app_1588.R;
import com.zalralor.app_1588.fanwall.Comments;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

/**
 * Base adapter sharing video playback, unlock, comment and buy handling
 * between the video list adapters.
 */
abstract class VideosListAdapterAbstract extends AbstractListAdapter {

	static final String TAG = VideosListAdapterAbstract.class.getName();
	protected VideosHelper videosHelper;
	
	private Videos videos;
	private String groupId;

	VideosListAdapterAbstract(Activity activity) {
		super(activity);
		this.videos = (Videos) activity;
		// Each adapter builds its own helper, so the installed-package scan runs once per adapter.
		this.videosHelper = new VideosHelper(activity);
	}
	
	/**
	 * A new content manager is made before redrawing, so every row rereads its lock state.
	 */
	public void refreshView() {
		videosHelper.refreshContentManager();
		
		notifyDataSetChanged();
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		final DataRow item = items.get(position);
		
		// Locked means lock state 1.
		if (videosHelper.isLocked(item)) {
			handleLockedItem(item);
		} 
		else {
			//without a group id open the detail screen, otherwise play the video directly
			if (Utils.isEmpty(groupId)) {
				openPreview(position);
			} else {
				playVideo(position);
			}
		}
	}
	
	void handleLockedItem(DataRow item) {
		
		String lockType = item.getValue(R.string.K_UNLOCK_METHOD);
		
		//default to QR unlock
		if (Utils.isEmpty(lockType)) {
			// When the row gives no unlock method, "qr" is used.
			lockType = "qr";
		}
		
		Intent intent = new Intent(videos, ContentUnlock.class);
		
		populateIntent(intent, item, lockType);
		intent.putExtra(IntentExtras.get("dataRow"), item);

		// Started for a result with RequestCodes.UNLOCK, so the outcome goes to the host
		// activity's onActivityResult.
		videos.startActivityForResult(intent, RequestCodes.UNLOCK);
	}
	
	private void populateIntent(final Intent intent, final DataRow item, final String lockType) {
		intent.putExtra(IntentExtras.get("guid"), item.getValue(R.string.K_GUID));
		intent.putExtra(IntentExtras.get("title"), item.getValue(R.string.K_TITLE));
		// The subtitle extra carries the title value as well.
		intent.putExtra(IntentExtras.get("subtitle"), item.getValue(R.string.K_TITLE));
		intent.putExtra(IntentExtras.get("description"), item.getValue(R.string.K_DESCRIPTION));
		intent.putExtra(IntentExtras.get("image"), item.getValue(R.string.K_THUMBNAIL));
		// The groupId extra carries the row's unlock group id, not the list's groupId field.
		intent.putExtra(IntentExtras.get("groupId"), item.getValue(R.string.K_UNLOCK_GROUP_ID));
		intent.putExtra(IntentExtras.get("lockType"), lockType);
		intent.putExtra(IntentExtras.get("section"), "Videos");
	}
	
	void playVideo(int position) {
		DataRow video = items.get(position);
		videosHelper.playVideo(video);
	}
	
	void openPreview(int position) {
		Intent intent = new Intent(activity, VideosDetail.class);
		String videoGUID = items.get(position).getValue(R.string.K_GUID);
		
		intent.putExtra(IntentExtras.get("guid"), videoGUID);
		videos.startActivity(intent);
	}
	
	void openComments(int position) {
		Intent intent = new Intent(activity, Comments.class);
		String videoGUID = items.get(position).getValue(R.string.K_GUID);
		
		intent.putExtra(IntentExtras.get("comment_type"), "video");
		intent.putExtra(IntentExtras.get("guid"), videoGUID);
		videos.startActivity(intent);
	}
	
	@Override
	public long getItemId(int position) {
		// A missing or non-numeric guid is caught and gives 0, so several rows can share id 0.
		long id = 0;
		try {
			id = Long.parseLong(items.get(position).getValue(R.string.K_GUID));
		} catch (Exception ex) {}
		
		return id;
	}	
	
	void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	class CommentBubbleRunnable implements Runnable {
		private int position;
		
		CommentBubbleRunnable(int position) {
			this.position = position;
		}
		
		public void run() {
			// Only null counts as no group here, so an empty group id opens comments, while
			// onItemClick treats it as no group.
			if (VideosListAdapterAbstract.this.groupId != null) {
				openComments(position);
			} else {
				openPreview(position);
			}
		}
	}
	
	class BuyVideoRunnable implements Runnable {
		
		private int currPos;
		
		public BuyVideoRunnable(int p) {
			currPos = p;
		}
		
        public void run() {
        	
    		// Offline, a bottom toast is shown instead of launching the buy action.
    		if (Utils.isNetworkUp()) {
    			
    			// The buy URL is read from the row at this position when the button is pressed,
    			// not when the row was drawn.
    			DataRow buyUrlItem = items.get(currPos);
    			String buyUrl = buyUrlItem.getValue(R.string.K_BUY_URL);
    			new LaunchActionHelper(videos, buyUrl, "Videos").run();
    		}
    		else {
    			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, MoroToast.BOTTOM);
    		}
    	}
    }
	
}
