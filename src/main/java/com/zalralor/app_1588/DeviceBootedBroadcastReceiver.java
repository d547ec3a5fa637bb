/*
 * Handles a broadcast by writing one info-level log line and doing nothing else.
 */
package com.zalralor.app_1588;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DeviceBootedBroadcastReceiver extends BroadcastReceiver {
	public static final String TAG = DeviceBootedBroadcastReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "MoRo device booted broadcast received");
	}

}
