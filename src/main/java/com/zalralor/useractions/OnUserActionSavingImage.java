/*
 * Declares a callback for a saved image that receives its file path.
 */
package com.zalralor.useractions;

public interface OnUserActionSavingImage extends MoroActionCallback {
	
	void onImageSaved(String imagePath);
	
}
