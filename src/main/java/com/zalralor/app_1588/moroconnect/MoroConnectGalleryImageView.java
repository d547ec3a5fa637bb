/*
 * Gallery cell that inflates its layout into itself and keeps its TouchImageView, flagged as shown
 * in a gallery.
 */
package com.zalralor.app_1588.moroconnect;

import android.app.Activity;
import android.view.LayoutInflater;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractGalleryImageView;
import com.zalralor.views.TouchImageView;

class MoroConnectGalleryImageView extends AbstractGalleryImageView {
	static final String TAG = MoroConnectGalleryImageView.class.getName();

	MoroConnectGalleryImageView(Activity activity) {
		super(activity);
		// Run from the constructor, so imageView is set before the adapter hands getImageView() to
		// the bitmap loader.
		init();
	}

	@Override
	protected void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.moro_connect_gallery_image, this);
		imageView = (TouchImageView) findViewById(R.id.imageView);
		imageView.setInGallery(true);
	}
}
