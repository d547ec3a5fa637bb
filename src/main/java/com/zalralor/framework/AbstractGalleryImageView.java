package com.zalralor.framework;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.zalralor.views.ProgressView;
import com.zalralor.views.TouchImageView;

/** One page of a gallery: a zoomable image with its progress view, built by init(). */
public abstract class AbstractGalleryImageView extends RelativeLayout {

	protected TouchImageView imageView;
	protected ProgressView progress;

	public AbstractGalleryImageView(Activity activity) {
		super(activity);
	}

	protected abstract void init();

	public TouchImageView getImageView() {
		return imageView;
	}
}
