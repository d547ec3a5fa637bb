/*
 * Binds message rows (avatar, "from" label, nickname, linkified body, elapsed time and, outside
 * replies mode, a reply-count bubble) for both Messages and MessagesReplies. getView reuses row
 * views through a ViewHolder stored as the view tag by makeView. It starts avatar loads through
 * bitmapMgr and marks a row's "avatarRetrieved" value once its image loads. setIsReplies(true)
 * hides the bubbles and ignores row clicks. Otherwise a row click or a bubble tap calls
 * showMessages, which opens MessagesReplies for that row.
 */
package com.zalralor.app_1588.user;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.OnAvatarClickListener;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView;

class MessagesListAdapter extends AbstractListAdapter {

	static final String TAG = MessagesListAdapter.class.getName();

	/**
	 * Built once per adapter and applied to the "from" and time labels of every row.
	 */
	private ColorStateList globalStateList = ThemeManager.FACTORY.newTextColorStates(R.string.K_GLOBAL_TEXT_COLOR);
	
	/**
	 * Defaults to false, the top-level mode. MessagesReplies sets it to true right after creating
	 * the adapter.
	 */
	private boolean isReplies;

	MessagesListAdapter(Activity activity) {
		super(activity);
		bitmapMgr = new BitmapManager(getClass().getSimpleName());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final DataRow row = items.get(position);

		// Read from the row before the load starts, so the callback only writes the flag when it
		// was not already set.
		final boolean avatarRetrieved = Utils.isTrue(row.getValue("avatarRetrieved"));

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = makeView(parent, holder);
		} 
		else {
			holder = (ViewHolder)convertView.getTag();
			// A recycled view may still show another row's avatar. Hiding it and showing progress
			// covers it until this row's image arrives. Rows already marked as retrieved skip
			// this.
			if (!avatarRetrieved) {
				holder.avatar.setImageVisible(View.INVISIBLE);
				holder.avatar.setProgressVisibility(View.VISIBLE);
			}
		}
		
		String val = row.getValue(R.string.K_PROFILE_IMAGE);
		
		// Rows without a profile image URL hide the whole avatar wrapper, including its click
		// target.
		if (!Utils.isEmpty(val)) {
			
			final ViewHolder avatarHolder = holder;
			
            final BitmapManager.Parameters params = new BitmapManager.Parameters(val, holder.avatar.getImageView());
            params.size = new Point(AVATAR_MEDIUM, AVATAR_MEDIUM);
            
            // Runs when the load ends. It always hides the progress, shows default_image on
            // failure, and on success records "true" on the row so later binds skip the loading
            // state.
            params.imageFinished = new Runnable() {
				
				@Override
				public void run() {
					
					avatarHolder.avatar.setProgressVisibility(View.INVISIBLE);
					
					if (params.success == false) {
						
						avatarHolder.avatar.getImageView().setImageResource(R.drawable.default_image);
					} 
					else if (!avatarRetrieved) {
						
						row.addValue("avatarRetrieved", "true");
					}
				}
			};
            
            bitmapMgr.loadBitmap(params);
            
            // Tapping the avatar passes the sender's device id to OnAvatarClickListener, not the
            // message id.
            holder.avatarWrapper.setOnClickListener(
            		new OnAvatarClickListener(activity, row.getValue(R.string.K_FROM_DEVICE_ID)));
            
        	holder.avatarWrapper.setVisibility(View.VISIBLE);
		} 
		else {
			holder.avatarWrapper.setVisibility(View.GONE);
		}
		
		// ViewBuilder returns the view to keep, so each holder field is reassigned from its
		// result.
		holder.postedBy = ViewBuilder.infoText(holder.postedBy, activity.getString(R.string.from), false);
		
		holder.postedBy.setTextColor(globalStateList);
		
		holder.nickname = ViewBuilder.infoText(holder.nickname, row.getValue(R.string.K_NICKNAME), false);
		
		holder.body = ViewBuilder.bodyText(holder.body, row.getValue(R.string.K_BODY));
		// Linkify.ALL turns web URLs, email addresses, phone numbers and map addresses in the body
		// into links.
		Linkify.addLinks(holder.body, Linkify.ALL);
		
		holder.created = ViewBuilder.infoText(holder.created, DateUtil.getTimeElapsed(row.getValue(R.string.K_CREATED)), false);
		holder.created.setTextColor(globalStateList);
		
		if (isReplies) {
			holder.commentControl.setVisibility(View.GONE);
		}
		else {
			int count = row.getInt(R.string.K_REPLY_COUNT);
			// The bubble's runnable opens the same reply thread as a row click at this position.
			ViewBuilder.commentBubble(holder.commentControl, count, new MessageBubbleRunnable(position));
		}
		
		return ViewBuilder.listViewRow(convertView, position, listHasBackground, null);
	}

	
	private View makeView(ViewGroup parent, ViewHolder holder) {
		
		View rowView = mInflater.inflate(R.layout.messages_item_row, parent, false);
		
		holder.body = (TextView)rowView.findViewById(R.id.messageBody);
		
		holder.nickname = (TextView)rowView.findViewById(R.id.nickname);
		
		holder.postedBy = (TextView)rowView.findViewById(R.id.posted_by);
			
		holder.created = (TextView)rowView.findViewById(R.id.created);
		
		holder.avatar = (ThreadedImageView)rowView.findViewById(R.id.avatar);
		holder.avatar.init(null, null, AVATAR_MEDIUM, AVATAR_MEDIUM, false);
		
		holder.avatarWrapper = (LinearLayout)rowView.findViewById(R.id.avatarWrapper);
		
		holder.commentControl = (RelativeLayout)rowView.findViewById(R.id.comment_bubble_control);
		
		// The holder stored here is what getView reads back through getTag when the view is
		// recycled.
		rowView.setTag(holder);
		
		return rowView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// In replies mode rows do not open a further thread.
		if (!isReplies) {
			showMessages(position);
		}
	}

	private static class ViewHolder {
		TextView nickname;
		TextView postedBy;
		TextView body;
		TextView created;
		ThreadedImageView avatar;
		LinearLayout avatarWrapper;
		RelativeLayout commentControl;
	}
	
	private void showMessages(int position) {
		
		DataRow row = items.get(position);

		String messageId = row.getValue(R.string.K_ID);
		String userId = row.getValue(R.string.K_FROM_DEVICE_ID);

		// Rows with an empty id open nothing. The sender id is passed even if it is empty.
		if (!Utils.isEmpty(messageId)) {
			Intent intent = new Intent(App.get(), MessagesReplies.class);
			intent.putExtra(IntentExtras.get("parentId"), messageId);
			intent.putExtra(IntentExtras.get("userId"), userId);
			activity.startActivity(intent);
		}
	}

	void setIsReplies(boolean isReplies) {
		this.isReplies = isReplies;
	}
	
	private class MessageBubbleRunnable implements Runnable {

		/**
		 * Captured when the row is bound, and used as an index into items when the bubble is
		 * tapped.
		 */
		private int position;
		
		MessageBubbleRunnable(int position) {
			this.position = position;
		}
		@Override
		public void run() {
			MessagesListAdapter.this.showMessages(position);
		}
	}
	
}
