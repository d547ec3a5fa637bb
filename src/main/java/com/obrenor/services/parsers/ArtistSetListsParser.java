/*
 * Reads the "setlists" array of a JSON object into SetList objects. Each entry gets a new Artist
 * filled from its artist_name and artist_tap_id. Every key is fetched with a getter that throws
 * when the key is missing, so one incomplete entry turns the whole call into a ParseException.
 */
package com.obrenor.services.parsers;

import com.obrenor.app.model.Artist;
import com.obrenor.app.model.SetList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArtistSetListsParser extends DefaultJSONParser<List<SetList>> 
{

	private static Logger logger = LoggerFactory.getLogger(ArtistSetListsParser.class);

	@Override
	protected List<SetList> parse(JSONObject json) throws ParseException 
	{
        
		List<SetList> setlists = new ArrayList<SetList>();
		
		try
		{
            JSONArray setListsJSON = json.getJSONArray("setlists");
            // Entries keep their array order in the result.
            for (int i = 0; i < setListsJSON.length(); i++) 
            {
                setlists.add( parseSetList(setListsJSON.getJSONObject(i)) );
            }
            
			return setlists;
		} catch (JSONException e) 
		{
			throw new ParseException(this.getClass().getSimpleName() + ".parse(JSONObject) " + e.getMessage());
		}
		
	}

	/**
	 * The JSONException it may throw is wrapped by parse. The ParseException from date parsing
	 * passes straight through.
	 */
	private static SetList parseSetList(JSONObject json) throws JSONException, ParseException
	{
		
		SetList setlist = new SetList();
		Artist artist = new Artist();
		
		setlist.setArtist(artist);
		
		setlist.setServerId(json.getString("setlist_id"));
		setlist.setTourName(json.getString("tour_name"));
		setlist.setMusicBrainzId(json.getString("mbid"));
		// performance_date must be text that DateParserHelper.parseISO8601Date accepts.
		setlist.setPerformanceDate(DateParserHelper.parseISO8601Date( json.getString("performance_date") ) );
		setlist.setVenueName(json.getString("venue_name"));
		setlist.setVenueCityState(json.getString("venue_location"));
		
		artist.setArtistName(json.getString("artist_name"));
		artist.setTapId(json.getString("artist_tap_id"));
		
		return setlist;
	}
}
