/*
 * Builds the invite list rows, each with a checkbox, avatar icon, nickname and a "Sent" label, and
 * tracks in the invites list which rows the user has picked. A row whose inviteSent value is not
 * false is shown checked and locked, and it is dropped from invites as it is bound.
 * setSelectAllMode fills or empties invites in one step. Single checkbox clicks add or remove one
 * row and clear the select-all flag, and callers read the picks through getInvites.
 */
package com.zalralor.app_1588.onboarding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.SimpleAvatarRowViewHolder;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;
import java.util.List;

public class OnBoardingInviteListAdapter extends AbstractListAdapter {
	public static final String TAG = OnBoardingInviteListAdapter.class.getName();
	
	/**
	 * When true, unsent rows render checked without looking at invites; any single checkbox click
	 * resets it to false.
	 */
	private boolean selectAllMode = false;
	private List<DataRow> invites = new ArrayList<>();
	
	public OnBoardingInviteListAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final DataRow row = items.get(position);
		
		View rowView = convertView;
		final ViewHolder holder;
		if (rowView == null) {
			holder = new ViewHolder();
			rowView = makeView(parent, holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		
		// Only rows whose inviteSent value is false can be selected; every other row takes the
		// locked "Sent" branch below.
		if (Utils.isFalse(row.getValue("inviteSent"))) {
			holder.select.setChecked(selectAllMode || invites.contains(row));
			holder.select.setEnabled(true);
			
			final ViewHolder holder1 = holder;
			rowView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the row forwards to the checkbox; performClick toggles the box and
					// then runs its click listener below, so that listener reads the new checked
					// state.
					if (holder1.select.isClickable()) {
						holder1.select.performClick();
					}
				}
			});
			
			holder.select.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Example: after setSelectAllMode(true), invites holds every item; unchecking
					// one row clears the flag and removes just that row, leaving the other rows
					// picked.
					boolean isChecked = holder1.select.isChecked();
					selectAllMode = false;
					if (isChecked && !invites.contains(row)) {
						invites.add(row);
					} else if (!isChecked && invites.contains(row)) {
						invites.remove(row);
					}					
				}
			});
			
			holder.notification.setVisibility(View.GONE);
		} else {
			ViewBuilder.headerSubTitleText(holder.notification, "Sent");
			holder.notification.setVisibility(View.VISIBLE);
			holder.select.setEnabled(false);
			holder.select.setChecked(true);
			holder.select.setClickable(false);
			// A sent row can no longer be invited, so it is removed here even if select-all had
			// added it.
			if (invites.contains(row)) {
				invites.remove(row);
			}
		}
		holder.select.setVisibility(View.VISIBLE);

		//Set default resource
		int resId = R.drawable.ab_profile_icon_light;
		
		// The first non-empty id wins, in the order Twitter, Facebook, Renren, Weibo; a row with
		// both Facebook and Weibo ids gets the Facebook banner, and a row with none keeps the
		// profile icon.
		if (!Utils.isEmpty(row.getValue(R.string.K_TWITTER_ID))) {
			resId = R.drawable.twitter_banner;
		} else if (!Utils.isEmpty(row.getValue(R.string.K_FACEBOOK_ID))) {
			resId = R.drawable.facebook_banner;
		} else if (!Utils.isEmpty(row.getValue(R.string.K_RENREN_ID))) {
			resId = R.drawable.renren_banner;
		} else if (!Utils.isEmpty(row.getValue(R.string.K_WEIBO_ID))) {
			resId = R.drawable.weibo_banner;
		}
		holder.avatar.getImageView().setImageResource(resId);
		holder.avatar.setProgressVisibility(View.INVISIBLE);
		
		ViewBuilder.titleText(holder.title, row.getValue(R.string.K_NICKNAME));
		
		return ViewBuilder.listViewRow(rowView, position);
	}
	
	private View makeView(ViewGroup parent, ViewHolder holder) {
		View rowView =  mInflater.inflate(R.layout.friends_list_row, parent, false);
		holder.select = (CheckBox) rowView.findViewById(R.id.friend_checkbox);
		ViewBuilder.checkBox(holder.select);
		holder.avatar = (ThreadedImageView)rowView.findViewById(R.id.avatar);	
		holder.avatar.init(null, null, Utils.pix(15), Utils.pix(15));
		holder.title = (TextView) rowView.findViewById(R.id.title);
		holder.notification = (TextView) rowView.findViewById(R.id.notification);
		
		// Stored as the tag so that a recycled convertView hands back the same holder in getView.
		rowView.setTag(holder);
		return rowView;
	}
	
	public void setSelectAllMode(boolean selectAllMode) {
		this.selectAllMode = selectAllMode;
		if (selectAllMode) {
			invites.clear();
			invites.addAll(items);
		} else {
			invites.clear();
		}
	}
	
	/**
	 * Returns the adapter's own list, not a copy, so changes made by the caller alter the
	 * selection.
	 */
	public List<DataRow> getInvites() {
		return invites;
	}
	
	private static class ViewHolder extends SimpleAvatarRowViewHolder {
		CheckBox select;
		TextView notification;
	}
}
