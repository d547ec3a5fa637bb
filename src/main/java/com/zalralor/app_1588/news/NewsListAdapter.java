/*
 * Binds news DataRows to full_avatar_row views that show a thumbnail, title, optional body,
 * elapsed time and a comment bubble. Views are reused through a FullAvatarRowViewHolder stored in
 * each view's tag. Thumbnails load through the shared bitmap manager, and an "avatarRetrieved"
 * flag written onto the DataRow decides whether a recycled row hides its stale image before the
 * new load. Row taps open NewsDetail and bubble taps open Comments, both keyed by the row's guid
 * and both started through the owning NewsList. setItems either replaces or appends rows,
 * depending on the page number.
 */
package com.zalralor.app_1588.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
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

class NewsListAdapter extends AbstractListAdapter {

	final static String TAG = NewsListAdapter.class.getName();
	private NewsList list;
	private boolean titleOnly;

	NewsListAdapter(Activity activity, NewsList newsListFragment) {
		super(activity);
		list = newsListFragment;
		// Read once at construction, so each row layout follows the setting the adapter was
		// created with.
		titleOnly = confMan.getValue(R.string.K_NEWS_LIST_TYPE).equals("title");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final DataRow row = items.get(position);
		boolean avatarRetrieved = Utils.isTrue(row.getValue("avatarRetrieved"));
		FullAvatarRowViewHolder holder;
		View rowView = convertView;

		if (rowView == null) {
			holder = new FullAvatarRowViewHolder();
			rowView = makeView(parent, holder);
		} else {
			holder = (FullAvatarRowViewHolder) rowView.getTag();
			// A recycled view still shows the previous row's thumbnail, so it is hidden until the
			// load finishes, unless this row's image was already loaded once.
			if (!avatarRetrieved) {
				holder.avatar.setImageVisible(View.INVISIBLE);
			}
		}

		String val = row.getValue(R.string.K_THUMBNAIL);
		final BitmapManager.Parameters params = new BitmapManager.Parameters(val, holder.avatar.getImageView());
		params.size = new Point(AVATAR_MEDIUM, AVATAR_MEDIUM);
		params.scaleType = ImageView.ScaleType.CENTER_CROP;
		params.imageFinished = new Runnable() {
			@Override
			public void run() {
				// A failed load shows the default image; a successful one flags the row, so later
				// recycling leaves its image visible.
				if (!params.success) {
					holder.avatar.getImageView().setImageResource(R.drawable.default_image);
				} else {
					if (!avatarRetrieved) {
						row.addValue("avatarRetrieved", "true");
					}
				}
			}
		};

		bitmapMgr.loadBitmap(params);

		ViewBuilder.RtlText(ViewBuilder.titleText(holder.title, row.getValue(R.string.K_TITLE)));

		if (!titleOnly) {
			ViewBuilder.RtlText(ViewBuilder.bodyText(holder.body, row.getValue(R.string.K_DESCRIPTION)));
			// The body text is capped at four lines.
			holder.body.setMaxLines(4);
		}

		holder.timeago = ViewBuilder.RtlText(ViewBuilder.timeAgoText(holder.timeago, 
				DateUtil.getTimeElapsed(row.getValue(R.string.K_PUB_DATE))));

		//COMMENTS
		int count = row.getInt(R.string.K_TOTAL_COMMENTS);
		ViewBuilder.commentBubble(holder.commentControl, count, 
				new CommentBubbleRunnable(position));
		if (!confMan.isCommentFeatureEnabled()) {
			// INVISIBLE keeps the bubble's layout space, so rows line up the same whether or not
			// comments are enabled.
			holder.commentControl.setVisibility(View.INVISIBLE);
		}
		return ViewBuilder.listViewRow(rowView, position, list.hasBackgroundImage(), null);
	}

	private View makeView(ViewGroup parent, FullAvatarRowViewHolder holder) {
		View rowView;
		rowView = mInflater.inflate(R.layout.full_avatar_row, parent, false);
		holder.title = (TextView) rowView.findViewById(R.id.title);
		holder.avatar = (ThreadedImageView) rowView.findViewById(R.id.avatar);
		holder.avatar.init(null, null, AVATAR_MEDIUM, AVATAR_MEDIUM, false);
		holder.avatar.setProgressVisibility(View.GONE);
		holder.commentControl = (RelativeLayout) rowView.findViewById(R.id.comment_bubble_control);
		holder.body = (TextView) rowView.findViewById(R.id.body);
		holder.timeago = (TextView) rowView.findViewById(R.id.timeago);
		// A title-only row drops the body and lets the title use up to three lines without an
		// ellipsis.
		if (titleOnly) {
			holder.body.setVisibility(View.GONE);
			holder.title.setMaxLines(3);
			holder.title.setEllipsize(null);
		}
		rowView.setTag(holder);
		return rowView;
	}

	@Override
	public void onItemClick(AdapterView<?> listview, View view, int position, long id) {
		// When the featured header is present, list positions are one higher than item indices: a
		// tap at position 3 opens items.get(2).
		if (list.hasFeatured() && position > 0) {
			new PreviewRunnable(position - 1).run();
		} else {
			new PreviewRunnable(position).run();
		}
	}
	
	private class PreviewRunnable implements Runnable {
		private int position;
		PreviewRunnable(int position) {
			this.position = position;
		}
		@Override
			public void run() {
			DataRow row = items.get(position);
			String guid = row.getValue(R.string.K_GUID);
			// A row without a guid opens nothing.
			if (!Utils.isEmpty(guid)) {
				Intent intent = new Intent(App.get(), NewsDetail.class);
				intent.putExtra(IntentExtras.get("id"), row.getValue(R.string.K_ID));
				intent.putExtra(IntentExtras.get("guid"), guid);
				intent.putExtra(IntentExtras.get("title"), list.getTitleString());
				// The detail screen gets the row's own type string, not the fragment's category.
				intent.putExtra(IntentExtras.get("newsType"), row.getValue(R.string.K_TYPE));
				list.startActivity(intent);
			}
		}
	}

	void setItems(List<DataRow> pItems, int page) {
		// Page 1 replaces the contents and later pages append. For example, page 2's rows are
		// added after page 1's rows.
		if (page == 1) {
			items.clear();
		}
		items.addAll(pItems);
		notifyDataSetChanged();
	}

	private class CommentBubbleRunnable implements Runnable {

		private int position;

		CommentBubbleRunnable(int position) {
			this.position = position;
		}

		@Override
		public void run() {
			// The index is read when the bubble is tapped, so it refers to the items list as it is
			// at that moment.
			DataRow row = items.get(position);
			String guid = row.getValue(R.string.K_GUID);
			if (!Utils.isEmpty(guid)) {
				Intent intent = new Intent(App.get(), Comments.class);
				intent.putExtra(IntentExtras.get("guid"), guid);
				intent.putExtra(IntentExtras.get("comment_type"), row.getValue(R.string.K_TYPE));
				list.startActivity(intent);
			}
		}
	}
}
