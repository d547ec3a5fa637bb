/*
 * Turns a JSON response into a list of events, each carrying only a TAP id and a title. A missing
 * "events" array gives an empty list, but any entry without a required field fails the whole
 * parse.
 */
package com.obrenor.tap.services.parsers;

import com.obrenor.app.model.Event;
import com.obrenor.services.parsers.DefaultJSONParser;
import com.obrenor.services.parsers.ParseException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This parser is used for parsing a response which
 * returns a list of events.
 *
 */
public class TapFeatureEventParser extends DefaultJSONParser<List<Event>> {
	
	private static Logger logger = LoggerFactory.getLogger(TapFeatureEventParser.class);

	@Override
	protected List<Event> parse(JSONObject json) throws ParseException {
		List<Event> list = new ArrayList<Event>();	        		
		try {
			// optJSONArray returns null when "events" is absent or not an array, so the list comes
			// back empty rather than failing.
			JSONArray eventsJson = json.optJSONArray("events");
			if(eventsJson != null) {
			    for(int i=0;i<eventsJson.length();i++) {
					JSONObject jsonObj = eventsJson.getJSONObject(i);				
					Event event = new Event();									    			    			    			    			    			    			    
					// getString throws JSONException when "name" or "id" is missing; that aborts
					// the loop, and no partial list is returned.
					String name = jsonObj.getString("name");
			        String tapid = jsonObj.getString("id");
			        event.setTapId(tapid);
			        event.setTitle(name);
				    list.add(event);
			    }
		    }
		} catch (JSONException e) {
			// The JSON error is rewrapped as the parser framework's ParseException, prefixed with
			// the class and method name.
			throw new ParseException(this.getClass().getSimpleName()+".parse(JSONObject) " + e.getMessage());
		}
		return list;
	}

}
