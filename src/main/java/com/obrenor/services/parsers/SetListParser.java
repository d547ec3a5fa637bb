/*
 * Maps a set-list JSON object to a SetList with its Artist and songs. Venue, tour, date, artist
 * and song names are required, so any missing one raises JSONException, which becomes a
 * ParseException. The song links, encore flag and sequence fall back to defaults.
 */
package com.obrenor.services.parsers;

import com.obrenor.app.model.Artist;
import com.obrenor.app.model.SetList;
import com.obrenor.app.model.Song;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetListParser extends DefaultJSONParser<SetList> {
	
	private static Logger logger = LoggerFactory.getLogger(SetListParser.class);

	@Override
	protected SetList parse(JSONObject json) throws ParseException {
		try {
			SetList setlist = new SetList();
			setlist.setVenueName(json.getString("venue_name"));
			setlist.setVenueCityState(json.getString("venue_location"));
			setlist.setTourName(json.getString("tour_name"));
			// The performance date must be an ISO 8601 string for DateParserHelper.
			setlist.setPerformanceDate(DateParserHelper.parseISO8601Date(json.getString("performance_date")));
			
			Artist artist = new Artist();
			setlist.setArtist(artist);
			artist.setTapId(json.getString("artist_tap_id"));
			// The artist name has to be set before the song loop, because each song copies it.
			artist.setArtistName(json.getString("artist_name"));

			List<Song> songs = new ArrayList<Song>();
			JSONArray jsonArray = json.getJSONArray("songs");
			for (int i = 0; i < jsonArray.length(); i++) {
				songs.add(parseSong(jsonArray.getJSONObject(i), artist));				
			}
			setlist.setSongs(songs);

			return setlist;
		} catch (JSONException e) {
			throw new ParseException(getClass().getSimpleName()
					+ ".parse(JSONObject) " + e.getMessage());
		}
	}

	private static Song parseSong(JSONObject json, Artist artist) throws JSONException, ParseException {
		Song song = new Song();
		
		song.setName(json.getString("name"));
		song.setArtistName(artist.getArtistName());
		song.setBuyUrl(json.optString("itms_buy_url"));
		song.setPreviewUrl(json.optString("itms_preview_url"));
		// A missing is_encore means not an encore, and a missing sequence means 0.
		song.setEncore(json.optBoolean("is_encore", false));
		song.setSequence(json.optInt("sequence",0));
		
		return song;
	}

}
