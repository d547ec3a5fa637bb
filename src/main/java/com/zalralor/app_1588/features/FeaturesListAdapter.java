/*
 * Adapts feature rows to full-width image rows with an optional title overlay, and launches a
 * row's URL on click. getView creates a view through makeView only when no recycled view is given,
 * then binds the title and starts a BitmapManager load into the row's ThreadedImageView. A
 * successful load sets the row's "avatarRetrieved" value, so rebinding a recycled view to that row
 * later does not show the spinner again. A failed load shows the default image.
 */
package com.zalralor.app_1588.features;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView;

class FeaturesListAdapter extends AbstractListAdapter {

	
	static final String TAG = FeaturesListAdapter.class.getName();

	private Drawable mediaTitleBg;

	/**
	 * Title of the hosting screen; it is passed to each launched action in place of the row's own
	 * title.
	 */
	private final String title;

	FeaturesListAdapter(Activity activity, String title) {
		super(activity);
		this.title = title;
		initDrawables();
		bitmapMgr = new BitmapManager(getClass().getSimpleName());
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DataRow row = items.get(position);
		final boolean avatarRetrieved = Utils.isTrue(row.getValue("avatarRetrieved"));

		View rowView = convertView;
		ViewHolder holder;
		if(rowView == null) {
			holder = new ViewHolder();
			// makeView sizes the image from the row the view is first created for; when the view
			// is recycled for another row, that height is kept.
			rowView = makeView(parent, holder, row);
		} else {
			holder = (ViewHolder) rowView.getTag();
			if(!avatarRetrieved) {
				holder.avatar.setImageVisible(View.INVISIBLE);
				holder.avatar.setProgressVisibility(View.VISIBLE);
			}
		}

		String val = row.getValue(R.string.K_TITLE);
		if(Utils.isEmpty(val)) {
			// Rows without a title hide the whole overlay, background included.
			holder.titleWrapper.setVisibility(View.GONE);
		} else {		
			holder.title.setText(val);
			holder.titleWrapper.setVisibility(View.VISIBLE);
		}
		

		val = row.getValue(R.string.K_IMGURL);
		// Unlike the categories adapter, a load is started even when K_IMGURL is empty or missing,
		// and the image is stretched to fit the view.
		final BitmapManager.Parameters params = new BitmapManager.Parameters(val, holder.avatar.getImageView());
		params.scaleType = ImageView.ScaleType.FIT_XY;
		final ViewHolder finalHolder = holder;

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
		
		return ViewBuilder.listViewRow(rowView, position, false);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DataRow item = items.get(position);
		// Any non-null URL launches an action, including an empty one.
		if(item.getValue(R.string.K_URL) != null) {
			final String url = item.getValue(R.string.K_URL);
			new LaunchActionHelper(activity, url, "Features", title).run();
		}
	}

	/*
	 * HELPERS 
	 */
	
	private View makeView(ViewGroup parent, ViewHolder holder, DataRow item) {

		View rowView = mInflater.inflate(R.layout.media_item_row_threaded, parent, false);
		
		// override common layout
		rowView.findViewById(R.id.stats_container).setVisibility(View.GONE);

		holder.avatar = (ThreadedImageView)rowView.findViewById(R.id.media_image);
		
		// A positive K_IMG_HEIGHT sets the minimum height, so 150 gives Utils.pix(150); zero or
		// less falls back to Utils.pix(200).
		int imgHeight = item.getInt(R.string.K_IMG_HEIGHT);
		int minHeight = Utils.pix(200);
		if(imgHeight > 0) {
			minHeight = Utils.pix(imgHeight);
		}
				
		holder.avatar.initFillHorizontal(null, null, minHeight);

		holder.titleWrapper = (RelativeLayout)rowView.findViewById(R.id.title_wrapper);
		holder.titleWrapper.setBackgroundDrawable(mediaTitleBg);
		holder.title = (TextView)rowView.findViewById(R.id.title);
		rowView.setTag(holder);

		return rowView;
	}	
	

	private static class ViewHolder {
		ThreadedImageView avatar;
		TextView title;
		RelativeLayout titleWrapper;
	}

	/**
	 * Builds the title overlay background once per adapter, and every row shares this same
	 * drawable.
	 */
	private void initDrawables() {
		mediaTitleBg = ThemeManager.FACTORY.newMediaTitleBackground();		
	}
}
