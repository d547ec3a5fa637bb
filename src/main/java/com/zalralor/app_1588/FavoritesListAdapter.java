/*
 * Binds favorite rows to recycled row views, showing each row's title and loading its avatar
 * through a BitmapManager owned by the adapter. When an avatar loads successfully, the row gets an
 * "avatarRetrieved" value of "true". After that, recycled views showing that row skip the
 * hide-image-and-show-progress step. A failed load shows a default image instead.
 */
package com.zalralor.app_1588;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.SimpleAvatarRowViewHolder;
import com.zalralor.views.ThreadedImageView;

/**
 * Job: List adapter for Favorites Activity
 * 
 */
class FavoritesListAdapter extends AbstractListAdapter {

	/* ************ */
	/* CONSTRUCTORS */

	static final String TAG = FavoritesListAdapter.class.getName();

	FavoritesListAdapter(Activity activity) {
		super(activity);
		// Each adapter builds its own BitmapManager, named after the class's simple name.
		bitmapMgr = new BitmapManager(getClass().getSimpleName());
	}

	/* *************** */
	/* *** ADAPTER */

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final SimpleAvatarRowViewHolder holder;
		final DataRow row = items.get(position);
		View v = convertView;

		// Read once per bind; the flag is stored in the row as the string "true".
		final boolean avatarRetrieved = Utils.isTrue(row
				.getValue("avatarRetrieved"));

		if (v == null) {
			// Inflate the row from the xml
			holder = new SimpleAvatarRowViewHolder();
			v = makeView(parent, holder);
		} else {
			holder = (SimpleAvatarRowViewHolder) v.getTag();
			// A recycled view still shows the previous row's image, so it is hidden behind the
			// progress indicator until this row's image arrives, unless this row was already
			// fetched once.
			if (!avatarRetrieved) {
				holder.avatar.setImageVisible(View.INVISIBLE);
				holder.avatar.setProgressVisibility(View.VISIBLE);
			}
		}

		// Load the avatar image
		final String imgUrl = row.getValue(R.string.K_IMGURL);
		final BitmapManager.Parameters params = new BitmapManager.Parameters(imgUrl,
				holder.avatar.getImageView());
		params.size = new Point(AVATAR_MEDIUM, AVATAR_MEDIUM);
		// Runs when the load ends: the progress indicator is always hidden, a failure shows
		// default_image, and a first success marks the row.
		params.imageFinished = new Runnable() {
			public void run() {
				holder.avatar.setProgressVisibility(View.INVISIBLE);

				if (!params.success) {
					holder.avatar.getImageView().setImageResource(
							R.drawable.default_image);
				} else if (!avatarRetrieved) {
					row.addValue("avatarRetrieved", "true");
				}
			}
		};
		bitmapMgr.loadBitmap(params);

		final String title = row.getValue(R.string.K_BODY);
		ViewBuilder.titleText(holder.title, title);

		// The view returned is whatever ViewBuilder.listViewRow gives back for this row.
		return ViewBuilder.listViewRow(v, position, false);
	}

	/* ******************* */
	/* *** PRIVATE METHOD */

	private View makeView(ViewGroup parent, SimpleAvatarRowViewHolder holder) {
		View v = mInflater.inflate(R.layout.favorites_item_row, parent, false);
		holder.title = (TextView) v.findViewById(R.id.favorite_body);
		holder.avatar = (ThreadedImageView) v.findViewById(R.id.avatar);
		// Sizes the avatar view once, at inflation, to match the AVATAR_MEDIUM load size used in
		// getView.
		holder.avatar.init(null, null, AVATAR_MEDIUM, AVATAR_MEDIUM, false);
		v.setTag(holder);
		return v;
	}

}
