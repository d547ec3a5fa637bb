/*
 * Turns an artist JSON response into an ArtistBio by reading the nested "artist" object's numeric
 * id as a string and its optional biography. JSON errors become a ParseException that carries the
 * class name and the message.
 */
package com.obrenor.tap.services.parsers;

import com.obrenor.app.model.ArtistBio;
import com.obrenor.services.parsers.DefaultJSONParser;
import com.obrenor.services.parsers.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for the Artist Bio JSON object
 *
 */

public class ArtistBioParser extends DefaultJSONParser<ArtistBio> {

	@Override
	protected ArtistBio parse(JSONObject json) throws ParseException {

        try {
            ArtistBio artist = new ArtistBio();
            JSONObject artistJSON = json.getJSONObject("artist");
            artist.setId(Integer.toString(artistJSON.getInt("id")));
            // Defaults to an empty string, so a missing "biography" key gives an empty bio rather
            // than an error.
            String bio = "";
            if (artistJSON.has("biography")) {
                bio = artistJSON.getString("biography");
            }
            artist.setBio(bio);
            return artist;
        }
        catch (JSONException e) {
            e.printStackTrace();
            throw new ParseException(getClass().getSimpleName() + ".parse(JSONObject) " + e.getMessage());
        }

	}

}
