/*
 * When its broadcast arrives, empties the livestream image cache and then the general image cache,
 * logging any exception instead of letting it escape onReceive.
 */
package com.zalralor.app_1588;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalralor.dataaccess.ImageAccess;

public class LowStorageSpaceBroadcastReceiver extends BroadcastReceiver {
	
	public static final String TAG = LowStorageSpaceBroadcastReceiver.class.getName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
	        try {
	        	// The livestream cache is cleared first, so an exception here also skips the
	        	// general cache clear.
	        	ImageAccess.clearLivestreamCache();
	        	ImageAccess.clearCache();
	        } catch (Exception e) {
	        	Log.e(TAG, "", e);
	        }
	}

}
