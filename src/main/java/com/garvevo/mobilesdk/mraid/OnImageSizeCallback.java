package com.garvevo.mobilesdk.mraid;

/**
 * Receives the size, as the ad's page reports it, of the image of a simple (image) ad.
 */
public interface OnImageSizeCallback {
	void onImageSize(int width, int height);
}
