/*
 * Classic row adapter: each row shows a thumbnail with a play or lock badge, a title, a comment
 * bubble, a lock status line and an optional buy button. getView reuses rows through a ViewHolder
 * and asks VideosHelper for the lock state. It then loads the thumbnail through its BitmapManager,
 * whose callback reveals the badge and frame. On success the callback marks the row
 * avatarRetrieved, so later recycled views skip the placeholder reset for that row. Thumbnail
 * clicks recheck the lock and then unlock, preview or play through the base class.
 */
package com.zalralor.app_1588.videos;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.helpers.Debug;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.MoroButton;
import com.zalralor.views.ThreadedImageView;

/**
 * This is the Classic Adapter for the Videos List View.
 */
class VideosListAdapter extends VideosListAdapterAbstract { 
	
	static final String TAG_CLASSIC = VideosListAdapter.class.getName();
	
	private Drawable avatarFrame;
	private BitmapDrawable playIcon;
	private BitmapDrawable lockIcon;

	VideosListAdapter(Activity activity) {
		super(activity);
		
		initDrawables();
		// Fills the bitmapMgr field inherited from the base class; the class name labels the
		// manager.
		bitmapMgr = new BitmapManager(getClass().getSimpleName());//sets bitmapMgr
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final DataRow item = items.get(position);
		// The flag is stored on the data row itself, so it survives view recycling.
		final boolean avatarRetrieved = Utils.isTrue(item.getValue("avatarRetrieved"));
		View v = convertView;
		
		final ViewHolder holder;
		
		if (v == null) {
			holder = new ViewHolder();
			
			v = makeView(parent, holder);
		} 
		else {
			holder = (ViewHolder)v.getTag();
			
			// A reused view showing a row whose thumbnail has not loaded hides the old image,
			// badge and frame and shows progress until the load callback runs.
			if (!avatarRetrieved) {
				holder.avatar.setImageVisible(View.INVISIBLE);
				holder.avatar.setChildImageVisible(View.INVISIBLE);
				holder.frame.setVisibility(View.INVISIBLE);
				holder.avatar.setProgressVisibility(View.VISIBLE);
			}
		}
		
		// The state drives both the badge below and whether the buy button is hidden.
		int type = videosHelper.getLockState(item);
		
		// Any state other than 0, 1 or 2 matches no case and keeps the badge and container
		// settings left on a recycled view.
		ViewBuilder.infoText(holder.lockStatusMsg, "", true);
		
		// 0: normal, 1: locked, 2: unlocked
		switch (type) {
			case 0:
				holder.avatar.setChildImage(playIcon);
				holder.lockStatusContainer.setVisibility(View.GONE);
				break;
				
			case 1: 
				holder.avatar.setChildImage(lockIcon);				
				holder.lockStatusContainer.setVisibility(View.VISIBLE);
				holder.lockStatusMsg.setText(activity.getString(R.string.item_locked));
				// The locked message has no padding, while the unlocked one gets 5 pixels on the
				// left next to its lock icon.
				holder.lockStatusMsg.setPadding(0, 0, 0, 0);
				break;
				
			case 2:
				holder.avatar.setChildImage(playIcon);
				holder.lockStatusContainer.setVisibility(View.VISIBLE);
				holder.lockStatusIcon.setBackgroundResource(R.drawable.lock_icon);
				holder.lockStatusMsg.setText(activity.getString(R.string.item_unlocked));
				holder.lockStatusMsg.setPadding(5, 0, 0, 0);
				break;
		}
		
		holder.avatar.processChildImage();

		String imgUrl = item.getValue(R.string.K_THUMBNAIL);
		
		final BitmapManager.Parameters params = new BitmapManager.Parameters(imgUrl, holder.avatar.getImageView());
		
		//NOTE: Fill in parameter with data you want stored in params and returned to imageFinished.
		params.size = new Point(95, 63);
		params.scaleType = ImageView.ScaleType.FIT_XY;
		
		// Runs when the load ends: success shows the badge and frame; failure shows the default
		// image and leaves avatarRetrieved unset, so reuse resets the placeholder again.
		params.imageFinished = new Runnable() {
			public void run() {
				holder.avatar.setProgressVisibility(View.INVISIBLE);
				
				if (params.success) {
					holder.avatar.setChildImageVisible(View.VISIBLE);
					holder.frame.setVisibility(View.VISIBLE);

					if (!avatarRetrieved) {
						item.addValue("avatarRetrieved", "true");
					}
				}
				else {
					holder.avatar.getImageView().setImageResource(R.drawable.default_image);
				}
			}
		};
		
		bitmapMgr.loadBitmap(params);

		// The preview flag is false, so an unlocked thumbnail click plays the video instead of
		// opening the detail screen.
		holder.avatar.setOnClickListener(
				new OnAvatarClickListener(position, false));
		
		final int count = item.getInt(R.string.K_TOTAL_COMMENTS);
		ViewBuilder.commentBubble(holder.commentControl,  count,  
				new CommentBubbleRunnable(position));
		
		// The bubble is hidden when social features are off or commenting is disabled in the
		// config.
		if (!Debug.SOCIAL_ENABLED || !confMan.isCommentingEnabled()) {
			holder.commentControl.setVisibility(View.GONE);
		}
		
		ViewBuilder.titleText(holder.title, item.getValue(R.string.K_TITLE));
		
		String buyUrl = item.getValue(R.string.K_BUY_URL);
		
		// Hidden when there is no buy URL or when the row is locked (state 1).
		if (Utils.isEmpty(buyUrl) || type == 1) {
			holder.buyBtn.setVisibility(View.GONE);
		}
		else {
			ViewBuilder.button(holder.buyBtn, activity.getString(R.string.buy), 
					new BuyVideoRunnable(position));
			
			holder.buyBtn.setVisibility(View.VISIBLE);
		}
		
		return ViewBuilder.listViewRow(v, position, listHasBackground, null);
	}
	
