package com.zalralor.framework;

import com.zalralor.views.ThreadedImageView;

/** A scrolling view with a header image that moves slower than its content. */
public interface ParallaxInterface {

	public ThreadedImageView getParallaxImage();

	public void setParallaxImageOffset(int offset);

	public void setViewOffset(int offset);
}
