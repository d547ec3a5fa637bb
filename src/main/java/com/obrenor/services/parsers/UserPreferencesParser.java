/*
 * Maps a user-preferences JSONObject onto UserPreferences. The three notification flags under
 * "prefs", and the location settings inside it, are copied only when their keys exist, so absent
 * keys leave the model's defaults. Any org.json failure is turned into a ParseException.
 */
package com.obrenor.services.parsers;

import com.obrenor.app.model.Artist;
import com.obrenor.app.model.Event;
import com.obrenor.app.model.UserPreferences;
import com.obrenor.app.model.Venue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Favorite lists are not parsed; their parsers return empty lists.
public class UserPreferencesParser extends DefaultJSONParser<UserPreferences> {

	@Override
	protected UserPreferences parse(JSONObject json) throws ParseException {
		
		UserPreferences prefs = new UserPreferences();
		
		try { 
			// "prefs" is required; a missing key or a non-object value throws JSONException, which
			// the catch below rethrows.
			JSONObject prefsJSON = json.getJSONObject("prefs");
			
			// getBoolean also accepts the strings "true" and "false" in any case, and throws for
			// other values.
			if(prefsJSON.has("ANNOUNCE_NOTIFY_ENABLED"))
				prefs.setNotifyAnnouncement(prefsJSON.getBoolean("ANNOUNCE_NOTIFY_ENABLED"));
											  
			if(prefsJSON.has("LASTMINUTE_NOTIFY_ENABLED"))
				prefs.setNotifyLastMinute(prefsJSON.getBoolean("LASTMINUTE_NOTIFY_ENABLED"));
			
			if(prefsJSON.has("RECORDING_NOTIFY_ENABLED"))
				prefs.setNotifyLiveRecording(prefsJSON.getBoolean("RECORDING_NOTIFY_ENABLED"));
			
			if(prefsJSON.has("location")) {
				JSONObject locationJSON = prefsJSON.getJSONObject("location");

				if(locationJSON.has("location_set"))
					prefs.setAutoLocation(locationJSON.getBoolean("location_set"));
					
				if(locationJSON.has("postal_code"))
					prefs.setPostCode(locationJSON.getString("postal_code"));
				
				if(locationJSON.has("country_id"))
					prefs.setCountryId(locationJSON.getInt("country_id"));
				
				if(locationJSON.has("radius"))
					prefs.setRadius(locationJSON.getInt("radius"));
				
				if(locationJSON.has("market_id"))
					prefs.setMarketId(locationJSON.getInt("market_id"));
				
			}
			
			// getJSONArray throws when a key is absent or not an array, so all three favourites
			// arrays must be present even though their contents are discarded.
			prefs.setFavoriteArtists(parseFavoriteArtists(json.getJSONArray("tap_artists")));
			prefs.setFavoriteVenues(parseFavoriteVenues(json.getJSONArray("tap_venues")));
			prefs.setFavoriteEvents(parseFavoriteEvents(json.getJSONArray("tap_shows")));
			
			return prefs;
		
		} catch (JSONException e) {
			// The message is prefixed with the class's simple name and the method signature before
			// the original message.
			throw new ParseException(getClass().getSimpleName() + ".parse(JSONObject) " + e.getMessage());
		}
	}
	
	
	private List<Artist> parseFavoriteArtists(JSONArray json) throws ParseException {
		
		List<Artist> favArtists = new ArrayList<Artist>();
		
		return favArtists;
	}
	
	private List<Venue> parseFavoriteVenues(JSONArray json) throws ParseException {
		
		List<Venue> favVenues = new ArrayList<Venue>();
		
		return favVenues;
	}
	
	private List<Event> parseFavoriteEvents(JSONArray json) throws ParseException {
		
		List<Event> favEvents = new ArrayList<Event>();
		
		return favEvents;
	}
}
