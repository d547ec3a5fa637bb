/*
 * Binds feed rows held in `items` to a full-avatar list row and turns taps into new screens.
 * `getView` either inflates a row through `makeView`, which caches its child views in a holder
 * stored as the view's tag, or reuses a recycled row and reads the holder back from that tag. It
 * then starts an asynchronous avatar load whose completion callback either swaps in a default
 * image or marks the row with an `avatarRetrieved` flag. Row taps and comment-bubble taps both
 * look the row up by position and start a detail or comments activity. `setItems` replaces the
 * list on page 1 and appends to it otherwise.
 */
package com.zalralor.app_1588.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.fanwall.Comments;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.FullAvatarRowViewHolder;
import com.zalralor.views.ThreadedImageView;

import java.util.List;

class TwitterListAdapter extends AbstractListAdapter {

	static final String TAG = TwitterListAdapter.class.getName();
	
	TwitterListAdapter(final Activity activity) {
		super(activity);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		
		FullAvatarRowViewHolder holder;
		
		final DataRow row = items.get(position);
		
		// Read once per bind and captured by the callback below, so the callback only writes the
		// flag when this bind saw it unset.
		final boolean avatarRetrieved = Utils.isTrue(row.getValue("avatarRetrieved"));

		if (convertView == null) {
			holder = new FullAvatarRowViewHolder();
			convertView = makeView(parent, holder);
		} else {
			holder = (FullAvatarRowViewHolder) convertView.getTag();
			
			// A recycled row still holds the previous row's picture, so it is hidden unless this
			// row's avatar has already loaded once.
			if (!avatarRetrieved) {
				holder.avatar.setImageVisible(View.INVISIBLE);
			}
		}
		
		final String val = row.getValue(R.string.K_FULLSIZE);
		
		final BitmapManager.Parameters params = new BitmapManager.Parameters(val, holder.avatar.getImageView());
		// `holder` is assigned in both branches and so is not final; this final copy is what the
		// anonymous `Runnable` can capture.
		final FullAvatarRowViewHolder capturedHolder = holder;
		params.scaleType = ImageView.ScaleType.CENTER_CROP;
		params.size = new Point(AVATAR_MEDIUM, AVATAR_MEDIUM);
		params.imageFinished = new Runnable() {
			
			@Override
			public void run() {
				
				// On a failed load the default drawable replaces the image; on success the row is
				// marked so later recycles of it leave the avatar visible.
				if (!params.success) {
					capturedHolder.avatar.getImageView().setImageResource(R.drawable.default_image);
					
				} else if (!avatarRetrieved) {
					row.addValue("avatarRetrieved", "true");
				}
			}
		};
		
		bitmapMgr.loadBitmap(params);

		ViewBuilder.RtlText(ViewBuilder.titleText(holder.title,
				row.getValue(R.string.K_TITLE)));
		
		// The holder's fields are reassigned with whatever the builder helpers return, so later
		// binds of this recycled view use those returned views.
		holder.body = ViewBuilder.RtlText(ViewBuilder.bodyText(holder.body,
				row.getValue(R.string.K_DESCRIPTION)));
		holder.body.setMaxLines(4);

		holder.timeago = ViewBuilder.RtlText(ViewBuilder.timeAgoText(holder.timeago,
				DateUtil.getTimeElapsed(row.getValue(R.string.K_PUB_DATE))));

		final int count = row.getInt(R.string.K_TOTAL_COMMENTS);
		
		// The bubble's runnable receives the raw adapter position, which indexes `items` directly.
		ViewBuilder.commentBubble(holder.commentControl, count,	new CommentBubbleRunnable(position));

		// hiding comment bubble without removing from tree for
		// consistent alignment in the list
		if (!confMan.isCommentFeatureEnabled()) {
			holder.commentControl.setVisibility(View.INVISIBLE);
		}

		return ViewBuilder.listViewRow(convertView, position, listHasBackground, null);
	}

	private View makeView(final ViewGroup parent, final FullAvatarRowViewHolder holder) {

		final View wrapper = mInflater.inflate(R.layout.full_avatar_row, parent, false);
		
		holder.body = (TextView) wrapper.findViewById(R.id.body);

		holder.title = (TextView) wrapper.findViewById(R.id.title);

		holder.timeago = (TextView) wrapper.findViewById(R.id.timeago);

		holder.avatar = (ThreadedImageView) wrapper.findViewById(R.id.avatar);
		// The avatar is set up once per inflated view at the medium square size, with its progress
		// indicator hidden.
		holder.avatar.init(null, null, AVATAR_MEDIUM, AVATAR_MEDIUM, false);
		holder.avatar.setProgressVisibility(View.GONE);

		holder.commentControl = (RelativeLayout) wrapper.findViewById(R.id.comment_bubble_control);

		// The holder is stored as the tag so `getView` can fetch it from a recycled view instead
		// of calling `findViewById` again.
		wrapper.setTag(holder);

		return wrapper;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		
		// `ListView` positions count header views but `items` does not; with one header, tapping
		// position 3 opens `items.get(2)`.
		new PreviewRunnable(position - ((ListView) parent).getHeaderViewsCount()).run();		
	}

	private class PreviewRunnable implements Runnable {
	
		private int position;
		
		public PreviewRunnable(final int position) {
			this.position = position;
		}
		
		@Override
		public void run() {
			final DataRow row = items.get(position);
			
			final Intent intent = new Intent(App.get(), TwitterDetail.class);
			intent.putExtra(IntentExtras.get("guid"), row.getValue(R.string.K_GUID));
			intent.putExtra(IntentExtras.get("newsType"), row.getValue(R.string.K_TYPE));
			
			activity.startActivity(intent);
		}		
	}
	
	private class CommentBubbleRunnable implements Runnable {
		
		private int position;
		
		public CommentBubbleRunnable(final int position) {
			this.position = position;
		}
		
		@Override
		public void run() {
			
			final DataRow row = items.get(position);
	
			final String guid = row.getValue(R.string.K_GUID);
			
			// Rows without a guid do nothing when their bubble is tapped.
			if (!Utils.isEmpty(guid)) {
				final Intent intent = new Intent(App.get(), Comments.class);
				intent.putExtra(IntentExtras.get("guid"), guid);
				intent.putExtra(IntentExtras.get("comment_type"), row.getValue(R.string.K_TYPE));
				activity.startActivity(intent);
			}
		}
	}
	
	/**
	 * Page 1 clears the list so a fresh first page replaces the old rows; any other page appends.
	 * For example, page 2 with 20 rows after 20 rows gives 40 rows, and `notifyDataSetChanged`
	 * then redraws the list.
	 */
	void setItems(final List<DataRow> newItems, final int page) {
	
		if (page == 1) {
			items.clear();
		}
		
		items.addAll(newItems);
		
		notifyDataSetChanged();
	}
}
