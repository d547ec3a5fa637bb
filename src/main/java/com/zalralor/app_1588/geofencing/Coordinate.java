/*
 * Holds one fence point as an immutable latitude and longitude pair that can be serialized and
 * compared by value.
 */
package com.zalralor.app_1588.geofencing;

import java.io.Serializable;

/**
 * A latitude/longitude point of a geo fence.
 */
public class Coordinate implements Serializable {
	private static final long serialVersionUID = 1L;

	private final double latitude;
	private final double longitude;

	public Coordinate(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Coordinate) {
			Coordinate c = (Coordinate) o;
			// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which
			// matches the Double hash codes used below, so equal points always hash alike.
			return Double.compare(c.latitude, latitude) == 0 && Double.compare(c.longitude, longitude) == 0;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return 31 * Double.valueOf(latitude).hashCode() + Double.valueOf(longitude).hashCode();
	}
}
