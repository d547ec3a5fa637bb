/*
 * Stand-in for Google Maps (Google Play services), which no registry serves: a plain renderer that
 * keeps the markers and camera the app sets and draws the markers as dots, with their info windows.
 * Only the members the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

/** A move of the camera: to show the given area. */
public final class CameraUpdate {

	final LatLngBounds bounds;
	final int padding;

	CameraUpdate(LatLngBounds bounds, int padding) {
		this.bounds = bounds;
		this.padding = padding;
	}
}
