package com.obrenor.mobile.android.library.tmcheckout.imagecache;

/**
 * Sizes, in pixels, of the images shown by {@link WebImageView}.
 */
public enum ImageDimension {
	EVENT_SUMMARY(100, 100);

	private final int width;
	private final int height;

	ImageDimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
