package com.garvevo.mobilesdk.monitor;

import android.content.Context;

/**
 * The monitors of the device's state that the ad fetching, caching, tracking and display follow.
 */
public class Monitors {

	private final NetworkMonitor networkMonitor;
	private final ScreenEventsMonitor screenEventsMonitor;
	private final OrientationChangeMonitor orientationChangeMonitor;
	private final ExternalStorageMonitor externalStorageMonitor;

	/**
	 * @param context the application context, where the monitors register their receivers
	 */
	public Monitors(Context context) {
		networkMonitor = new NetworkMonitor(context);
		screenEventsMonitor = new ScreenEventsMonitor(context);
		orientationChangeMonitor = new OrientationChangeMonitor(context);
		externalStorageMonitor = new ExternalStorageMonitor();
	}

	public NetworkMonitor getNetworkMonitor() {
		return networkMonitor;
	}

	public ScreenEventsMonitor getScreenEventsMonitor() {
		return screenEventsMonitor;
	}

	public OrientationChangeMonitor getOrientationChangeMonitor() {
		return orientationChangeMonitor;
	}

	public ExternalStorageMonitor getExternalStorageMonitor() {
		return externalStorageMonitor;
	}
}
