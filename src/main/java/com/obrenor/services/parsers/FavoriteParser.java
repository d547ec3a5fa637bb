/*
 * Turns a favorites JSON response into a Market holding three adapter lists: artists from
 * "tap_artists", events from "tap_shows" and venues from "tap_venues", each parsed only if its key
 * is present. The market id comes from a field that setMarketId must fill before parse runs;
 * otherwise the market gets a null id. Each list is built by reading tap_id and tap_name from
 * every array entry, wrapping the model in an adapter item with a section taken from the list, and
 * adding it. JSON and SQL failures are printed and rethrown as ParseException prefixed with the
 * class name.
 */
package com.obrenor.services.parsers;

import com.obrenor.app.Utils;
import com.obrenor.app.model.Artist;
import com.obrenor.app.model.Event;
import com.obrenor.app.model.Market;
import com.obrenor.app.model.Venue;
import com.obrenor.app.model.ui.AdapterItemArtist;
import com.obrenor.app.model.ui.AdapterItemEvent;
import com.obrenor.app.model.ui.AdapterItemVenue;
import com.obrenor.app.model.ui.AdapterListArtist;
import com.obrenor.app.model.ui.AdapterListEvent;
import com.obrenor.app.model.ui.AdapterListVenue;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FavoriteParser extends DefaultJSONParser<Market>{
	private static Logger logger = LoggerFactory.getLogger(FavoriteParser.class);
	/**
	 * Read by parse and null until setMarketId is called.
	 */
	String marketId; 
	@Override
    protected Market parse(JSONObject json) throws ParseException {
		try {
			Market market = new Market();
			market.setId(marketId);
			
			if(json.has("tap_artists")){
				JSONArray jarr = json.getJSONArray("tap_artists");
				AdapterListArtist alist = parseWriteFavorArtist(jarr);
				market.setArtistList(alist);
			}
			if(json.has("tap_shows")){
				JSONArray jarr = json.getJSONArray("tap_shows");
				AdapterListEvent elist = parseWriteFavorEvents(jarr);
				market.setEventList(elist);
			}
			if(json.has("tap_venues")){
				JSONArray jarr = json.getJSONArray("tap_venues");
				AdapterListVenue vlist = parseWriteFavorVenue(jarr);
				market.setVenueList(vlist);
			}
			return market;
		} catch (JSONException e) {
			e.printStackTrace();
			 throw new ParseException(getClass().getSimpleName() + 
                     ".parse(JSONObject) " + e.getMessage());
		}catch (SQLException e) {
			e.printStackTrace();
			 throw new ParseException(getClass().getSimpleName() + 
                     ".parse(JSONObject) " + e.getMessage());
		} 
	}
	
	/**
	 * Parse the favorite events into an adapter list
	 * @param parser
	 * @throws JSONException
	 * @throws SQLException
	 */
	private  AdapterListEvent parseWriteFavorEvents(JSONArray parser)throws JSONException,SQLException{
		AdapterListEvent alist = new AdapterListEvent(0);
		for(int i=0;i< parser.length();i++){
			JSONObject jobj = parser.getJSONObject(i);
			// getString throws JSONException when tap_id or tap_name is missing, which aborts the
			// whole parse as a ParseException rather than skipping the entry. The venue loop below
			// behaves the same way.
			String tap_id = jobj.getString("tap_id");
			String tap_name =jobj.getString("tap_name");
			//create the event object for favorites
			Event event  = new Event(tap_id, tap_name);
			AdapterItemEvent item = new  AdapterItemEvent(event, alist.getSection(event));
			alist.addEvent(item);
		}
		return alist;
	}
	
	private  AdapterListVenue parseWriteFavorVenue(JSONArray parser) throws JSONException,SQLException{
		AdapterListVenue alist = new AdapterListVenue(4);
		for(int i=0;i< parser.length();i++){
			JSONObject jobj = parser.getJSONObject(i);
			String tap_id = jobj.getString("tap_id");
			String tap_name =jobj.getString("tap_name");
			//create the venue object for favorites
			Venue venue = new Venue();
			venue.setId(tap_id);
			venue.setVenueName(tap_name);
			AdapterItemVenue item = new AdapterItemVenue(venue, alist.getSection(venue));
			alist.addVenue(item);
			
		}
		return alist;
	}
	
	private  AdapterListArtist parseWriteFavorArtist(JSONArray parser) throws JSONException,SQLException{
		AdapterListArtist alist = new AdapterListArtist(4);
		for(int i=0;i< parser.length();i++){
			JSONObject jobj = parser.getJSONObject(i);
			// Artists use optString, so missing keys give empty strings instead of failing, and a
			// blank tap_name falls back to "name".
			String tap_id = jobj.optString("tap_id");
			String tap_name =jobj.optString("tap_name");
			if(Utils.isEmpty(tap_name))
				tap_name = jobj.optString("name");
			// ignore defaults to false when absent. org.json's getBoolean throws if the value is
			// neither a boolean nor the string "true" or "false".
			boolean isIgnored = false;
			//Check if the ignore flag is present
			if(jobj.has("ignore"))
				isIgnored = jobj.getBoolean("ignore");
			//create the artist object for favorites
			Artist artist = new Artist();
			artist.setTapId(tap_id);
			artist.setArtistName(tap_name);
			
			//Only add the artists that are not ignored
			if(!isIgnored && !Utils.isEmpty(tap_id)){
				String section = alist.getSection(artist);
	          	if(section!=null){
	      			AdapterItemArtist item = new  AdapterItemArtist(artist,section);
	      			alist.addArtist(item);
	          	}
				
			}
			
			
		}
		return alist;
	}




	public void setMarketId(String marketId) {
		this.marketId = marketId;
	}

}
