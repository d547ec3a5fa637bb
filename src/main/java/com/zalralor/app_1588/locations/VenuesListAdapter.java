/*
 * Binds venue rows to list items, each showing the venue name and an avatar. Item views are reused
 * through a SimpleAvatarRowViewHolder kept in the view's tag. A row with an image value loads it
 * asynchronously through BitmapManager. The load's callback shows a default image on failure, or
 * marks the row "avatarRetrieved" on success so that a later rebind skips the spinner reset. A row
 * without an image shows a generic bitmap decoded once in the constructor.
 */
package com.zalralor.app_1588.locations;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.SimpleAvatarRowViewHolder;
import com.zalralor.views.ThreadedImageView;

class VenuesListAdapter extends AbstractListAdapter {

	static final String TAG = VenuesListAdapter.class.getName();
	
	// Resources
	private Bitmap venueIcon;
	
	/**
	 * Instantiates a new venues list adapter.
	 * 
	 * @param activity
	 *            the activity
	 */
	VenuesListAdapter(Activity activity) {
		super(activity);
		
		initDrawables();
		
		bitmapMgr = new BitmapManager(getClass().getSimpleName());

		int dips = Utils.pix(20);
		// One square size is shared by the avatar view setup and the bitmap load requests.
		avatarDips = new Point(dips, dips);
	}

	/*  (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final DataRow row = items.get(position);
		// The flag lives on the data row itself and is set by the load callback below, so it
		// survives view recycling.
		final boolean avatarRetrieved = Utils.isTrue(row.getValue("avatarRetrieved"));
		
		View view = convertView;
		SimpleAvatarRowViewHolder holder;
		if (view == null) {
			holder = new SimpleAvatarRowViewHolder();
			view = makeView(parent, holder);
		} else {
			holder = (SimpleAvatarRowViewHolder) view.getTag();
			// A recycled view may still show another row's image, so rows not yet loaded are reset
			// to the spinner first.
			if(!avatarRetrieved){
				holder.avatar.setImageVisible(View.INVISIBLE);
				holder.avatar.setProgressVisibility(View.VISIBLE);
			}
		}

		String val = row.getValue(R.string.K_IMAGE);
		if(!Utils.isEmpty(val)){
			final SimpleAvatarRowViewHolder capturedHolder = holder;
			
			// The callback reads params.success after the load, so the same params object is
			// captured by reference.
			final BitmapManager.Parameters params = new BitmapManager.Parameters(val, holder.avatar.getImageView());
			params.size = new Point(avatarDips.x, avatarDips.y);
			params.imageFinished = new Runnable() {
				
				@Override
				public void run() {
					capturedHolder.avatar.setProgressVisibility(View.INVISIBLE);
					if(!params.success){
						capturedHolder.avatar.getImageView().setImageResource(R.drawable.default_image);
					}else{
						if(!avatarRetrieved){
							row.addValue("avatarRetrieved", "true");
						}
					}
				}
			};
			bitmapMgr.loadBitmap(params);
		}else{
			// Rows without an image show the bundled icon at once, with no load and no spinner.
			holder.avatar.setImageBitmap(venueIcon);
			holder.avatar.setImageVisible(View.VISIBLE);
		}

		ViewBuilder.titleText(holder.title, row.getValue(R.string.K_NAME));

		return ViewBuilder.listViewRow(view, position);
	}

	/**
	 * Make view.
	 * 
	 * @param parent
	 *            the parent
	 * @param holder
	 *            the holder
	 * @return the view
	 */
	private View makeView(ViewGroup parent, SimpleAvatarRowViewHolder holder) {
		View view = mInflater.inflate(R.layout.simple_avatar_row, parent, false);

		holder.title = (TextView) view.findViewById(R.id.title);
		
		holder.avatar = (ThreadedImageView) view.findViewById(R.id.avatar);
		holder.avatar.init(null, null, avatarDips.x, avatarDips.y);

		// The holder is stored in the tag so getView can reuse its view references when the row
		// view is recycled.
		view.setTag(holder);
		
		return view;
	}
	
	/**
	 * Init Drawables
	 */
	private void initDrawables(){
		// Icons
		venueIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.checkin_generic);
	}
}
