package com.garvevo.mobilesdk.monitor;

import android.os.Environment;

/**
 * Tells whether the external storage, where the ad cache lives, can be read and written.
 */
public class ExternalStorageMonitor {

	public boolean ismExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public boolean ismExternalStorageWriteable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
