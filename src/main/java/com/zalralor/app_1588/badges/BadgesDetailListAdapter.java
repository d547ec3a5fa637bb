/*
 * Supplies the rows of the badge detail list. Until setBadge is called, every position renders as
 * a bare TextView; after that, positions 0, 1 and 2 become the title row, the avatar row and the
 * description row, all built from the same DataRow. Each row is inflated fresh on every getView
 * call, and convertView is never reused. The count is the base adapter's item count plus the three
 * fixed rows. Clicks past those rows open a user profile for the item at position minus three.
 */
package com.zalralor.app_1588.badges;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.user.UserProfile;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.SingleTextViewHolder;
import com.zalralor.views.ThreadedImageView;

class BadgesDetailListAdapter extends AbstractListAdapter {
	
	static final String TAG = BadgesDetailListAdapter.class.getName();
	
	/**
	 * Null until setBadge. getView checks it before calling any row builder, so the builders read
	 * the badge without their own check.
	 */
	private DataRow badge;
	private static final int TITLE_ROW = 0;
	private static final int BADGE_AVATAR = 1;
	private static final int BADGE_DESCRIPTION = 2;
	/**
	 * Number of fixed rows placed ahead of any items. getCount adds it and onItemClick subtracts
	 * it: position 4 maps to items.get(1).
	 */
	private static final int STATIC_ROW_CNT = 3;
	
	BadgesDetailListAdapter(Activity activity) {
		super(activity);
		
		bitmapMgr = new BitmapManager( getClass().getSimpleName() );		
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		if (badge == null) {
			v = new TextView(activity);
		} else {
			switch(position) {
				case TITLE_ROW:
					v = getTitleRowView(parent);
					break;
				case BADGE_AVATAR:
					v = getBadgeAvatarRowView(parent);
					break;
				case BADGE_DESCRIPTION:
					v = getBadgeDescriptionRowView(parent);
					break;
				default: v = null;
			}
		}
		return v;
	}

	@Override
	public int getCount() {
		return super.getCount() + STATIC_ROW_CNT;
	}
	
	
	private View getTitleRowView(ViewGroup parent) {
	    TitleRowViewHolder holder; 
		View view = mInflater.inflate(R.layout.badge_preview_title_row, parent, false);
		holder = new TitleRowViewHolder();
		view.setTag(holder);
		holder.badgeTitle = (TextView)view.findViewById(R.id.badge_title);
		holder.earned = (TextView)view.findViewById(R.id.earned);

		// set the UI for the view
		ViewBuilder.titleTextLarge(holder.badgeTitle, badge.getValue(R.string.K_TITLE));
		
		// The earned value is formatted by DateUtil.getDateTimeFormatted and then inserted into
		// the earned_on format string.
		String val = badge .getValue(R.string.K_EARNED);
		ViewBuilder.infoText(holder.earned, 
				String.format(activity.getString(R.string.earned_on), 
						DateUtil.getDateTimeFormatted(val, 
								2, 2)), 
							true);
		
		return ViewBuilder.listViewRow(view, TITLE_ROW, false);
	}	
	
	
	private View getBadgeAvatarRowView(ViewGroup parent) {
	    BadgeAvatarRowViewHolder holder; 
		View view = mInflater.inflate(R.layout.badge_preview_avatar_row, parent, false);
		holder = new BadgeAvatarRowViewHolder();
		
		holder.imageWrapper = (RelativeLayout)view.findViewById(R.id.image_wrapper);
		holder.badgeAvatar = (ThreadedImageView)view.findViewById(R.id.avatar);
		holder.badgeAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		holder.badgeAvatar.init(5, null, AVATAR_LARGE, AVATAR_LARGE, false);
		
		if(badge!=null) {			
			// An empty large-image URL hides both the image and its wrapper. Otherwise both are
			// shown, and the wrapper becomes clickable only when the badge also has a URL, which
			// LaunchActionHelper opens with the "BadgesDetail" tag.
			String imgUrl = badge.getValue(R.string.K_TWO_X);
			if(Utils.isEmpty(imgUrl)) {
				holder.badgeAvatar.setVisibility(View.GONE);
				holder.imageWrapper.setVisibility(View.GONE);
			} else {
				holder.badgeAvatar.setImageUrl(imgUrl);
				holder.badgeAvatar.setVisibility(View.VISIBLE);
				holder.imageWrapper.setVisibility(View.VISIBLE);
				
				final String badgeUrl = badge.getValue(R.string.K_URL);
				if(!Utils.isEmpty(badgeUrl)) {
					holder.imageWrapper.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {	
                            new LaunchActionHelper(activity, badgeUrl, "BadgesDetail").run();
                        }
						
					});
				}
			}
		}
		
		return ViewBuilder.listViewRow(view, BADGE_AVATAR, false);
	}	
	
	
	private View getBadgeDescriptionRowView(ViewGroup parent) {
		SingleTextViewHolder holder;
		
		View view = mInflater.inflate(R.layout.simple_text_row, parent, false);
		holder = new SingleTextViewHolder();
		holder.text = (TextView)view.findViewById(R.id.text);
		
		ViewBuilder.bodyText(holder.text, badge.getValue(R.string.K_DESCRIPTION));
		
		return ViewBuilder.listViewRow(view, BADGE_DESCRIPTION, false);
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
		if (position >= STATIC_ROW_CNT) {
			// Each item row is treated as a friend whose device id becomes the userId extra for
			// UserProfile.
			DataRow friend = items.get(position-STATIC_ROW_CNT);
			
			Intent mIntent = new Intent(App.get(), UserProfile.class);
			mIntent.putExtra(IntentExtras.get("userId"), friend.getValue(R.string.K_DEVICE_ID));
			activity.startActivity(mIntent);
		}
	}
	
	private static class TitleRowViewHolder {
		TextView badgeTitle;
		TextView earned;		
	}
	
	private static class BadgeAvatarRowViewHolder {
		ThreadedImageView badgeAvatar;
		RelativeLayout imageWrapper;
	}
	

	/**
	 * Setting the row and notifying makes the list call getView again, so all three fixed rows are
	 * rebuilt from the new badge.
	 */
	void setBadge(DataRow bdg) {
		badge = bdg;
		notifyDataSetChanged();
	}
	
}
