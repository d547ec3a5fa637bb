/*
 * Reads an image object from a Jackson stream, starting on its START_OBJECT, and returns the text
 * of its "location" key, or the last one if the key repeats. Other keys are logged and skipped,
 * and an object without location yields the empty string.
 */
package com.obrenor.services.parsers;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class ImageParserHelper {
	
	public static String parseImage(JsonParser parser) throws ParseException, JsonParseException, IOException{
		
		String imageURL = "";
			    
	    while(parser.nextToken()!=JsonToken.END_OBJECT){
			String currentKey = parser.getCurrentName();
			parser.nextToken();
			
			if("location".equals(currentKey)){
				imageURL = parser.getText();
			}
			else{
				JacksonParserHelper.printUnknownTag("Image", currentKey, parser.getText()); 
				parser.skipChildren();
			}
		}
		
		
		return imageURL;
		
	}
}
