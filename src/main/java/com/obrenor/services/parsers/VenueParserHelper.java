/*
 * Reads venues from a Jackson stream, singly or as an array, copying identity, address,
 * coordinates and a seating-chart image URL into Venue objects. The array form calls parseVenue
 * once per element and relies on it to stop on each element's END_OBJECT. The market id is passed
 * to the Venue constructor: the single-venue overload supplies an empty string, and the list
 * overload without a market supplies null.
 */
package com.obrenor.services.parsers;

import com.obrenor.app.model.Venue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class VenueParserHelper {
	
	static List<Venue> parseVenues(JsonParser jParser) throws JsonParseException, IOException, ParseException {
		return parseVenues(jParser, null);
	}
	
	/**
	 * Expects the parser on START_ARRAY; each nextToken moves to the next START_OBJECT or to
	 * END_ARRAY, so an empty array gives an empty list.
	 */
	static List<Venue> parseVenues(JsonParser jParser, String marketId) throws JsonParseException, IOException, ParseException {
		List<Venue> list = new ArrayList<Venue>();
		
		while(jParser.nextToken() != JsonToken.END_ARRAY){
			Venue venue = VenueParserHelper.parseVenue(jParser, marketId);
			list.add(venue);
		}
		return list;
	}
	
	public static Venue parseVenue(JsonParser jParser) throws ParseException, JsonParseException, IOException {
		return VenueParserHelper.parseVenue(jParser, "");
	}
	
	public static Venue parseVenue(JsonParser jParser, String marketId) throws ParseException, JsonParseException, IOException {
		Venue 	venue 	 		= new Venue(marketId);
		String  fieldname 		= "";
		
		while(jParser.nextToken() != JsonToken.END_OBJECT){
			fieldname = jParser.getCurrentName();
			jParser.nextToken(); //move to value, or START_OBJECT/START_ARRAY
			
			if("id".equals(fieldname)) {
				venue.setId(jParser.getText());
			} else if("name".equals(fieldname)) {
				// Both name and venue_name set the same field, and whichever appears later in the
				// object wins.
				venue.setVenueName(jParser.getText());
			} else if("venue_name".equals(fieldname)) {
				venue.setVenueName(jParser.getText());
			} else if("street".equals(fieldname)) {
				venue.setStreet(jParser.getText());
			} else if("location".equals(fieldname)) { 
				// Only address.city is read from the location object, and its other entries are
				// skipped whole.
				while(jParser.nextToken() != JsonToken.END_OBJECT) {
					String name = jParser.getCurrentName();
					jParser.nextToken();
					if("address".equals(name)) {
						while(jParser.nextToken() != JsonToken.END_OBJECT) {
							String addressChild = jParser.getCurrentName();
							jParser.nextToken();
							// skipChildren passes over country and region in full; any other
							// address field is left to the loop's next nextToken.
							if("country".equals(addressChild) || "region".equals(addressChild)) {

								jParser.skipChildren();
							}
							if("city".equals(addressChild)) {
								venue.setCity(jParser.getText());
							}
						}
					} else {
						jParser.skipChildren();
					}
				}
			} else if("state".equals(fieldname)) {
				venue.setRegion(jParser.getText());
			} else if("zip".equals(fieldname)) {
				venue.setPostCode(jParser.getText());
			} else if("lat".equals(fieldname)) {
				venue.setLatitude(jParser.getDoubleValue());
			} else if("long".equals(fieldname)) {
				venue.setLongitude(jParser.getDoubleValue());
			} else if("images".equals(fieldname)) { //Seating Chart is  in the images array 
				while (jParser.nextToken() != JsonToken.END_ARRAY) {
					// Reset for each image, so a seating-chart flag or URL from one image never
					// leaks into the next.
					boolean settingChartType = false;
					String seatingChartTypeUrl = "";
					
			           while (jParser.nextToken() != JsonToken.END_OBJECT) {
			        	   String name = jParser.getCurrentName();
			        	   jParser.nextToken();
			        	   if("type".equals(name)) {
			        		   if("seatingchart".equals(jParser.getText())){
			        			   settingChartType = true;
			        		   }
			        	   }  else if("location".equals(name)) {
			        		   seatingChartTypeUrl = jParser.getText();
			        	   }  else {
			        		   JacksonParserHelper.printUnknownTag("Venue.image images",name, jParser.getText());
			        		   jParser.skipChildren();
			        	   }
			           }
			           // Checked only after the whole image object is read, so type and location
			           // may come in either order. With several seatingchart images the last one's
			           // URL wins, and one without a location sets an empty URL.
			           if(settingChartType) {
			        	   venue.setSeatingChartURL(seatingChartTypeUrl);
			           }
			        }
			} else {
				JacksonParserHelper.printUnknownTag("Venue", fieldname, jParser.getText());
				jParser.skipChildren();
			}
		}
		
		return venue;
	}
}
