/*
 * Renders the child rows of the badges expandable list, where items maps each group name to its
 * rows. getChildView reuses views through a ViewHolder, starts an asynchronous avatar load through
 * the BitmapManager on every bind, and fills in the title, description and earned text. A row is
 * enabled only when it has an earned value and its permission equals the all key. As the child
 * click listener, the adapter opens BadgesDetail for rows that meet the same rule and consumes
 * every child click.
 */
package com.zalralor.app_1588.badges;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.framework.AbstractExpandableListAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView;

public class BadgesListAdapter extends AbstractExpandableListAdapter implements ExpandableListView.OnChildClickListener {
	
	public static final String TAG = BadgesListAdapter.class.getName();
	
	public BadgesListAdapter(Activity activity) {
		super(activity);
		bitmapMgr = new BitmapManager( getClass().getSimpleName() );
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			final boolean isLastChild, View convertView, ViewGroup parent) {
		
		final DataRow row = items.get(getGroup(groupPosition)).get(childPosition);
	    ViewHolder holder;
	    
	    // avatarRetrieved is a flag stored in the row itself by imageFinished after a successful
	    // load. For a recycled view, a row without the flag hides the old image and shows the
	    // spinner until the new bitmap arrives.
	    boolean avatarRetrieved = Utils.isTrue(row.getValue("avatarRetrieved"));	    
	    
	    if (convertView == null) {
	    	// new view
	    	holder = new ViewHolder();  
			convertView = makeView(parent, holder);
	    } else {	    	
	    	// holder pattern
	        holder = (ViewHolder)convertView.getTag();	        
			if (!avatarRetrieved) {
				holder.avatar.setImageVisible(View.INVISIBLE);
				holder.avatar.setProgressVisibility(View.VISIBLE);
			}	        
		}
	    
	    String imgUrl = row.getValue(R.string.K_ONE_X);
	    
		BitmapManager.Parameters params = new BitmapManager.Parameters(imgUrl, holder.avatar.getImageView());
		params.size = new Point(AVATAR_MEDIUM, AVATAR_MEDIUM);
		params.scaleType = ImageView.ScaleType.CENTER_CROP;
		// Runs when the load ends. It hides the spinner and substitutes the default image on
		// failure. On the first success it marks the row, so later binds of that row skip the
		// spinner reset.
		params.imageFinished = new Runnable() { 
			@Override 
			public void run() { 
				holder.avatar.setProgressVisibility(View.INVISIBLE);
				if (!params.success) {
					holder.avatar.getImageView().setImageResource(R.drawable.default_image); 
				} else if (!avatarRetrieved) {
					row.addValue("avatarRetrieved", "true");
				}
			} 
		};	        
		bitmapMgr.loadBitmap(params);	    
		
	    holder.avatar.setVisibility(View.VISIBLE);
	    
	    // set the UI for the view
	    ViewBuilder.titleText(holder.badgeTitle, row.getValue(R.string.K_TITLE) );	    
	    ViewBuilder.bodyText(holder.badgeBodyTxt, row.getValue(R.string.K_DESCRIPTION) );
	    String val = row.getValue(R.string.K_EARNED);
	    // An earned row shows its earned value as elapsed time through DateUtil.getTimeElapsed,
	    // and an unearned row hides the field.
	    boolean earned = !Utils.isEmpty(val);
	    
	    if (earned) {
			holder.earned.setVisibility(View.VISIBLE);
			ViewBuilder.infoText(holder.earned, 
					String.format(activity.getString(R.string.earned_on), 
							DateUtil.getTimeElapsed(val)), 
						true);
	    } else {
		    holder.earned.setVisibility(View.GONE);
	    }
	    
		String permission = row.getValue(R.string.K_PERMISSION);
		boolean enabled = earned && permission.equals(Keys.get(R.string.K_ALL));
		// A disabled row takes the theme's global text colour for its title and body and the
		// alternate colour for its earned text.
		if (!enabled) {
			int globalTextColor = ThemeManager.get().getColor(R.string.K_GLOBAL_TEXT_COLOR);
		    holder.badgeTitle.setTextColor(globalTextColor);
		    holder.badgeBodyTxt.setTextColor(globalTextColor);
		    int altTextColor = ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR);
		    holder.earned.setTextColor(altTextColor);
		}
		return ViewBuilder.listViewRow(convertView, childPosition, enabled, null);
	}
	
	
	private View makeView(ViewGroup parent, ViewHolder holder) {
		View view = mInflater.inflate(R.layout.badges_item_row, parent, false);
		// init the Avatar
		holder.avatar = (ThreadedImageView)view.findViewById(R.id.avatar);
		holder.avatar.init(null, null, AVATAR_MEDIUM, AVATAR_MEDIUM, false);

		holder.badgeBodyTxt = (TextView)view.findViewById(R.id.badge_body);
		holder.badgeTitle = (TextView)view.findViewById(R.id.badge_title);
		holder.earned = (TextView)view.findViewById(R.id.earned);
		view.setTag(holder);
		return view;
	}
	

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		DataRow row = items.get(getGroup(groupPosition)).get(childPosition);
		String permission = row.getValue(R.string.K_PERMISSION);
		String earned = row.getValue(R.string.K_EARNED);
		
		// This is the same test as enabled in getChildView, except that the all key comes from
		// activity.getString here instead of Keys.get. guid and title are passed to BadgesDetail,
		// which builds its request from guid.
		if (!Utils.isEmpty(earned) && permission.equals( activity.getString(R.string.K_ALL)) ) {
			// open the detail page
			Intent mIntent = new Intent(App.get(), BadgesDetail.class);
			mIntent.putExtra(IntentExtras.get("guid"), row.getValue(R.string.K_BADGE_ID));	
			mIntent.putExtra(IntentExtras.get("title"), row.getValue(R.string.K_TITLE));				
			activity.startActivity(mIntent); 
		} 
		// Returning true marks the click as handled whether or not a detail page was opened.
		return true;
	}
	
	
	private static class ViewHolder {
		ThreadedImageView avatar;
		TextView badgeTitle;
		TextView badgeBodyTxt;
		TextView earned;
	}
	
}
