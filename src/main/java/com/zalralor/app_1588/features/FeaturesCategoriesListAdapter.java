/*
 * Adapts category rows to list rows, each showing an avatar image loaded through BitmapManager and
 * a name, and opens a row's URL on click. getView reuses recycled rows through their
 * SimpleAvatarRowViewHolder tag. It records a successful load in the row's own "avatarRetrieved"
 * value, so a recycled view shows the loading spinner again only for rows whose image has not yet
 * loaded.
 */
package com.zalralor.app_1588.features;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.SimpleAvatarRowViewHolder;
import com.zalralor.views.ThreadedImageView;

class FeaturesCategoriesListAdapter extends AbstractListAdapter {

	
	static final String TAG = FeaturesCategoriesListAdapter.class.getName();

	FeaturesCategoriesListAdapter(Activity activity) {
		super(activity);
		// Each adapter gets its own BitmapManager, keyed by the class's simple name.
		bitmapMgr = new BitmapManager(getClass().getSimpleName());
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final DataRow row = items.get(position);
		final boolean avatarRetrieved = Utils.isTrue(row.getValue("avatarRetrieved"));

		View rowView= convertView;
		SimpleAvatarRowViewHolder holder;
		if(rowView == null) {
			rowView = mInflater.inflate(R.layout.categories_item_row, parent, false);
			holder = new SimpleAvatarRowViewHolder();
			rowView.setTag(holder);

			holder.avatar = (ThreadedImageView)rowView.findViewById(R.id.category_image);
			holder.avatar.init(null, null, AVATAR_MEDIUM, AVATAR_MEDIUM, false);
			holder.title = (TextView)rowView.findViewById(R.id.name);

		} else {
			holder = (SimpleAvatarRowViewHolder)rowView.getTag();
			// A recycled view still holds the previous row's image; for a row never loaded, that
			// image is hidden behind a spinner until the new load finishes.
			if(!avatarRetrieved) {
				holder.avatar.setImageVisible(View.INVISIBLE);
				holder.avatar.setProgressVisibility(View.VISIBLE);
			}
		}

		final SimpleAvatarRowViewHolder finalHolder = holder;
		
		String imgUrl = row.getValue(R.string.K_IMGURL);
		if(!Utils.isEmpty(imgUrl)) {
			final BitmapManager.Parameters params = new BitmapManager.Parameters(imgUrl, holder.avatar.getImageView());
			params.size = new Point(AVATAR_MEDIUM, AVATAR_MEDIUM);
			params.scaleType = ImageView.ScaleType.CENTER_CROP;
			// On failure the default image is shown; on the first success the row is marked, so
			// later bindings skip the spinner.
			params.imageFinished = new Runnable() {
				public void run() {
					finalHolder.avatar.setProgressVisibility(View.INVISIBLE);
					if(!params.success) {
						// set default
						finalHolder.avatar.getImageView().setImageResource(R.drawable.default_image);
					} else if(!avatarRetrieved) {
						row.addValue("avatarRetrieved", "true");
					}
				}
			} ;
			bitmapMgr.loadBitmap(params);		
			
			holder.avatar.setVisibility(View.VISIBLE);
		} else {
			// Rows with no image URL drop the avatar entirely and start no load.
			holder.avatar.setVisibility(View.GONE);
		}

		ViewBuilder.titleText(holder.title, row.getValue(R.string.K_NAME));			
		
		return ViewBuilder.listViewRow(rowView, position, false);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DataRow row = items.get(position);
		String url = row.getValue(R.string.K_URL);
		// Rows without a URL do nothing on click; the row's name becomes the launched screen's
		// title.
		if(!Utils.isEmpty(url)) {
			final String title = row.getValue(R.string.K_NAME);
			new LaunchActionHelper(activity, url, "Features", title).run();		
		}
	}
}
