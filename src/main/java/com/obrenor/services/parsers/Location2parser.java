/*
 * Builds a LocationResponse from a JSON object, turning each entry of an optional "shows" array
 * into a Show and copying an optional "success" flag, and wraps any JSON error in a
 * ParseException.
 */
package com.obrenor.services.parsers;

import com.obrenor.app.model.LocationResponse;
import com.obrenor.app.model.Show;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Location2parser extends DefaultJSONParser<LocationResponse> {
	
	private static Logger logger = LoggerFactory.getLogger(Location2parser.class);
	
	@Override
	protected LocationResponse parse(JSONObject jsonObj) throws ParseException {
		
		try {
			
			logger.info("Parsing location");
			LocationResponse lr = new LocationResponse();
			// Show
			if(jsonObj.has("shows")){
				JSONArray jsonArray = jsonObj.getJSONArray("shows");
				for (int i=0; i < jsonArray.length(); i++) {
					JSONObject localJsonObj = jsonArray.getJSONObject(i);
					Show s = new Show();
					// A missing "show_name" or "tap_id" throws here and aborts the whole parse, so
					// no partial list is returned.
					s.setName(localJsonObj.getString("show_name"));
					s.setTapId(localJsonObj.getString("tap_id"));
					lr.addShow(s);
				}
			}
			// Without a "success" key the response is left unset.
			if(jsonObj.has("success")){
				lr.setResponse(jsonObj.getBoolean("success"));
			}
			return lr;
		} catch (JSONException e) {
			e.printStackTrace();
			// The message is prefixed with the class and method name.
			throw new ParseException(getClass().getSimpleName() + 
					".parse(JSONObject) " + e.getMessage());
		}
	}
}
