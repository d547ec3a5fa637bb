/*
 * Draws one row per friend DataRow, with a checkbox, an avatar and a nickname, and keeps the
 * selected rows in invites for the activity to read through getInvites. A row is drawn checked
 * when selectAllMode is on or when invites contains it. Avatars load through BitmapManager. The
 * "avatarRetrieved" value written onto a row after a successful load tells recycled views whether
 * to show the spinner again.
 */
package com.zalralor.app_1588.user;

import android.app.Activity;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.SimpleAvatarRowViewHolder;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;
import java.util.List;

public class FriendsInviteListAdapter extends AbstractListAdapter {
	
	public static final String TAG = FriendsInviteListAdapter.class.getName();
	
	/**
	 * When true, every row is drawn checked whatever invites holds. Any checkbox change clears it.
	 */
	private boolean selectAllMode = false;
	/**
	 * Changed by the checkbox listeners and by setSelectAllMode. The contains checks keep each row
	 * in it at most once.
	 */
	private List<DataRow> invites = new ArrayList<DataRow>();
	
	public FriendsInviteListAdapter(Activity activity) {
		super(activity);
		bitmapMgr = new BitmapManager(getClass().getSimpleName());
	}
	

	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final DataRow row = items.get(position);
		final boolean avatarRetrieved = Utils.isTrue(row.getValue("avatarRetrieved"));
		ViewHolder holder;
		View rowView = convertView;
		
		if (rowView == null){
			holder = new ViewHolder();
			rowView = makeView(parent, holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
			// A recycled view may still show the previous row's picture, so it is hidden behind
			// the spinner until this row's load finishes.
			if (!avatarRetrieved) { 
				holder.avatar.setImageVisible(View.INVISIBLE);
				holder.avatar.setProgressVisibility(View.VISIBLE);
			}
		} 
		
		final ViewHolder holder1 = holder;
			
		// a recycled row still carries the listener of its previous row
		holder.select.setOnCheckedChangeListener(null);
		// The listener was removed first so that this call doesn't fire the old row's listener and
		// change invites for the wrong row.
		holder.select.setChecked(selectAllMode || invites.contains(row));
		holder.select.setVisibility(View.VISIBLE);
		holder.select.setEnabled(true);
		rowView.setClickable(true);
		rowView.setFocusable(true);

		holder.select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// setSelectAllMode(true) has already copied every item into invites, so turning
				// the mode off here keeps the other rows checked through invites; unchecking a row
				// removes only that row.
				selectAllMode = false;
				if (isChecked && !invites.contains(row)) invites.add(row);
				else if (!isChecked && invites.contains(row)) invites.remove(row);
			}
		});
		
		rowView.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				try {
					boolean isChecked = holder1.select.isChecked();
					// performClick toggles the checkbox and fires the listener above, so tapping
					// the row edits invites the same way as tapping the box; any failure is only
					// logged.
					CheckBox checkbox = (CheckBox) v.findViewById(R.id.friend_checkbox);
					checkbox.setSelected(!isChecked);
					checkbox.performClick();
				} catch (Exception e) {
					Log.i(TAG, "issue accessing checkbox in friends invite list",e);
				}
			}			
		});	
	
		String val = row.getValue(R.string.K_PIC);
		if (!Utils.isEmpty(val)) {
			holder.avatar.setVisibility(View.VISIBLE);
			final BitmapManager.Parameters params = new BitmapManager.Parameters(val, holder.avatar.getImageView());
			params.size = new Point(AVATAR_MEDIUM, AVATAR_MEDIUM);
			// Hides the spinner. On failure it shows the default image; on success it marks the
			// row so that later recycles don't show the spinner.
			params.imageFinished = new Runnable() {
				public void run() {
					holder1.avatar.setProgressVisibility(View.INVISIBLE);
					if (!params.success)
						holder1.avatar.getImageView().setImageResource(R.drawable.default_image);
					else if (!avatarRetrieved)
						row.addValue("avatarRetrieved", "true");				
				}
			};
			bitmapMgr.loadBitmap(params);
			
		} else holder.avatar.setVisibility(View.GONE);
		
		
		ViewBuilder.titleText(holder.title, row.getValue(R.string.K_NICKNAME));
		return ViewBuilder.listViewRow(rowView, position); 		
	}
	
	
	private static class ViewHolder extends SimpleAvatarRowViewHolder {
		CheckBox select;
	}
	
	private View makeView(ViewGroup parent, ViewHolder holder) {
		View rowView;
		rowView = mInflater.inflate(R.layout.friends_list_row, parent, false);
		holder.select = (CheckBox) rowView.findViewById(R.id.friend_checkbox);
		ViewBuilder.checkBox(holder.select);
		holder.avatar = (ThreadedImageView) rowView.findViewById(R.id.avatar);
		holder.avatar.init(null, null, AVATAR_MEDIUM, AVATAR_MEDIUM, false);
		holder.title = (TextView) rowView.findViewById(R.id.title);
		rowView.setTag(holder);
		return rowView;
	}
	
	
	/**
	 * True fills invites with every item; false empties it, which also drops rows the user picked
	 * one by one.
	 */
	public void setSelectAllMode(boolean selectAllMode) {
		this.selectAllMode = selectAllMode;
		if (selectAllMode) {
			invites.clear();
			invites.addAll(items);
		} else invites.clear();
	}


	/**
	 * Returns the adapter's own list, not a copy, so the caller sees later changes.
	 */
	public List<DataRow> getInvites() {
		return invites;
	}

	
}
