/*
 * Binds friend rows to recycled row views. Each row gets an optional selection checkbox, an avatar
 * loaded through BitmapManager and a nickname followed by a "YOU" label when the row is the
 * signed-in user. FriendsList sets editMode and selectAllMode and reads the deletes list, which
 * the checkbox listeners add rows to and remove them from. Tapping a row opens UserProfile with
 * all of that row's values.
 */
package com.zalralor.app_1588.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.SimpleAvatarRowViewHolder;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;
import java.util.List;

class FriendsListAdapter extends AbstractListAdapter
{
	static final String TAG = FriendsListAdapter.class.getName();
	private boolean editMode = false;
	private boolean selectAllMode = false;
	/**
	 * Rows selected for deletion. getDeletes hands out this list itself, and FriendsList clears it
	 * directly.
	 */
	private List<DataRow> deletes = new ArrayList<DataRow>();
	

	FriendsListAdapter(Activity activity)
	{
		super(activity);
		bitmapMgr = new BitmapManager(getClass().getSimpleName());
	}
	
	
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		final DataRow row = items.get(position);
		// A row gets this flag after its avatar first loads; on a recycled view an unloaded row
		// hides the old image and shows the spinner, so the previous row's avatar is not shown for
		// it.
		final boolean avatarRetrieved = Utils.isTrue(row.getValue("avatarRetrieved"));
		
		ViewHolder holder;
		
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = makeView(parent, holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
			
			if(!avatarRetrieved) {
				holder.avatar.setImageVisible(View.INVISIBLE);
				holder.avatar.setProgressVisibility(View.VISIBLE);	
			}
		}
		
		// Toggle checkboxes on/off according to edit mode
		if(editMode) {
			// Detach the recycled row's listener so it is not fired for the new row
			holder.select.setOnCheckedChangeListener(null);
			// The checked state comes from membership in deletes, so after select all every row
			// binds as checked, and rows keep their state when scrolled back into view.
			holder.select.setChecked(deletes.contains(row));
			holder.select.setVisibility(View.VISIBLE);
			holder.select.setEnabled(true);
			holder.select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The guards keep a row from being listed twice and make a removal happen only
					// for a listed row.
					if(isChecked && !deletes.contains(row)) {
						deletes.add(row);
					} else if(!isChecked && deletes.contains(row)) {
						deletes.remove(row);
					}
				}
			});
		} else {
			holder.select.setVisibility(View.GONE);
		}
		
		// Set avatar using background thread
		String val = row.getValue(R.string.K_PROFILE_IMAGE);
		
		if(!Utils.isEmpty(val)) {
			holder.avatar.setVisibility(View.VISIBLE);
			final BitmapManager.Parameters params = new BitmapManager.Parameters(val, holder.avatar.getImageView());
			params.size = new Point(AVATAR_MEDIUM, AVATAR_MEDIUM);
			final ViewHolder finishedHolder = holder;
			
			// Runs when loading ends: a failed load falls back to the default image, and a
			// successful one marks the row so later binds skip the spinner.
			params.imageFinished = new Runnable() {
				@Override
				public void run() {
					finishedHolder.avatar.setProgressVisibility(View.INVISIBLE);
					
					if(!params.success) {
						finishedHolder.avatar.getImageView().setImageResource(R.drawable.default_image);
					} else {
						if(!avatarRetrieved) row.addValue("avatarRetrieved", "true");
					}
				}
			};
			
			bitmapMgr.loadBitmap(params);
		} else {
			holder.avatar.setVisibility(View.GONE);
		}
		
		ViewBuilder.titleText(holder.title, row.getValue(R.string.K_NICKNAME));
		
		String friendGuid = row.getValue(R.string.K_GUID);
		LinearLayout nicknameWrapper = (LinearLayout) holder.title.getParent();
		
		// Index 1 of the nickname wrapper holds a "YOU" label added on an earlier bind; it is
		// removed first so a recycled view does not keep it for another user.
		if(nicknameWrapper.getChildCount() > 1) {
			nicknameWrapper.removeViewAt(1); // Remove any previous YOU
		}
		
		// A row is the signed-in user when its guid equals the configured device id; an empty guid
		// never matches.
		if(!Utils.isEmpty(friendGuid) && confMan.getDeviceId().equals(friendGuid)) { // Signed in user
			String you = activity.getString(R.string.you).toUpperCase();
			nicknameWrapper.addView(ViewBuilder.youLabel(new TextView(activity), you));
		}
		
		return ViewBuilder.listViewRow(convertView, position);
	}
	
	
	private View makeView(ViewGroup parent, ViewHolder holder) 
	{
		View view = mInflater.inflate(R.layout.friends_list_row, parent, false);
		
		holder.select = (CheckBox) view.findViewById(R.id.friend_checkbox);
		ViewBuilder.checkBox(holder.select);
		
		holder.avatar = (ThreadedImageView) view.findViewById(R.id.avatar);
		holder.avatar.init(null, null, AVATAR_MEDIUM, AVATAR_MEDIUM, false);
		
		holder.title = (TextView) view.findViewById(R.id.title);
		
		view.setTag(holder);
		
		return view;
	}
	
	
	boolean isEditMode()
	{
		return editMode;
	}
	
	
	void setEditMode(boolean editMode) 
	{
		this.editMode = editMode;
	}
	

	boolean isSelectAllMode() 
	{
		return selectAllMode;
	}
	

	/**
	 * True replaces the selection with every current item, and false empties it; in both cases
	 * earlier single-row choices are dropped.
	 */
	void setSelectAllMode(boolean selectAllMode) 
	{
		this.selectAllMode = selectAllMode;
		
		if(selectAllMode) {
			deletes.clear();
			deletes.addAll(items);
		} else {
			deletes.clear();
		}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long itemId)
	{
		showPreview(position);
	}
	
	
	List<DataRow> getDeletes()
	{
		return deletes;
	}
	
	
	private void showPreview(int position)
	{
		DataRow row = items.get(position);
		String val = row.getValue(R.string.K_DEVICE_ID);
		
		// A row with no device id cannot open a profile and shows a toast instead.
		if(!Utils.isEmpty(val)) 
		{
			Intent intent = new Intent(App.get(), UserProfile.class);
			
			List<String> keys = row.getArrayListKeys();
			List<String> vals = row.getArrayListValues();
			
			// Keys and values go in as two lists that match by position.
			intent.putExtra(IntentExtras.get("keys"), (ArrayList<String>) keys);
			intent.putExtra(IntentExtras.get("values"), (ArrayList<String>) vals);
			intent.putExtra(IntentExtras.get("userId"), val);
			
			activity.startActivity(intent);
		} 
		else {
			MoroToast.makeText(R.string.link_dead, 0);
		}
	}
	
	
	private static class ViewHolder extends SimpleAvatarRowViewHolder
	{
		CheckBox select;	
	}
	
}
