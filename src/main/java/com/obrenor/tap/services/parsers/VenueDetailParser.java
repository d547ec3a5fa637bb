/*
 * Builds a Venue from a "venue" response: identity, contact, coordinates, postal address, country
 * and box-office notes. The market id must be set through setMarketId before parse runs, because
 * it is passed to the Venue constructor. The venue, location, address, country and box_office
 * objects, along with id, name, line1, city and postal_code, are required, and any of them missing
 * fails the parse. Accessibility and phone are read from the venue first, and the box-office
 * values are used only when those come out empty.
 */
package com.obrenor.tap.services.parsers;

import com.obrenor.app.Utils;
import com.obrenor.app.model.Country;
import com.obrenor.app.model.Venue;
import com.obrenor.services.parsers.DefaultJSONParser;
import com.obrenor.services.parsers.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("nls")
public class VenueDetailParser extends DefaultJSONParser<Venue> {

	/**
	 * Supplied by setMarketId and read at the start of parse. If it was never set, the Venue is
	 * built with null.
	 */
	String marketId;
	
	@Override
	protected Venue parse(JSONObject json) throws ParseException {
		try {
			Venue venue = new Venue(this.marketId);
			// getJSONObject and getString throw JSONException when a key is missing; the catch
			// block converts that into ParseException, so no partial Venue escapes.
			JSONObject venueJSON = json.getJSONObject("venue");
            venue.setId(venueJSON.getString("id"));
            venue.setVenueName(venueJSON.getString("name"));
            venue.setPhone(Utils.extractPhoneNumber(venueJSON.optString("phone_info")));
            venue.setAccessibilityInfo(venueJSON.optString("accessibility"));

			JSONObject locationJSON	= venueJSON.getJSONObject("location");
            // optDouble returns NaN for a missing coordinate rather than failing.
            venue.setLatitude(locationJSON.optDouble("latitude"));
            venue.setLongitude(locationJSON.optDouble("longitude"));

			JSONObject addressJSON = locationJSON.getJSONObject("address");
            venue.setStreet(addressJSON.getString("line1"));
            venue.setCity(addressJSON.getString("city"));

            // Region is optional, so a missing object leaves the venue's region unset.
            JSONObject regionJSON = addressJSON.optJSONObject("region");
            if (regionJSON != null) {
                venue.setRegion(regionJSON.optString("abbrev"));
            }
            venue.setPostCode(addressJSON.getString("postal_code"));

            Country country = new Country();
			// Both the "country" object and its "id" are required; either missing fails the whole
			// parse.
			country.setId(addressJSON.getJSONObject("country").getString("id"));
            venue.setCountry(country);

			// Supplemental venue information
			JSONObject boxOfficeJSON = venueJSON.getJSONObject("box_office");
            venue.setParkingInfo(boxOfficeJSON.optString("parking_info"));
            venue.setTransportationInfo(boxOfficeJSON.optString("public_transit_info"));
            venue.setMiscInfo(boxOfficeJSON.optString("misc_info"));
            venue.setGeneralInfo(boxOfficeJSON.optString("general_info"));
            venue.setDirectionInfo(boxOfficeJSON.optString("directions"));

            // The box-office accessibility text is used only when the venue-level value is empty.
            // When both exist, the venue-level value wins.
            if (Utils.isEmpty(venue.getAccessibilityInfo())) {
                venue.setAccessibilityInfo(boxOfficeJSON.optString("accessibility"));
            }

            // Same fallback for the phone. The box-office phone_info is extracted only when the
            // venue-level extraction produced an empty result.
            if (Utils.isEmpty(venue.getPhone())) {
                venue.setPhone(Utils.extractPhoneNumber(boxOfficeJSON.optString("phone_info")));
            }

			return venue;

		} catch (JSONException e) {
			throw new ParseException(this.getClass().getSimpleName()+".parse(JSONObject) " + e.getMessage());
		}
	}

	public void setMarketId(String marketId) {
		this.marketId = marketId;
	}

}
