package com.obrenor.services.parsers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** The IAS reply to a favorite update by artist name: <code>{"success": true, "artists": ["id", ...]}</code>. */
public class DoFavoriteScrapedArtistParser extends DefaultJSONParser<List<String>> {
	@Override
	protected List<String> parse(JSONObject json) throws ParseException {
		List<String> ids = new ArrayList<String>();
		JSONArray artists = json.optJSONArray("artists");
		if (artists != null) {
			for (int i = 0; i < artists.length(); i++) {
				ids.add(artists.optString(i));
			}
		}
		return ids;
	}
}
