/*
 * Builds each album row of the discography list: a title and a square artwork thumbnail loaded
 * asynchronously through a BitmapManager. Row views are recycled through a
 * SimpleAvatarRowViewHolder stored as the view tag. A per-row "avatarRetrieved" value decides
 * whether a recycled view must first hide its old image and show a spinner.
 */
package com.zalralor.app_1588.music;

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

public class DiscographyListAdapter extends AbstractListAdapter {

	public static final String TAG = DiscographyListAdapter.class.getName();
	
	
	public DiscographyListAdapter(Activity context) {
		super(context);		
		bitmapMgr = new BitmapManager(getClass().getSimpleName());		
	}
	
	
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		final DataRow row = items.get(position);
		final boolean avatarRetrieved = Utils.isTrue(row.getValue("avatarRetrieved"));
		SimpleAvatarRowViewHolder holder;
		
		if(rowView == null) {
			holder = new SimpleAvatarRowViewHolder();
			rowView = makeView(parent, holder);
		} else {
			holder = (SimpleAvatarRowViewHolder) rowView.getTag();
			// A recycled view still shows the previous row's artwork. Unless this row's image has
			// loaded before, the old image is hidden behind the progress indicator until the new
			// bitmap arrives.
			if(!avatarRetrieved) {
				holder.avatar.setImageVisible(View.INVISIBLE); //Hide the old image
				holder.avatar.setProgressVisibility(View.VISIBLE); //Show progress
			}
		}		
		
		//Set the album artwork
		String imgUrl = row.getValue(R.string.K_CFIMAGE);	
		// Final copies let the completion callback below reach the holder and parameters.
		final SimpleAvatarRowViewHolder capturedHolder = holder;	
		final BitmapManager.Parameters params = new BitmapManager.Parameters(imgUrl, holder.avatar.getImageView());
		params.size = new Point(AVATAR_MEDIUM, AVATAR_MEDIUM);
		params.scaleType = ImageView.ScaleType.CENTER_CROP;
		
		// Runs when loading ends and always hides the spinner. On failure it shows the default
		// image. On the first success it marks the row "avatarRetrieved", so later recycles of
		// this row skip the hide-and-spinner step.
		params.imageFinished = new Runnable() {
			public void run() {				
				capturedHolder.avatar.setProgressVisibility(View.INVISIBLE);				
				if(!params.success)
					capturedHolder.avatar.getImageView().setImageResource(R.drawable.default_image);
				else if(!avatarRetrieved)
					row.addValue("avatarRetrieved", "true");
			}				
		};
		bitmapMgr.loadBitmap(params);		
		
		//Set the Album Title
		ViewBuilder.titleText(holder.title, row.getValue(R.string.K_TITLE));
		
		return ViewBuilder.listViewRow(rowView, position);
	}

	
	
	
	private View makeView(ViewGroup parent, SimpleAvatarRowViewHolder holder) {
		View rowView = mInflater.inflate(R.layout.simple_avatar_row, parent, false);
		holder.title = (TextView) rowView.findViewById(R.id.title);
		holder.avatar = (ThreadedImageView) rowView.findViewById(R.id.avatar);
		holder.avatar.init(null, null, AVATAR_MEDIUM, AVATAR_MEDIUM, false);
		rowView.setTag(holder);
		return rowView;
	}
	
}