	private View makeView(ViewGroup parent, ViewHolder holder) {
		View v = mInflater.inflate(R.layout.videos_item_row, parent, false);
		
		holder.title = (TextView) v.findViewById(R.id.title);
		
		holder.avatar = (ThreadedImageView) v.findViewById(R.id.avatar);
		
		holder.avatar.setChildImageSize(35, 35);
		
		holder.avatar.init(null, null, 99, 75);
		
		holder.frame = (ImageView) v.findViewById(R.id.avatar_frame);
		// The frame stays hidden until a thumbnail loads successfully.
		holder.frame.setBackgroundDrawable(avatarFrame);
		holder.frame.setVisibility(View.INVISIBLE);
		
		holder.commentControl = (RelativeLayout) v.findViewById(R.id.comment_bubble_control);
		holder.buyBtn = (MoroButton) v.findViewById(R.id.video_buy_button);
		
		holder.lockStatusContainer = (RelativeLayout) v.findViewById(R.id.lock_status_container);
		holder.lockStatusMsg = (TextView) v.findViewById(R.id.lock_status_text);
		holder.lockStatusIcon = (ImageView) v.findViewById(R.id.lock_status_image);
						
		// getView reads the holder back from this tag when the row is recycled.
		v.setTag(holder);
		return v;
	}
	
	private void initDrawables() {
		Resources rez = activity.getResources();
		avatarFrame = rez.getDrawable(R.drawable.frame_overlay_with_gloss2x);
		
		playIcon = (BitmapDrawable) rez.getDrawable(R.drawable.ab_play_icon_light);
		lockIcon = (BitmapDrawable) rez.getDrawable(R.drawable.lock_icon);
	}

	private static class ViewHolder {
		ThreadedImageView avatar;
		ImageView frame;
		TextView title;
		RelativeLayout commentControl;
		MoroButton buyBtn;
		RelativeLayout lockStatusContainer;
		TextView lockStatusMsg;
		ImageView lockStatusIcon;
	}
	
	/**
	 * Rechecks the lock state at click time rather than using the state the row was drawn with.
	 */
	private class OnAvatarClickListener implements View.OnClickListener {
		private int position;
		private boolean preview;
		
		OnAvatarClickListener(int position, boolean openPreviewScreen) {
			this.position = position;
			this.preview = openPreviewScreen;
		}

		public void onClick(View v) {
			DataRow item = items.get(position);
			
			if (videosHelper.getLockState(item) == 1) {
				handleLockedItem(item);
			} 
			else {
				if (preview) {
					openPreview(position);
				} else {
					playVideo(position);
				}
			}
		}
	}
}
