/*
 * A searched location kept in the search history: city, state and country names with coordinates,
 * plus the id, modification time and deleted flag inherited from AbstractEntity.
 */
package com.obrenor.app.model;

/**
 * A searched location kept in the search history.
 */
public class LocationSearch extends AbstractEntity {

	private static final long serialVersionUID = 1L;

	private String city;
	private String state;
	private String country;
	private double latitude;
	private double longitude;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/** "city, state, country", leaving out the parts that are empty. */
	public String getFormattedAddress() {
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { city, state, country }) {
			// Skips null and blank parts and trims the rest; city "Paris ", state null and country
			// "France" give "Paris, France", and three empty parts give an empty string.
			if (part != null && part.trim().length() > 0) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(part.trim());
			}
		}
		return sb.toString();
	}

}
