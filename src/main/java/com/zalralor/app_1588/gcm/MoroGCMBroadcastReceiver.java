/*
 * Points the GCM library's broadcast receiver at GCMIntentService by returning that class's name.
 */
package com.zalralor.app_1588.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class MoroGCMBroadcastReceiver extends GCMBroadcastReceiver {

	public static final String TAG = MoroGCMBroadcastReceiver.class.getName();
	
	@Override
	public String getGCMIntentServiceClassName(Context context) {
		return GCMIntentService.class.getName();
	}
}
