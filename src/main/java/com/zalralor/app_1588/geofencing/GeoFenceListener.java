/*
 * Callbacks for fence events; GeoFencingHelper invokes only showDialog.
 */
package com.zalralor.app_1588.geofencing;

public abstract class GeoFenceListener {
	public abstract void showDialog(GeoFence geoFence);
	public abstract void enterFence(GeoFence geoFence);
	public abstract void exitFence(GeoFence geoFence);
}
