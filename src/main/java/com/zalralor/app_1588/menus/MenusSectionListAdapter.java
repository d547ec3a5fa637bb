/*
 * Shows a list of menu items, each with a thumbnail, name, caption and price, and opens a detail
 * screen when an item is tapped. getView reuses row views through a ViewHolder kept in the view's
 * tag. Thumbnails load asynchronously through one BitmapManager owned by the adapter. The load
 * callback hides the spinner and shows a default image if the load failed. After the first
 * successful load it marks the row "avatarRetrieved", so later binds of that row do not show the
 * spinner again. A tap goes through showPreview, which starts MenusItemDetail only when the row
 * has a GUID.
 */
package com.zalralor.app_1588.menus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView;

class MenusSectionListAdapter extends AbstractListAdapter {

	static final String TAG = MenusSectionListAdapter.class.getName();

	//===========================================================
	// Constructors
	//===========================================================

	MenusSectionListAdapter(Activity activity) {
		super(activity);
		// The manager is named after the runtime class and created once per adapter. Every row's
		// thumbnail load goes through it.
		bitmapMgr = new BitmapManager(getClass().getSimpleName());
	}

	//===========================================================
	// Methods
	//===========================================================

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final DataRow row = items.get(position);
		// The flag is read before any view work, because the load callback below sets it on the
		// row. A row whose thumbnail loaded once is then bound without resetting the spinner.
		final boolean thumbRetrieved = Utils.isTrue(row.getValue("avatarRetrieved"));
		
		View row_view = convertView;
		if (row_view == null) {
			row_view = mInflater.inflate(R.layout.menus_section_row, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) row_view.findViewById(R.id.title);
			holder.subtitle = (TextView) row_view.findViewById(R.id.subtitle);
			holder.price = (TextView) row_view.findViewById(R.id.price);
			holder.image = (ThreadedImageView) row_view.findViewById(R.id.image);
			// The image view is sized to a square of AVATAR_MEDIUM on each side, the same size
			// requested from the bitmap load below.
			holder.image.init(null, null, AVATAR_MEDIUM, AVATAR_MEDIUM, false);
			row_view.setTag(holder);
		} else {
			holder = (ViewHolder) row_view.getTag();
			// A recycled view still shows the previous row's image. Hide it and show the spinner
			// only while this row's thumbnail has never loaded.
			if (!thumbRetrieved) {
				holder.image.setImageVisible(View.INVISIBLE);
				holder.image.setProgressVisibility(View.VISIBLE);
			}
		}
		
		// SET IMAGE
		String thumbnail = row.getValue(R.string.K_THUMBNAIL);
		if (!Utils.isEmpty(thumbnail)) {
			holder.image.setVisibility(View.VISIBLE);
			final BitmapManager.Parameters params = new BitmapManager.Parameters(thumbnail, holder.image.getImageView());
			params.size = new Point(AVATAR_MEDIUM, AVATAR_MEDIUM);
			params.scaleType = ImageView.ScaleType.CENTER_CROP;
			// Runs when the load ends. On failure it puts in the default image. On the first
			// success it records the flag, and later binds read that flag.
			params.imageFinished = new Runnable() {
				public void run() {
					holder.image.setProgressVisibility(View.INVISIBLE);
					if (!params.success) {
						holder.image.getImageView().setImageResource(R.drawable.default_image);
					} else if(!thumbRetrieved) {
						row.addValue("avatarRetrieved", "true");
					}					
				}
			};
			bitmapMgr.loadBitmap(params);
		} else {
			// Rows without a thumbnail URL collapse the image, so no load is started for them.
			holder.image.setVisibility(View.GONE);
		}

		// SET NAME
		ViewBuilder.titleText(holder.title, row.getValue(R.string.K_NAME));

		// SET CAPTION
		String caption = row.getValue(R.string.K_CAPTION);
		if (!Utils.isEmpty(caption)) {
			ViewBuilder.infoText(holder.subtitle, caption, false);
			holder.subtitle.setVisibility(View.VISIBLE);
		} else {
			holder.subtitle.setVisibility(View.GONE);
		}
		
		// SET PRICE
		String price = row.getValue(R.string.K_PRICE);
		// The currency value is joined in front of the price by Strings.build, but only when a
		// price exists. An empty price is passed on unchanged.
		if (!Utils.isEmpty(price)) {
			price = Strings.build(row.getValue(R.string.K_CURRENCY), price);
		}
		ViewBuilder.infoText(holder.price, price, false);
		holder.price.setTypeface(Typeface.DEFAULT_BOLD);
		// The row view is handed back through ViewBuilder.listViewRow together with its position.
		return ViewBuilder.listViewRow(row_view, position);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long itemId) {
		showPreview(position);
	}

	//===========================================================
	// Helper Classes
	//===========================================================

	private static class ViewHolder {
		/**
		 * Child views looked up once at inflate time, so recycled rows skip findViewById.
		 */
		TextView title, subtitle, price;
		ThreadedImageView image;
	}

	/**
	 * Rows without a GUID are ignored. The intent carries the GUID and the item name, the name
	 * under the "title" extra, and is started from the adapter's activity.
	 */
	private void showPreview(int position) {
		DataRow row = items.get(position);
		
		String guid = row.getValue(R.string.K_GUID);
		if (!Utils.isEmpty(guid)) {
			Intent intent = new Intent(App.get(), MenusItemDetail.class);
			intent.putExtra(IntentExtras.get("guid"), guid);
			intent.putExtra(IntentExtras.get("title"), row.getValue(R.string.K_NAME));
	        activity.startActivity(intent);
		}
	}
}
