/*
 * Supplies views for an infinite gallery. Each call to makeImageView creates a new
 * GalleryImageView, reads the photo URL stored under the inherited urlKey and asks BitmapManager
 * to load it into the view's image. The scale type is copied into every load request, and the
 * view's progress indicator is hidden once the image has finished loading.
 */
package com.zalralor.app_1588.photos;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.framework.AbstractInfiniteBaseAdapter;
import com.zalralor.models.DataRow;
import com.zalralor.views.GalleryImageView;

public class InfiniteGalleryAdapter extends AbstractInfiniteBaseAdapter {

	private ImageView.ScaleType scaleType;
	
	public InfiniteGalleryAdapter(Activity activity) {
		super(activity);
	}
	
	public void setScaleType(ImageView.ScaleType scaleType) {
		this.scaleType = scaleType;
	}
	
	@Override
	protected View makeImageView(final int position) {
		final GalleryImageView view = new GalleryImageView(mActivity);
		DataRow photo = items.get(position);
		String imageUrl = photo.getValue(urlKey);
		BitmapManager.Parameters params = new BitmapManager.Parameters(imageUrl, view.getImageView());
		// This is null unless setScaleType was called first; views made before a later
		// setScaleType call keep the value they were given.
		params.scaleType = scaleType;
		params.imageFinished = new Runnable() {
			public void run() {
				view.setProgressVisibility(View.GONE);
			}
		};
		
		bitmapMgr.loadBitmap(params);
		return view;
	}
	
}
