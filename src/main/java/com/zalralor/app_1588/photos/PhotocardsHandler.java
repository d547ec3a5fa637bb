/*
 * Subclass of Handler that adds no members or behavior.
 */
package com.zalralor.app_1588.photos;

import android.os.Handler;

public class PhotocardsHandler extends Handler {
	
}
