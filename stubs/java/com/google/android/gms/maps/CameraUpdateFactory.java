/*
 * Stand-in for Google Maps (Google Play services), which no registry serves: a plain renderer that
 * keeps the markers and camera the app sets and draws the markers as dots, with their info windows.
 * Only the members the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(bounds, padding);
	}
}
