/*
 * Logs each location fix at debug level under a tag chosen at construction, which is the class
 * name by default. Status changes and provider enable or disable events are ignored.
 */
package com.zalralor.events;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;

/** A MoroLocationListener that logs each fix under its tag; subclasses call super.onLocationChanged. */
public class LocationAdapter implements MoroLocationListener {
	public static final String TAG = LocationAdapter.class.getName();

	/**
	 * Set once by a constructor; it is the log tag for every fix this listener reports.
	 */
	private String tag;

	public LocationAdapter() {
		this(TAG);
	}

	public LocationAdapter(String tag) {
		this.tag = tag;
	}

	public void onLocationChanged(Location location) {
		// A null fix is skipped instead of logged.
		if (location != null) {
			Log.d(tag, "Location changed: " + location.getLatitude() + "," + location.getLongitude());
		}
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
