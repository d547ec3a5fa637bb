/*
 * Builds the rows of the items list. Each row shows an avatar image, a title and an optional
 * subtitle. Rows are recycled through a SimpleAvatarRowViewHolder stored as the view's tag. Images
 * load through BitmapManager with a completion callback. A per-row "avatarRetrieved" flag kept in
 * the DataRow decides whether a recycled view shows a loading spinner.
 */
package com.zalralor.app_1588.items;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.SimpleAvatarRowViewHolder;
import com.zalralor.views.ThreadedImageView;

class ItemsListAdapter extends AbstractListAdapter {

	static final String TAG = ItemsListAdapter.class.getName();
	
	ItemsListAdapter(Activity activity) {
		super(activity);
		// Each adapter creates its own BitmapManager, named after this class.
		bitmapMgr = new BitmapManager(getClass().getSimpleName());
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int pos = position;
		View rowView = convertView;
		final DataRow row = items.get(pos);
		final boolean avatarRetrieved = Utils.isTrue(row.getValue("avatarRetrieved"));
		SimpleAvatarRowViewHolder holder;
		// A new view gets its holder from makeView. A recycled view reuses the holder from its
		// tag.
		if (null == rowView) {
			holder = new SimpleAvatarRowViewHolder();
			rowView = makeView(parent, holder);
		} else {
			holder = (SimpleAvatarRowViewHolder) rowView.getTag();
			// For rows whose image has not loaded yet, the recycled view hides its previous
			// picture and shows progress until imageFinished runs.
			if (!avatarRetrieved) {
				holder.avatar.setImageVisible(View.INVISIBLE);
				holder.avatar.setProgressVisibility(View.VISIBLE);			
			}
		}
		final String imgUrl = row.getValue(R.string.K_IMG);
		final BitmapManager.Parameters params = new BitmapManager.Parameters(imgUrl, holder.avatar.getImageView());
		params.scaleType = ImageView.ScaleType.CENTER_CROP;
		params.size = new Point(AVATAR_MEDIUM, AVATAR_MEDIUM);
        params.keepWidthAspectRatio = true;
        // Final copies let the callback reach this row's holder and parameters. The callback reads
        // params.success after loading.
        final SimpleAvatarRowViewHolder rowHolder = holder;
		params.imageFinished = new Runnable() {
			@Override
			public void run() {
				rowHolder.avatar.setProgressVisibility(View.INVISIBLE);
				// A failed load shows default_image. The first successful load marks the row
				// "true", so later recycled views skip the spinner for that row.
				if (!params.success) {
					rowHolder.avatar.getImageView().setImageResource(R.drawable.default_image);
				} else if (!avatarRetrieved) {
					row.addValue("avatarRetrieved", "true");
				}
			}
		};
		bitmapMgr.loadBitmap(params);
		ViewBuilder.titleText(holder.title, row.getValue(R.string.K_TITLE));
		String subText = row.getValue(R.string.K_SUBTEXT);
		// An empty subtitle is hidden with GONE so it takes up no space in the row.
		if (!Utils.isEmpty(subText)) {
			ViewBuilder.infoText(holder.subtitle, subText, true);
			holder.subtitle.setVisibility(View.VISIBLE);
		} else { 
			holder.subtitle.setVisibility(View.GONE);
		}
		return ViewBuilder.listViewRow(rowView, pos);
	}

	private View makeView(ViewGroup parent, SimpleAvatarRowViewHolder holder) {
		// attachToRoot is false because the list view attaches the returned row itself.
		View rowView = mInflater.inflate(R.layout.simple_avatar_row, parent, false);
		holder.title = (TextView) rowView.findViewById(R.id.title);
		holder.subtitle = (TextView) rowView.findViewById(R.id.subtitle);
		holder.avatar = (ThreadedImageView) rowView.findViewById(R.id.avatar);
		holder.avatar.init(null, null, AVATAR_MEDIUM, AVATAR_MEDIUM, false);
		// The tag is how getView finds this holder when the view is recycled.
		rowView.setTag(holder);
		return rowView;
	}
}
