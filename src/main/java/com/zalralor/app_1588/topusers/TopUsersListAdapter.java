/*
 * Binds ranking rows to recycled list views. Each row shows a 1-based rank, an avatar loaded
 * through the shared BitmapManager, the nickname, and the total followed by the localized points
 * word. After an avatar loads, the adapter sets "avatarRetrieved" on that DataRow, so later binds
 * of a recycled view skip resetting it to the spinner. Tapping a row opens UserProfile with the
 * row's device id, but only when the network is up; otherwise a toast is shown.
 */
package com.zalralor.app_1588.topusers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.user.UserProfile;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView;

public class TopUsersListAdapter extends AbstractListAdapter {
	public static final String TAG = TopUsersListAdapter.class.getName();
	
	public TopUsersListAdapter(Activity activity) {
		super(activity);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		final DataRow row = items.get(position);
		// Read before binding, so the completion callback below sees the value as it was at bind
		// time.
		final boolean avatarRetrieved = Utils.isTrue(row.getValue("avatarRetrieved"));
		View rowView = convertView;
		
		if(rowView == null) {
			holder = new ViewHolder();
			rowView = makeView(parent, holder);
			
		} else {
			holder = (ViewHolder)rowView.getTag();
			// A reused view may still show another row's avatar, so it is hidden behind the
			// spinner until this row's image arrives.
			if (!avatarRetrieved) {
				holder.avatar.setImageVisible(View.INVISIBLE);
				holder.avatar.setProgressVisibility(View.VISIBLE);
			}
		}

		// Positions are 0-based, so position 0 shows rank 1.
		ViewBuilder.rowNumberText(holder.position, String.valueOf(position + 1));
		
		String val = row.getValue(R.string.K_PROFILE_IMAGE);
		final BitmapManager.Parameters params = new BitmapManager.Parameters(val, holder.avatar.getImageView());
		params.size = new Point(AVATAR_MEDIUM, AVATAR_MEDIUM);
		// Runs when the load ends. It hides the spinner, puts in the default image on failure, and
		// on success marks the row so later binds do not reset the view.
		params.imageFinished = new Runnable() { public void run() {
			holder.avatar.setProgressVisibility(View.INVISIBLE);
			
			if (!params.success) {
				holder.avatar.getImageView().setImageResource(R.drawable.default_image);
			} else {
				if (!avatarRetrieved)
					row.addValue("avatarRetrieved", "true");
			}
		}};
		bitmapMgr.loadBitmap(params);
		
		ViewBuilder.titleText(holder.nickname, row.getValue(R.string.K_NICKNAME));
		// Total, a space and the localized points word, joined by Strings.build; a total of 120
		// gives 120 followed by that word.
		String[] words = new String[] {row.getValue(R.string.K_TOTAL), " ", activity.getString(R.string.points)}; 
		String text = Strings.build(words);
		ViewBuilder.infoText(holder.total, text, true);
		holder.total.setTextSize(13.0f);
		
		return ViewBuilder.listViewRow(rowView, position);
	}
	
	private View makeView(ViewGroup parent, ViewHolder holder) {
		final View rowView = mInflater.inflate(R.layout.top_users_item_row, parent, false);
		
		holder.nickname = (TextView)rowView.findViewById(R.id.nickname);
		holder.position = (TextView)rowView.findViewById(R.id.position);
		holder.total = (TextView)rowView.findViewById(R.id.total);
		holder.avatar = (ThreadedImageView)rowView.findViewById(R.id.thumb);
		// Fixes the avatar size to AVATAR_MEDIUM, matching the size requested for each load in
		// getView.
		holder.avatar.init(null, null, AVATAR_MEDIUM, AVATAR_MEDIUM, false);
		
		// The holder is stored as the view's tag and read back when the view is recycled.
		rowView.setTag(holder);
		return rowView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View clickedView, int position, long id) {
		if (Utils.isNetworkUp()) {
			showProfile(position);
		} else {
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, MoroToast.BOTTOM);
		}
	}
	private void showProfile(int position) {
		DataRow row = items.get(position);
		Intent intent = new Intent(App.get(), UserProfile.class);
		// The profile is identified by the row's device-id value, passed as the userId extra.
		intent.putExtra(IntentExtras.get("userId"), row.getValue(R.string.K_DEVICE_ID));
		activity.startActivity(intent);
	}
	
	/**
	 * Caches the row's subviews so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		ThreadedImageView avatar;
		TextView nickname;
		TextView position;
		TextView total;
	}
}
