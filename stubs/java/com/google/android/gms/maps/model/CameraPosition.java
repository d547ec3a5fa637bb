/*
 * Stand-in for Google Maps (Google Play services), which no registry serves: a plain renderer that
 * keeps the markers and camera the app sets and draws the markers as dots, with their info windows.
 * Only the members the app calls.
 */
package com.google.android.gms.maps.model;

/** Where the camera looks: the centre of the shown area. */
public final class CameraPosition {

	public final LatLng target;

	public CameraPosition(LatLng target) {
		this.target = target;
	}
}
