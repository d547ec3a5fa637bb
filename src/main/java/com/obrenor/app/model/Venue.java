/*
 * Holds one venue's details, address, coordinates and information texts as plain fields with
 * getters and setters, plus three derived views: a name for sorting, an address line and a check
 * for whether the address is filled in. The derived methods read the fields at call time, so they
 * reflect whatever setters ran last. The address line is built through one private helper that
 * trims each part and adds a separator only between non-empty parts.
 */
package com.obrenor.app.model;

/**
 * A venue.
 */
public class Venue extends AbstractEntity {

	private static final long serialVersionUID = 1L;

	private String marketId;
	private String venueName;
	private String seatingChartURL;
	private String accessibilityInfo;
	private String phone;
	private String street;
	private String city;
	private String region;
	private String postCode;
	private Country country;
	private String imageURL;
	/**
	 * Primitive coordinates start at 0.0 and cannot be null, so an unset position can't be told
	 * apart from 0,0 here.
	 */
	private double latitude;
	private double longitude;
	private String generalInfo;
	private String directionInfo;
	private String parkingInfo;
	private String transportationInfo;
	private String miscInfo;

	public Venue() {
	}

	public Venue(String marketId) {
		this.marketId = marketId;
	}

	public String getMarketId() {
		return marketId;
	}

	public void setMarketId(String marketId) {
		this.marketId = marketId;
	}

	public String getVenueName() {
		return venueName;
	}

	public void setVenueName(String venueName) {
		this.venueName = venueName;
	}

	public String getSeatingChartURL() {
		return seatingChartURL;
	}

	public void setSeatingChartURL(String seatingChartURL) {
		this.seatingChartURL = seatingChartURL;
	}

	public String getAccessibilityInfo() {
		return accessibilityInfo;
	}

	public void setAccessibilityInfo(String accessibilityInfo) {
		this.accessibilityInfo = accessibilityInfo;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getPostCode() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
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

	public String getGeneralInfo() {
		return generalInfo;
	}

	public void setGeneralInfo(String generalInfo) {
		this.generalInfo = generalInfo;
	}

	public String getDirectionInfo() {
		return directionInfo;
	}

	public void setDirectionInfo(String directionInfo) {
		this.directionInfo = directionInfo;
	}

	public String getParkingInfo() {
		return parkingInfo;
	}

	public void setParkingInfo(String parkingInfo) {
		this.parkingInfo = parkingInfo;
	}

	public String getTransportationInfo() {
		return transportationInfo;
	}

	public void setTransportationInfo(String transportationInfo) {
		this.transportationInfo = transportationInfo;
	}

	public String getMiscInfo() {
		return miscInfo;
	}

	public void setMiscInfo(String miscInfo) {
		this.miscInfo = miscInfo;
	}

	/** The name without a leading "The ", for sorting and filtering. */
	public String getSortingAndFilteringName() {
		if (venueName == null) {
			return null;
		}
		String name = venueName.trim();
		// Only an exact "The " or "the " prefix after trimming is dropped, so "  The Forum " gives
		// "Forum" while "THE Forum" and a bare "The" stay as they are.
		if (name.startsWith("The ") || name.startsWith("the ")) {
			name = name.substring(4);
		}
		return name;
	}

	/** "street, city, region postcode", leaving out the parts that are empty. */
	public String getFormattedAddress() {
		StringBuilder sb = new StringBuilder();
		append(sb, ", ", street);
		append(sb, ", ", city);
		append(sb, ", ", region);
		// The postcode follows the region after a space when a region is present and after a comma
		// otherwise: "1 Main St", "Springfield", "IL", "62701" gives "1 Main St, Springfield, IL
		// 62701", and with no region it gives "1 Main St, Springfield, 62701".
		append(sb, region != null && region.trim().length() > 0 ? " " : ", ", postCode);
		return sb.toString();
	}

	private static void append(StringBuilder sb, String separator, String part) {
		if (part != null && part.trim().length() > 0) {
			// The separator is written only after some earlier part, so a missing street or city
			// leaves no leading or doubled comma; parts that are null or only spaces are skipped
			// entirely.
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(part.trim());
		}
	}

	/** Whether the venue lacks the details (address) that a venue detail call gives. */
	public boolean hasMissingData() {
		// Tests only for null or zero length, without trimming, so a street of spaces counts as
		// present here even though the address formatting leaves it out.
		return street == null || street.length() == 0 || city == null || city.length() == 0;
	}

}
