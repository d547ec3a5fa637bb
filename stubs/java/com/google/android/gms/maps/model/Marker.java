/*
 * Stand-in for Google Maps (Google Play services), which no registry serves: a plain renderer that
 * keeps the markers and camera the app sets and draws the markers as dots, with their info windows.
 * Only the members the app calls.
 */
package com.google.android.gms.maps.model;

/** A marker on a map; the map (its Host) shows its info window and removes it. */
public final class Marker {

	/** What a marker asks of the map that holds it. */
	public interface Host {
		void showInfoWindow(Marker marker);

		boolean isInfoWindowShown(Marker marker);

		void remove(Marker marker);
	}

	private final Host host;
	private final MarkerOptions options;

	public Marker(Host host, MarkerOptions options) {
		this.host = host;
		this.options = options;
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public String getTitle() {
		return options.getTitle();
	}

	public String getSnippet() {
		return options.getSnippet();
	}

	public void showInfoWindow() {
		host.showInfoWindow(this);
	}

	public boolean isInfoWindowShown() {
		return host.isInfoWindowShown(this);
	}

	public void remove() {
		host.remove(this);
	}
}
