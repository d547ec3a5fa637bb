/*
 * Gallery page that inflates its container layout into itself and puts the TouchImageView from it
 * into the inherited imageView field, with gallery mode and zoom turned on. It also keeps the
 * large ProgressView so callers can show or hide it.
 */
package com.zalralor.views;

import android.app.Activity;
import android.view.LayoutInflater;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractGalleryImageView;

public class GalleryImageView extends AbstractGalleryImageView {
	
	public static final String TAG_GALLERY_IMAGE_VIEW = GalleryImageView.class.getName();
	
	private ProgressView progress;
	
	public GalleryImageView(Activity activity) {
		super(activity);
		// init runs inside the constructor, so the views exist as soon as construction ends.
		init();
	}
	
	/* (non-Javadoc)
	 * @see com.zalralor.framework.AbstractGalleryImageView#init()
	 */
	@Override
	protected void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.gallery_image_view_container, this);

		imageView = (TouchImageView) findViewById(R.id.imageView);
		imageView.setInGallery(true);
		imageView.setZoomEnabled(true);		
		progress = (ProgressView) findViewById(R.id.progress_component_large);

	}
	
	public void setProgressVisibility(int visibility) {
		progress.setVisibility(visibility);
	}
	
}
