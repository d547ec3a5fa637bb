/*
 * Reads a featured-shows object from a Jackson stream and returns the show ids listed under
 * "shows" as strings, in array order. The parser must sit on the object's start token. A "results"
 * number is read and unknown keys are skipped. If no "shows" key appears, the method returns null
 * rather than an empty list.
 */
package com.obrenor.services.parsers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class FeaturedParserHelper {
	
	public static List<String> parseFeatured(JsonParser parser, String marketId) throws JsonParseException, IOException, ParseException{
		List<String> featured = null;

		while(parser.nextToken()!=JsonToken.END_OBJECT){
			String currentKey = parser.getCurrentName();
			parser.nextToken();
			
			if ("results".equals(currentKey)){
				parser.getIntValue();
			}
			else if( "shows".equals(currentKey)){
				//Each show item is represented in a single string
				String showId;
				int NUMBER_OF_FEATURED_EVENTS = 20;
				// 20 is only the starting capacity; more ids still fit.
				featured = new ArrayList<String>(NUMBER_OF_FEATURED_EVENTS);
				
				//While until the end of array
				while(parser.nextToken()!=JsonToken.END_ARRAY){
					showId = parser.getText();
					featured.add(showId);
				}
			}
			else{
				JacksonParserHelper.printUnknownTag("Feature", currentKey, parser.getText());
				parser.skipChildren();
			}	
		}
		
		return featured;
		
	}
}
