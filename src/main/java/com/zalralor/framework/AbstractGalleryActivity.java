package com.zalralor.framework;

/** A screen paging through full-size images with an AbstractGalleryAdapter. */
public abstract class AbstractGalleryActivity extends AbstractActivityII {

	protected AbstractGalleryAdapter galleryAdapter;
	protected int lastPosition = -1;
}
